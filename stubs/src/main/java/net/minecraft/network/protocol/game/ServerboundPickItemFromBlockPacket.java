package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundPickItemFromBlockPacket, written from this project's calls alone:
 * the player picks the block at a position (middle click), with its data when asked.
 */
public record ServerboundPickItemFromBlockPacket(BlockPos pos, boolean includeData) implements Packet<ServerGamePacketListener> {
}
