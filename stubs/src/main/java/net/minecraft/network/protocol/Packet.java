package net.minecraft.network.protocol;

/**
 * Stand-in for the game's Packet, written from this project's calls alone (see stubs/README.md).
 */
public interface Packet<T> {
    /** Hands the packet to the listener's handler for it; a packet the stand-in has no handler for changes nothing. */
    default void handle(T listener) {
    }
}
