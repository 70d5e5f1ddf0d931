package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundSignUpdatePacket (the lines written on a sign), written from this
 * project's calls alone.
 */
public record ServerboundSignUpdatePacket(BlockPos pos, boolean front, String line1, String line2, String line3, String line4)
        implements Packet<ServerGamePacketListener> {
}
