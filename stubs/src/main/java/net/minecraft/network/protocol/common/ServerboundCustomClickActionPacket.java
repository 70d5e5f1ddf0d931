package net.minecraft.network.protocol.common;

/**
 * Stand-in for the game's ServerboundCustomClickActionPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ServerboundCustomClickActionPacket(net.minecraft.resources.Identifier id) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
}
