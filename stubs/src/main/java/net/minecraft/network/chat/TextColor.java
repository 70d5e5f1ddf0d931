package net.minecraft.network.chat;

/**
 * Stand-in for the game's TextColor, written from this project's calls alone.
 */
public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /** The color of a legacy color code, or null for a format that is not a color. */
    public static TextColor fromLegacyFormat(net.minecraft.ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor()) : null;
    }
}
