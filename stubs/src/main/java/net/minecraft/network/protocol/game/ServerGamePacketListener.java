package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ServerGamePacketListener, written from this project's calls alone (see stubs/README.md).
 * What handles the packets the client sends during play (the server side; there is no server here).
 */
public interface ServerGamePacketListener {
}
