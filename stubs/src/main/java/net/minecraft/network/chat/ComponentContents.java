package net.minecraft.network.chat;

import java.util.Optional;

/**
 * Stand-in for the game's ComponentContents, written from this project's calls alone: what a component
 * holds of its own (plain text, a translation key), before its siblings.
 */
public interface ComponentContents {
    /** Hands the contents' text to the consumer, stopping at the first answer. */
    <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer);
}
