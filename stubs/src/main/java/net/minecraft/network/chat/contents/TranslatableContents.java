package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

/**
 * Stand-in for the game's TranslatableContents, written from this project's calls alone: a translation
 * key and its arguments. There are no language files here, so the text is the key itself.
 */
public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() {
        return key;
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return consumer.accept(key);
    }
}
