package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundSetHealthPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundSetHealthPacket(float health, int food, float saturation) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
