package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundContainerSetContentPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundContainerSetContentPacket(int containerId) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
