package net.minecraft.util;

/**
 * Stand-in for the game's ARGB colour helpers (0xAARRGGBB ints), written from this project's calls alone.
 */
public final class ARGB {
    private ARGB() {}

    public static int alpha(int argb) {
        return argb >>> 24;
    }

    public static int red(int argb) {
        return argb >> 16 & 0xFF;
    }

    public static int green(int argb) {
        return argb >> 8 & 0xFF;
    }

    public static int blue(int argb) {
        return argb & 0xFF;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static int opaque(int argb) {
        return argb | 0xFF000000;
    }

    /** Channel-wise linear blend from {@code from} to {@code to}. */
    public static int lerp(float delta, int from, int to) {
        return color(Math.round(alpha(from) + (alpha(to) - alpha(from)) * delta),
            Math.round(red(from) + (red(to) - red(from)) * delta),
            Math.round(green(from) + (green(to) - green(from)) * delta),
            Math.round(blue(from) + (blue(to) - blue(from)) * delta));
    }

    // --- a color with another alpha (PlayerBypassModule) ---
    public static int withAlpha(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }
}
