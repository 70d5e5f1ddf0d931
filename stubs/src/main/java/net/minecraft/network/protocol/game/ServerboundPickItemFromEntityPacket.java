package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundPickItemFromEntityPacket, written from this project's calls alone:
 * the player picks the entity with this id (middle click), with its data when asked.
 */
public record ServerboundPickItemFromEntityPacket(int id, boolean includeData) implements Packet<ServerGamePacketListener> {
}
