package net.minecraft.network.chat;

/**
 * Stand-in for the game's Component, written from this project's calls alone (see stubs/README.md).
 */
public interface Component {
    // --- literal text (host) ---
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
