package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundSetCursorItemPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundSetCursorItemPacket() implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
