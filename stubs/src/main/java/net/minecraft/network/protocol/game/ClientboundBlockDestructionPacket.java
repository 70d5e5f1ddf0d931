package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundBlockDestructionPacket, written from this project's calls alone: how far
 * a player (by entity id) has got breaking a block, 0 to 9; any other progress means they stopped. The
 * stand-in draws no cracks, so the client does nothing with it beyond the mod's own listeners.
 */
public class ClientboundBlockDestructionPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final BlockPos pos;
    private final int progress;

    public ClientboundBlockDestructionPacket(int entityId, BlockPos pos, int progress) {
        this.entityId = entityId;
        this.pos = pos;
        this.progress = progress;
    }

    public int getEntityId() {
        return entityId;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getProgress() {
        return progress;
    }
}
