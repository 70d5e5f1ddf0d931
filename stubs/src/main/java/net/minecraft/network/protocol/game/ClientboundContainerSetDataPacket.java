package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundContainerSetDataPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
