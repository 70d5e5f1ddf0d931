package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for the game's AbstractClientPlayer, written from this project's calls alone (see stubs/README.md).
 */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    // The skin set on this player (null: none), and the default one.
    private net.minecraft.world.entity.player.PlayerSkin skin;
    private static final net.minecraft.world.entity.player.PlayerSkin DEFAULT_SKIN = new net.minecraft.world.entity.player.PlayerSkin(
        new net.minecraft.core.ClientAsset.ResourceTexture(
            net.minecraft.resources.Identifier.withDefaultNamespace("entity/player/wide/steve"),
            net.minecraft.resources.Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")),
        null, null, net.minecraft.world.entity.player.PlayerModelType.WIDE, false);

    /** The skin set on this player, else the one its tab list entry gives, else the default. */
    public net.minecraft.world.entity.player.PlayerSkin getSkin() {
        net.minecraft.client.multiplayer.PlayerInfo info = getPlayerInfo();
        return skin != null ? skin : info != null ? info.getSkin() : DEFAULT_SKIN;
    }

    /** This player's tab list entry, or null. */
    protected net.minecraft.client.multiplayer.PlayerInfo getPlayerInfo() {
        var connection = net.minecraft.client.Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    public void setSkin(net.minecraft.world.entity.player.PlayerSkin skin) {
        this.skin = skin;
    }
}
