package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Stand-in for the game's PlayerInfo, written from this project's calls alone (see stubs/README.md).
 * One line of the player list, as the server reports it.
 */
public class PlayerInfo {
    private int latency;

    public int getLatency() {
        return latency;
    }

    protected void setLatency(int latency) {
        this.latency = latency;
    }

    private final GameProfile profile;
    private PlayerTeam team;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public PlayerTeam getTeam() {
        return team;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    // --- the skin the player wears (LedgerModule): the default until one is set ---
    private net.minecraft.world.entity.player.PlayerSkin skin = new net.minecraft.world.entity.player.PlayerSkin(
            new net.minecraft.core.ClientAsset.ResourceTexture(
                    net.minecraft.resources.Identifier.withDefaultNamespace("entity/player/wide/steve"),
                    net.minecraft.resources.Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")),
            null, null, net.minecraft.world.entity.player.PlayerModelType.WIDE, false);

    public net.minecraft.world.entity.player.PlayerSkin getSkin() {
        return skin;
    }

    public void setSkin(net.minecraft.world.entity.player.PlayerSkin skin) {
        this.skin = skin;
    }

    // --- the player's game mode as the server lists it (BetterTabModule); null until the server says ---
    private net.minecraft.world.level.GameType gameMode;

    public net.minecraft.world.level.GameType getGameMode() {
        return gameMode;
    }

    public void setGameMode(net.minecraft.world.level.GameType gameMode) {
        this.gameMode = gameMode;
    }
}
