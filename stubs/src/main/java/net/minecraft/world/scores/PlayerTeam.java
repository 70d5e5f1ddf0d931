package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's PlayerTeam (a scoreboard team), written from this project's calls alone.
 */
public class PlayerTeam {
    private final String name;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix;
    }

    public Component getPlayerSuffix() {
        return playerSuffix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.playerSuffix = suffix;
    }
}
