package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the game's ClientboundBlockEventPacket, written from this project's calls alone: a block at a
 * position does something (a chest lid opens, a note plays).
 */
public record ClientboundBlockEventPacket(BlockPos getPos, Block getBlock, int b0, int b1)
    implements Packet<ClientGamePacketListener> {
}
