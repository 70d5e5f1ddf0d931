package net.minecraft.network.chat;

/**
 * Stand-in for the game's Component, written from this project's calls alone (see stubs/README.md).
 */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    // --- translated text (ServerLarpModule); no language files here, so the key is shown, then the arguments ---
    static MutableComponent translatable(String key, Object... args) {
        MutableComponent out = literal(key);
        out.contents = new net.minecraft.network.chat.contents.TranslatableContents(key, args);
        for (Object arg : args) {
            out.append(literal(" "));
            out.append(arg instanceof Component c ? c : literal(String.valueOf(arg)));
        }
        return out;
    }

    /** The component's own style (BetterTabModule); plain text has none. */
    default Style getStyle() {
        return Style.EMPTY;
    }

    /** What the component holds of its own, before its siblings (AntiVanishModule reads the key of a join/leave line). */
    default ComponentContents getContent() {
        return new net.minecraft.network.chat.contents.PlainTextContents(getString());
    }

    /** The components appended to this one. */
    default java.util.List<Component> getSiblings() {
        return java.util.List.of();
    }
}
