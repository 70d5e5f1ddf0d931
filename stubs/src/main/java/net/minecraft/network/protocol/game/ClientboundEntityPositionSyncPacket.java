package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;

/**
 * Stand-in for the game's ClientboundEntityPositionSyncPacket (an entity's exact position), written from this
 * project's calls alone.
 */
public record ClientboundEntityPositionSyncPacket(int id, PositionMoveRotation position, boolean onGround)
    implements Packet<ClientGamePacketListener> {
}
