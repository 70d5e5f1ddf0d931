package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientGamePacketListener, written from this project's calls alone (see stubs/README.md).
 * What handles the packets the server sends during play.
 */
public interface ClientGamePacketListener {
}
