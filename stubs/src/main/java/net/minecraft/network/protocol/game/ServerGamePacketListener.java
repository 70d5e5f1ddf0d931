package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ServerGamePacketListener (the server side of play packets), written from this
 * project's calls alone (see stubs/README.md).
 */
public interface ServerGamePacketListener {
}
