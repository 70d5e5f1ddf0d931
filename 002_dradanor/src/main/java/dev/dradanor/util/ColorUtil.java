package dev.dradanor.util;

import java.awt.Color;

/**
 * Colour helpers for ARGB ints.
 */
public final class ColorUtil {

    private ColorUtil() {}

    /** The colour with its alpha replaced (0-255). */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
    }

    /**
     * An opaque colour running round the hue wheel over time; each index is a step behind the
     * one before it, so a list shows a moving band. Speed is turns per ten seconds.
     */
    public static int rainbow(int index, float speed) {
        return Color.HSBtoRGB(hue(index, speed), 0.8F, 1.0F) | 0xFF000000;
    }

    /** {@link #rainbow} in soft, pale colours. */
    public static int pastel(int index, float speed) {
        return Color.HSBtoRGB(hue(index, speed), 0.4F, 1.0F) | 0xFF000000;
    }

    private static float hue(int index, float speed) {
        double turns = System.currentTimeMillis() / 10_000.0 * speed - index * 0.05;
        return (float) (turns - Math.floor(turns));
    }
}
