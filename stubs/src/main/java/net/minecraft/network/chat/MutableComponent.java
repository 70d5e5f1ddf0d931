package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for the game's MutableComponent: a text part with a style and appended siblings.
 * Written from this project's calls alone.
 */
public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> result = consumer.accept(own, text);
        if (result.isPresent()) return result;
        for (Component sibling : siblings) {
            result = sibling.visit(consumer, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getString();
    }
}
