package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundOpenSignEditorPacket (the server opens a sign to write on), written
 * from this project's calls alone.
 */
public record ClientboundOpenSignEditorPacket(BlockPos pos, boolean front) implements Packet<ClientGamePacketListener> {
    public BlockPos getPos() {
        return pos;
    }

    public boolean isFront() {
        return front;
    }
}
