package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundLevelEventPacket, written from this project's calls alone: a numbered level
 * event at a position (a dispenser clicks, a door creaks); a global one is heard everywhere.
 */
public record ClientboundLevelEventPacket(int getEventId, BlockPos getPos, int data, boolean isGlobal)
    implements Packet<ClientGamePacketListener> {
}
