package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundChatCommandPacket (a command, without its slash), written from this
 * project's calls alone (see stubs/README.md).
 */
public record ServerboundChatCommandPacket(String command) implements Packet<ServerGamePacketListener> {
}
