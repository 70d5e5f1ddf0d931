package net.minecraft.network.protocol;

/**
 * Stand-in for the game's Packet, written from this project's calls alone (see stubs/README.md).
 */
public interface Packet<T> {
}
