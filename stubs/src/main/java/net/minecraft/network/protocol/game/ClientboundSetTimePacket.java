package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetTimePacket, written from this project's calls alone (see
 * stubs/README.md): the server's game time and time of day, sent every second.
 */
public record ClientboundSetTimePacket(long gameTime, long dayTime) implements Packet<ClientGamePacketListener> {
}
