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

    public Component getPlayerSuffix() {
        return playerSuffix;
    }

    // --- the text shown before a member's name (the server's team packet) ---
    public void setPlayerPrefix(Component prefix) {
        playerPrefix = prefix == null ? Component.empty() : prefix;
    }

    /** A name with its team's prefix and suffix around it; the name alone without a team. */
    public static net.minecraft.network.chat.MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        net.minecraft.network.chat.MutableComponent out = Component.empty();
        if (team != null) out.append(team.getPlayerPrefix());
        out.append(name);
        if (team != null) out.append(team.getPlayerSuffix());
        return out;
    }

    // --- the team's color (Teams); RESET when none is set ---
    private net.minecraft.ChatFormatting color = net.minecraft.ChatFormatting.RESET;

    public net.minecraft.ChatFormatting getColor() {
        return color;
    }

    public void setColor(net.minecraft.ChatFormatting color) {
        this.color = color;
    }

    // --- the team's members by name (MediaBaseFinderModule) ---
    private final java.util.Set<String> players = new java.util.LinkedHashSet<>();

    public java.util.Collection<String> getPlayers() {
        return players;
    }

    // --- whether teammates can hurt each other (Player.canHarmPlayer) ---
    private boolean allowFriendlyFire = true;

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

}
