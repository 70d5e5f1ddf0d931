package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

/**
 * Stand-in for the game's LocalPlayer, written from this project's calls alone (see stubs/README.md).
 */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    // The rotation last sent to the server.
    private float yRotLast;
    private float xRotLast;

    /** The rotation packet to send, or null when the rotation is the one last sent. */
    protected ServerboundMovePlayerPacket rotationUpdate(boolean onGround) {
        if (getYRot() == yRotLast && getXRot() == xRotLast) return null;
        yRotLast = getYRot();
        xRotLast = getXRot();
        return new ServerboundMovePlayerPacket.Rot(yRotLast, xRotLast, onGround, false);
    }
}
