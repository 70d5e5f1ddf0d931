package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

/**
 * Stand-in for the game's ObjectContents, written from this project's calls alone: an object drawn inline
 * in text (a sprite), shown by its fallback text where it can't be drawn.
 */
public record ObjectContents(String fallback) implements ComponentContents {
    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return consumer.accept(fallback);
    }
}
