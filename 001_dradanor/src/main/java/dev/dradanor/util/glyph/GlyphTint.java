/*
 * Builds a six-color palette from one base color. resolve picks the accent or, in MANUAL mode,
 * manualMain, splits it into hue, saturation and value, and derives the other colors by nudging
 * hue toward a warm or cool target and scaling saturation and value; the getters return the cached
 * results. The static alpha, mix and lift helpers act on packed ARGB ints and need no instance.
 */
package dev.dradanor.util.glyph;

import net.minecraft.class_3532;
import net.minecraft.class_9848;

public final class GlyphTint {

    /**
     * resolve compares the mode only with MANUAL, so this and any other string take the accent
     * path.
     */
    public static final String THEME = "Theme";
    public static final String MANUAL = "Manual";

    /**
     * Hue targets on a 0-1 wheel: 1/6 is 60° and 4/6 is 240°.
     */
    private static final float WARM = 1.0f / 6.0f;
    private static final float COOL = 4.0f / 6.0f;
    private static final float COMPANION_TURN = -0.09f;

    private int primary;
    private int secondary;
    private int highlight;
    private int companion;
    private int dust;
    private int flash;

    /**
     * HSV of primary, set by split and read by the derivations in resolve.
     */
    private float hue;
    private float saturation;
    private float value;

    /**
     * Recomputes all six colors on every call and returns this for chaining. In MANUAL mode
     * secondary is manualSecond and companion the halfway mix of the two; otherwise both come from
     * the base HSV.
     */
    public GlyphTint resolve(String mode, int accent, int manualMain, int manualSecond) {
        boolean manual = MANUAL.equals(mode);
        primary = class_9848.method_61334(manual ? manualMain : accent);
        split(primary);

        if (manual) {
            secondary = class_9848.method_61334(manualSecond);
            companion = mix(primary, secondary, 0.5f);
        } else {
            secondary = hsv(toward(hue, COOL, 0.025f), saturation * 1.05f, value * 0.66f);
            companion = hsv(hue + COMPANION_TURN, saturation * 0.9f, value * 0.94f);
        }

        // Value moves 85% of the way to 1: value 0.6 becomes 0.6 + 0.4 × 0.85 = 0.94.
        highlight = hsv(toward(hue, WARM, 0.03f), saturation * 0.5f, value + (1.0f - value) * 0.85f);
        dust = hsv(toward(hue, WARM, 0.02f), saturation * 0.34f, 0.5f + value * 0.4f);
        flash = mix(highlight, 0xFFFFFFFF, 0.6f);
        return this;
    }

    /**
     * Standard RGB-to-HSV with each part in 0-1; pure green (0,255,0) gives hue (2 + 0) / 6 = 1/3.
     * Gray or black sets hue to 0, and black also sets saturation to 0, avoiding a division by
     * zero.
     */
    private void split(int rgb) {
        int r = class_9848.method_61327(rgb);
        int g = class_9848.method_61329(rgb);
        int b = class_9848.method_61331(rgb);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        float range = max - min;
        value = max / 255.0f;
        saturation = max == 0 ? 0.0f : range / max;
        if (range == 0.0f) {
            hue = 0.0f;
        } else if (max == r) {
            hue = class_3532.method_22450((g - b) / range / 6.0f);
        } else if (max == g) {
            hue = (2.0f + (b - r) / range) / 6.0f;
        } else {
            hue = (4.0f + (r - g) / range) / 6.0f;
        }
    }

    /**
     * Moves from toward target by at most step, returning target exactly once within step; delta
     * is reduced by method_15375(delta + 0.5) first, and the sum may leave 0-1 since hsv rewraps
     * hue.
     */
    private static float toward(float from, float target, float step) {
        float delta = target - from;
        delta -= (float) class_3532.method_15375(delta + 0.5f);
        return Math.abs(delta) <= step ? target : from + Math.copySign(step, delta);
    }

    private static int hsv(float h, float s, float v) {
        float hue = class_3532.method_22450(h);
        if (hue >= 1.0f) {
            hue = 0.0f;
        }
        return class_3532.method_60599(hue, class_3532.method_15363(s, 0.0f, 1.0f),
                class_3532.method_15363(v, 0.0f, 1.0f), 255);
    }

    public int primary() {
        return primary;
    }

    public int secondary() {
        return secondary;
    }

    public int highlight() {
        return highlight;
    }

    public int companion() {
        return companion;
    }

    public int dust() {
        return dust;
    }

    public int flash() {
        return flash;
    }

    /**
     * Replaces the top byte with alpha × 255, rounded: 0.5 gives 128. Values ≤ 0 give 0, above 1
     * give 255, and NaN also ends up 0 through the int cast.
     */
    public static int alpha(int rgb, float alpha) {
        float a = alpha <= 0.0f ? 0.0f : Math.min(1.0f, alpha);
        return ((int) (a * 255.0f + 0.5f) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * k is clamped to 0-1 first, so out-of-range amounts stop at from or to.
     */
    public static int mix(int from, int to, float k) {
        return class_9848.method_61319(Math.max(0.0f, Math.min(1.0f, k)), from, to);
    }

    /**
     * Applies method_61334 as resolve does, then mixes toward opaque white by amount.
     */
    public static int lift(int rgb, float amount) {
        return mix(class_9848.method_61334(rgb), 0xFFFFFFFF, amount);
    }
}
