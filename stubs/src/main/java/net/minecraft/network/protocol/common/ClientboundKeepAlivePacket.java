package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundKeepAlivePacket, written from this project's calls alone (see stubs/README.md): the server checks that the client is there.
 */
public record ClientboundKeepAlivePacket(long id) implements Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
