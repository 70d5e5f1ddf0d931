package dev.dradanor.module.larp;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * One brightness for every handcrafted render near the camera: light level
 * from the world, plus night tints for glows and windows.
 */
public final class LarpLight {
    private LarpLight() {}

    /**
     * Stays at the origin until frame() is first called.
     */
    private static class_243 cam = class_243.field_1353;

    /** the darkest a model gets at light level 0. */
    private static final float FLOOR = 0.22f;
    /** minimum brightness for interior surfaces. */
    private static final float INSIDE = 0.72f;

    /** call once per frame before any model renders. */
    public static void frame(class_243 camera) { cam = camera; }

    /** the camera position, for distance tests in the same frame. */
    public static class_243 camera() { return cam; }

    /** brightness {@link #FLOOR} to 1 at a world point, from the light level there. */
    public static float at(double x, double y, double z) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return 1;
        int raw = level.method_22339(class_2338.method_49637(x, y, z));
        // The raw level is 0 to 15, so 0 gives 0.22, 7 gives about 0.584 and 15 gives 1.0.
        return FLOOR + 0.78f * raw / 15f;
    }

    /** brightness at a point relative to the camera, sampled 1.5 blocks higher. */
    public static float relative(float dx, float dy, float dz) {
        return at(cam.field_1352 + dx, cam.field_1351 + dy + 1.5, cam.field_1350 + dz);
    }

    /** indoor surfaces never go darker than {@link #INSIDE}. */
    public static float inside(float light) { return Math.max(light, INSIDE); }

    /** current night amount 0 (day) to 1 (deep night), from the world's ambient darkness. */
    public static float night() {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return 0;
        // Ambient darkness divided by 11 and capped at 1.
        return Math.min(1, level.method_8594() / 11f);
    }

    /** a colour scaled by a brightness. */
    public static int shade(int argb, float light) {
        // Brightness at or above full returns the colour unchanged, so channels are never scaled
        // past 255.
        if (light >= 0.999f) return argb;
        int r = (int) (((argb >> 16) & 0xff) * light);
        int g = (int) (((argb >> 8) & 0xff) * light);
        int b = (int) ((argb & 0xff) * light);
        return (argb & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    /** lights get stronger as it gets dark, floored at 40% alpha so they still show in daylight. */
    public static int glow(int argb) {
        float strength = 0.4f + 0.6f * night();
        // For example, alpha 128 in full daylight becomes 51 (128 × 0.4), and at deep night it
        // stays 128.
        int a = Math.round(((argb >>> 24) & 0xff) * strength);
        return (a << 24) | (argb & 0xffffff);
    }

    /** glass lights up at night: the daytime pane colour blends to a warm light as it gets dark. */
    public static int window(int day) {
        float t = night();
        if (t <= 0.01f) return day;
        int warm = 0xB0FFD39A;   // warm lamplight
        // A linear blend per channel, alpha included: t = 0.5 lands halfway between the pane and
        // the warm colour.
        int a = Math.round(((day >>> 24) & 0xff) * (1 - t) + ((warm >>> 24) & 0xff) * t);
        int r = Math.round(((day >> 16) & 0xff) * (1 - t) + ((warm >> 16) & 0xff) * t);
        int g = Math.round(((day >> 8) & 0xff) * (1 - t) + ((warm >> 8) & 0xff) * t);
        int b = Math.round((day & 0xff) * (1 - t) + (warm & 0xff) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
