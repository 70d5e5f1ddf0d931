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
}
