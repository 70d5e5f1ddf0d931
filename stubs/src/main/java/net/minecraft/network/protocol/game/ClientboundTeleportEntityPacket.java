package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundTeleportEntityPacket, written from this project's calls alone (see stubs/README.md).
 */
public record ClientboundTeleportEntityPacket(int id, net.minecraft.world.entity.PositionMoveRotation change,
        java.util.Set<net.minecraft.world.entity.Relative> relatives, boolean onGround) implements Packet<ClientGamePacketListener> {

}
