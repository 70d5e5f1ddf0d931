package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/**
 * Stand-in for the game's ServerboundUseItemPacket, written from this project's calls alone (see stubs/README.md).
 * The client uses the item in a hand (not on a block), looking the given way.
 */
public class ServerboundUseItemPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand;
    private final float yRot;
    private final float xRot;

    public ServerboundUseItemPacket(InteractionHand hand, float yRot, float xRot) {
        this.hand = hand;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
