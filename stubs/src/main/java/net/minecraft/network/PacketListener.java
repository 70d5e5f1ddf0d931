package net.minecraft.network;

/**
 * Stand-in for the game's PacketListener, written from this project's calls alone (see stubs/README.md):
 * what handles the packets a connection receives.
 */
public interface PacketListener {
}
