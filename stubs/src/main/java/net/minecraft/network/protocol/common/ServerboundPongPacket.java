package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundPongPacket, written from this project's calls alone (see stubs/README.md): the client's answer to a ping.
 */
public record ServerboundPongPacket(int id) implements Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
}
