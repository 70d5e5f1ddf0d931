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

    // The skin the client shows for this player: the default one until another is set.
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
}
