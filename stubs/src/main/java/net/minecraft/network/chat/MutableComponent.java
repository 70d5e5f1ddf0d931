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
    /** What this component holds of its own: its text, or the key it was made from by translatable. */
    ComponentContents contents;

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

    /** The style with a chat format applied: a colour, a decoration, or RESET for none. */
    public MutableComponent withStyle(net.minecraft.ChatFormatting format) {
        Style s = getStyle();
        switch (format) {
            case BOLD -> s = s.withBold(true);
            case ITALIC -> s = s.withItalic(true);
            case UNDERLINE -> s = s.withUnderlined(true);
            case STRIKETHROUGH -> s = s.withStrikethrough(true);
            case OBFUSCATED -> s = s.withObfuscated(true);
            case RESET -> s = Style.EMPTY;
            default -> s = s.withColor(format.getColor());
        }
        return setStyle(s);
    }

    /** Sets what {@code style} sets; what it leaves unset stays as it was. */
    public MutableComponent fillStyle(Style style) {
        return setStyle(style.applyTo(getStyle()));
    }

    /** Changes this text's style by the given function. */
    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
        return setStyle(change.apply(getStyle()));
    }

    /** Appends plain text (BetterTabModule). */
    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public ComponentContents getContent() {
        return contents != null ? contents : new net.minecraft.network.chat.contents.PlainTextContents(text);
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }
}
