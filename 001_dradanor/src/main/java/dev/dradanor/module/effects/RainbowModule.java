package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.awt.Color;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/**
 * A rainbow across the sky, with an optional fainter second bow. Its bands are computed from the
 * hue wheel or the shared palette, and it dims at night.
 */
public class RainbowModule extends SkyFxModule {
    private static final int BANDS = 20;
    private static final int ARC_SEGMENTS = 80;

    public enum Colors {
        /** The classic rainbow run, drawn from the hue wheel. */
        CLASSIC,
        /** The shared palette settings. */
        PALETTE
    }

    private final EnumSetting<Colors> colors = add(new EnumSetting<>("Colors",
            "Classic rainbow colours, or the palette below", Colors.CLASSIC));
    private final NumberSetting azimuth = add(new NumberSetting("Direction",
            "Compass bearing of its middle: 0 north, 90 east", 90, 0, 360, 5));
    private final NumberSetting size = add(new NumberSetting("Size",
            "Angle from its centre to the bow, in degrees", 42, 15, 70, 1));
    private final NumberSetting width = add(new NumberSetting("Width",
            "How wide the bow is, in degrees", 5, 1, 15, 0.5));
    private final NumberSetting opacity = add(new NumberSetting("Opacity",
            "How strong it is", 0.35, 0.05, 1.0, 0.05));
    private final BoolSetting second = add(new BoolSetting("Double",
            "A fainter second bow outside the first", true));
    private final BoolSetting rainOnly = add(new BoolSetting("After Rain",
            "Only show while it's raining or just stopped", false));

    private final Palette palette = palette(0xFFFF77C8, 0xFF8AB8FF);

    public RainbowModule() {
        super("Rainbow", "A rainbow across the sky");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!hasSky()) return;
        // Opacity is scaled by rain level when After Rain is on, and by night: at full night, 0.35
        // becomes 0.35 × 0.3 = 0.105. With After Rain on and no rain, the factor is 0.
        float visible = opacity.getFloat()
                * (rainOnly.get() ? mc.field_1687.method_8430(tickDelta()) : 1f)
                * (1f - night() * 0.7f);
        // Bows this faint are not drawn at all. This also covers the zero left by After Rain with
        // no rain.
        if (visible <= 0.01f) return;

        // The bow's centre sits just below the horizon; u spreads the bow sideways and w raises it.
        Vector3f c = direction(azimuth.get(), -6);
        // The centre is 6° below the horizon, so it is never parallel to straight up and the cross
        // product never collapses to zero.
        Vector3f u = new Vector3f(c).cross(0, 1, 0).normalize();
        Vector3f w = new Vector3f(u).cross(c).normalize();
        // Keeps w pointing upward, so a positive angle around the arc raises the bow above the
        // horizon.
        if (w.y < 0) w.negate();

        var consumer = FxRender.quads(event, false, false);
        bow(event, consumer, c, u, w, size.get(), width.get(), visible, false);
        if (second.get()) {
            // The second bow is wider and fainter, with its colours in the opposite order: size 42
            // gives 52.08°, width 5 gives 8, and alpha drops to 45%.
            bow(event, consumer, c, u, w, size.get() * 1.24, width.get() * 1.6, visible * 0.45f, true);
        }
    }

    /** Draws one bow as {@value #BANDS} arc strips, the hue running across them. */
    private void bow(Render3DEvent event, class_4588 consumer,
                     Vector3f c, Vector3f u, Vector3f w,
                     double radius, double bowWidth, float alpha, boolean reversed) {
        class_4587.class_4665 pose = event.matrices().method_23760();
        float distance = skyDistance();
        for (int band = 0; band < BANDS; band++) {
            float t1 = band / (float) BANDS;
            float t2 = (band + 1) / (float) BANDS;
            // Bands span radius ± half the width: size 42 and width 5 give 39.5° to 44.5°.
            double r1 = Math.toRadians(radius + bowWidth * (t1 - 0.5));
            double r2 = Math.toRadians(radius + bowWidth * (t2 - 0.5));
            // sin(πt) is 0 at t = 0 and t = 1, so both edges of the bow fade to nothing and the
            // middle band is strongest.
            float a1 = alpha * (float) Math.sin(Math.PI * t1);
            float a2 = alpha * (float) Math.sin(Math.PI * t2);
            // In the main bow the innermost band samples color(0) and the outermost color(1). The
            // second bow runs the other way.
            int c1 = color(reversed ? 1f - t1 : t1);
            int c2 = color(reversed ? 1f - t2 : t2);
            for (int i = 0; i < ARC_SEGMENTS; i++) {
                // The arc runs from one leg over the top to the other, a little past each end.
                double s1 = -0.12 + (Math.PI + 0.24) * i / ARC_SEGMENTS;
                double s2 = -0.12 + (Math.PI + 0.24) * (i + 1) / ARC_SEGMENTS;
                Vector3f p1 = point(c, u, w, s1, r1, distance);
                Vector3f p2 = point(c, u, w, s2, r1, distance);
                Vector3f p3 = point(c, u, w, s2, r2, distance);
                Vector3f p4 = point(c, u, w, s1, r2, distance);
                FxRender.quad(consumer, pose,
                        p1.x, p1.y, p1.z, FxRender.fade(c1, a1),
                        p2.x, p2.y, p2.z, FxRender.fade(c1, a1),
                        p3.x, p3.y, p3.z, FxRender.fade(c2, a2),
                        p4.x, p4.y, p4.z, FxRender.fade(c2, a2));
            }
        }
    }

    private int color(float t) {
        if (colors.is(Colors.PALETTE)) return palette.at(t);
        // Hue runs from 0.78 at t = 0 down to 0 at t = 1.
        return 0xFF000000 | Color.HSBtoRGB(0.78f * (1f - t), 0.75f, 1f);
    }

    /** The point around a bow of the given radius: legs of the bow lie either side of the centre. */
    private static Vector3f point(Vector3f c, Vector3f u, Vector3f w, double around, double radius, float distance) {
        // c, u and w are mutually perpendicular unit vectors, so the result lies at exactly the
        // given angle from c and exactly distance blocks out. An around of 0 points along u; an
        // around of π/2 points along w, the top of the bow.
        float sin = (float) Math.sin(radius);
        return new Vector3f(u).mul((float) Math.cos(around) * sin)
                .add(new Vector3f(w).mul((float) Math.sin(around) * sin))
                .add(new Vector3f(c).mul((float) Math.cos(radius)))
                .mul(distance);
    }
}
