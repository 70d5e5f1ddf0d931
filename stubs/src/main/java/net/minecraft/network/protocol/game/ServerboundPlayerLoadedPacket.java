package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ServerboundPlayerLoadedPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ServerboundPlayerLoadedPacket() implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
}
