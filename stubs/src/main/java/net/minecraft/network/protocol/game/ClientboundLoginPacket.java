package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundLoginPacket, written from this project's calls alone (see stubs/README.md): the server lets the player join.
 */
public record ClientboundLoginPacket(int playerId) implements Packet<ClientGamePacketListener> {
}
