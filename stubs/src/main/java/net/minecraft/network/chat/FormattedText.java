package net.minecraft.network.chat;

import java.util.Optional;

/**
 * Stand-in for the game's FormattedText, written from this project's calls alone.
 */
public interface FormattedText {
    /** Walks the styled text parts in order, stopping at the first part the consumer answers. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of all parts, in order. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    /** Takes text parts without their style (ComponentContents.visit). */
    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    /** A plain text with no style. */
    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(style, text);
            }
        };
    }
}
