package net.minecraft.network.protocol;

/**
 * Stand-in for the game's Packet, written from this project's calls alone (see stubs/README.md).
 */
public interface Packet<T> {
    /** Hands the packet to the listener's handler for it; a packet the stand-in has no handler for changes nothing. */
    default void handle(T listener) {
    }

    /** Hands the packet to a listener of unknown kind, as {@link #handle(Object)} does (callers that hold a {@code Packet<?>}). */
    @SuppressWarnings("unchecked")
    default void handle(net.minecraft.network.PacketListener listener) {
        handle((T) listener);
    }
}
