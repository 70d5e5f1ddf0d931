package net.minecraft.client.gui;

/**
 * Stand-in for the game's Font, written from this project's calls alone (see stubs/README.md).
 */
public class Font {

    // --- measuring and splitting text ---
    /** Pixels from one line of text to the next. */
    public final int lineHeight = 9;

    /** Every character advances 6 pixels here, a space 4; a section sign and the code after it take none. */
    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) i++;
            else w += c == ' ' ? 4 : 6;
        }
        return w;
    }

    public int width(net.minecraft.network.chat.FormattedText text) {
        return width(text.getString());
    }

    public int width(net.minecraft.util.FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    public net.minecraft.client.StringSplitter getSplitter() {
        return new net.minecraft.client.StringSplitter(this::width);
    }

    /** The text broken into lines at most maxWidth wide. */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(net.minecraft.network.chat.FormattedText text, int maxWidth) {
        return getSplitter().wrap(text.getString(), maxWidth).stream().map(net.minecraft.util.FormattedCharSequence::new).toList();
    }

    /** The longest start (or, with tail, the longest end) of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        if (!tail) return plainSubstrByWidth(text, maxWidth);
        int start = text.length();
        while (start > 0 && width(text.substring(start - 1)) <= maxWidth) start--;
        return text.substring(start);
    }

    /** How text drawn in the level shows against what is in front of it. */
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    // --- text laid out for drawing (the mod's font hooks): the font set, then the prepared glyph run ---
    public record PreparedText(String text, float x, float y, int color, boolean shadow, net.minecraft.network.chat.FontDescription font) {
    }

    private net.minecraft.network.chat.FontDescription current = net.minecraft.network.chat.FontDescription.DEFAULT;

    /** The glyph source for a font; the stand-in has one font set per description, kept by name. */
    public net.minecraft.network.chat.FontDescription getFontSet(net.minecraft.network.chat.FontDescription font) {
        return current = font;
    }

    public PreparedText prepareText(String text, float x, float y, int color, boolean shadow, int background) {
        return new PreparedText(text, x, y, color, shadow, getFontSet(net.minecraft.network.chat.FontDescription.DEFAULT));
    }

    public PreparedText prepareText(net.minecraft.util.FormattedCharSequence text, float x, float y, int color, boolean shadow,
                                    boolean includeEmpty, int background) {
        return new PreparedText(text.text(), x, y, color, shadow, getFontSet(net.minecraft.network.chat.FontDescription.DEFAULT));
    }
}
