package net.minecraft.network.protocol.common;

/**
 * Stand-in for the game's ServerboundResourcePackPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ServerboundResourcePackPacket(java.util.UUID id) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
}
