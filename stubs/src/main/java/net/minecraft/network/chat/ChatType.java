package net.minecraft.network.chat;

/**
 * Stand-in for the game's ChatType, written from this project's calls alone: how a chat line is decorated.
 */
public final class ChatType {
    private ChatType() {
    }

    /** A chat type bound to the sender's shown name. */
    public record Bound(Component name) {
    }
}
