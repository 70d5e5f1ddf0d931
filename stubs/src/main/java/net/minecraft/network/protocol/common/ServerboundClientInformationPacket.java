package net.minecraft.network.protocol.common;

/**
 * Stand-in for the game's ServerboundClientInformationPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ServerboundClientInformationPacket(String language) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
}
