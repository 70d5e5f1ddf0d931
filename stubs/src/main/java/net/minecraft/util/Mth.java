package net.minecraft.util;

/**
 * Stand-in for the game's Mth (math helpers), written from this project's calls alone.
 */
public final class Mth {
    private Mth() {}

    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < 1.0E-5F;
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static float frac(float value) {
        return value - floor(value);
    }

    /** Colour from hue, saturation and value (each 0..1) with the given alpha. */
    public static int hsvToArgb(float hue, float saturation, float value, int alpha) {
        int h = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (int) (hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (h) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return ARGB.color(alpha, (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** The point {@code delta} of the way from start to end. */
    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** Between two angles in degrees, the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static long clamp(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }

    /** From {@code from} toward {@code to} by at most {@code step}. */
    public static float approach(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }

    /** From angle {@code from} toward angle {@code to} (degrees, the short way) by at most {@code step}. */
    public static float approachDegrees(float from, float to, float step) {
        return approach(from, from + wrapDegrees(to - from), step);
    }

    // --- whole-number blends (TungSahurModule) ---
    public static int lerp(float delta, int start, int end) {
        return start + (int) Math.floor(delta * (end - start));
    }

    // --- ServerLarpModule ---
    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    /** The remainder of value / modulus, always between 0 and modulus (PetalRain, Autumn). */
    public static double positiveModulo(double value, double modulus) {
        return (value % modulus + modulus) % modulus;
    }
}
