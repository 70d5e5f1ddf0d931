package net.minecraft.network.codec;

/**
 * Stand-in for the game's StreamCodec, written from this project's calls alone: writes a value to a
 * buffer and reads it back.
 */
public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);
}
