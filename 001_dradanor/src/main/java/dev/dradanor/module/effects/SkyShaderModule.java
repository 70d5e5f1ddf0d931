/*
 * Paints a coloured dome over the sky on every 3D render. Each frame it chooses three gradient
 * stops from Look and works out an overall fade from Strength, Night Only and the weather. It then
 * builds a grid of 13 rings × 49 points, coloured by color(), and stitches it into quads. Every
 * quad is emitted twice with opposite winding. Nothing is kept between frames; the grid is rebuilt
 * each time.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import org.joml.Vector3f;

/**
 * Repaints the sky with smooth three-stop gradients, drawn on a dome of rings round the camera.
 */
public class SkyShaderModule extends SkyFxModule {

    /**
     * The grid has 13 × 49 vertices, giving 12 × 48 = 576 quads, and each one is drawn twice.
     */
    private static final int RINGS = 12;
    private static final int SEGMENTS = 48;

    public enum Look {
        SUNSET, NEBULA, DREAMY, OCEAN, ROYAL, TOXIC, CUSTOM
    }

    private final EnumSetting<Look> look = add(new EnumSetting<>("Look", "The colours of the sky", Look.DREAMY));
    private final ColorSetting horizon = (ColorSetting) add(new ColorSetting("Horizon", "The colour at the horizon", 0xFFFF9AC8))
            .visibleWhen(() -> look.is(Look.CUSTOM));
    private final ColorSetting middle = (ColorSetting) add(new ColorSetting("Middle", "The colour half way up", 0xFFB27CFF))
            .visibleWhen(() -> look.is(Look.CUSTOM));
    private final ColorSetting zenith = (ColorSetting) add(new ColorSetting("Zenith", "The colour straight up", 0xFF2A3A8C))
            .visibleWhen(() -> look.is(Look.CUSTOM));

    private final NumberSetting strength = add(
            new NumberSetting("Strength", "How strongly it covers the real sky", 0.65, 0.05, 1.0, 0.05));
    private final BoolSetting bands = add(new BoolSetting("Light Bands", "Soft bands of light drifting across", true));
    private final NumberSetting speed = (NumberSetting) add(
            new NumberSetting("Speed", "How fast the bands drift", 1.0, 0.0, 5.0, 0.1))
            .visibleWhen(bands::get);
    private final BoolSetting nightOnly = add(new BoolSetting("Night Only", "Only after sunset", false));

    public SkyShaderModule() {
        super("Sky Shader", "Repaint the sky with glowing gradients");
    }

    @Override
    public String getInfo() {
        return look.getDisplayName();
    }

    /**
     * The gradient stops, from the horizon to the zenith.
     */
    private int[] colors() {
        // The order is horizon, middle, zenith; color() relies on index 0 being the horizon.
        return switch (look.get()) {
            case SUNSET -> new int[]{0xFFFFB25A, 0xFFFF5E7A, 0xFF3A2A7A};
            case NEBULA -> new int[]{0xFFFF6FD8, 0xFF7A3DFF, 0xFF0E0A2E};
            case DREAMY -> new int[]{0xFFFFC4E6, 0xFFC8A8FF, 0xFF7FB8FF};
            case OCEAN -> new int[]{0xFF8FFFE8, 0xFF3DA8FF, 0xFF0A2A6A};
            case ROYAL -> new int[]{0xFFFFD27A, 0xFF8A3DCC, 0xFF1A0A3A};
            case TOXIC -> new int[]{0xFFD8FF5A, 0xFF3DCC7A, 0xFF0A2A1A};
            case CUSTOM -> new int[]{horizon.get(), middle.get(), zenith.get()};
        };
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1687 == null || !hasSky()) return;
        float fade = strength.getFloat() * (nightOnly.get() ? night() : 1f);
        // dimmer, though never gone, in bad weather
        fade *= 0.4f + 0.6f * clearWeather();
        // Skips the whole dome when it would be nearly invisible, for example with Night Only on
        // during the day.
        if (fade <= 0.01f) return;

        int[] c = colors();
        float distance = skyDistance();
        // A Speed of 0 freezes the light bands in place.
        double t = time() * speed.get().doubleValue();

        var quads = FxRender.quads(event, false, false);
        var pose = event.matrices().method_23760();

        // precompute the dome grid, then stitch it into quads. Rings start a little below the horizon.
        float[] elevation = new float[RINGS + 1];
        for (int r = 0; r <= RINGS; r++) {
            // Elevations run from −8° (ring 0) to 90° (ring 12) in steps of 98/12 ≈ 8.17°.
            elevation[r] = -8f + 98f * r / RINGS;
        }

        Vector3f[][] p = new Vector3f[RINGS + 1][SEGMENTS + 1];
        int[][] col = new int[RINGS + 1][SEGMENTS + 1];
        for (int r = 0; r <= RINGS; r++) {
            for (int s = 0; s <= SEGMENTS; s++) {
                // Segment 48 lands on 360°, repeating segment 0, so the last column of quads
                // closes the ring without wrapping the index.
                double az = 360.0 * s / SEGMENTS;
                // Only the position is clamped to 89.9°; the colour below still uses the unclamped
                // 90° of the top ring.
                p[r][s] = direction(az, Math.min(89.9, elevation[r])).mul(distance);
                col[r][s] = color(c, elevation[r], az, t, fade);
            }
        }

        // Corners a and b lie on ring r, and d and e on ring r + 1, at segments s and s + 1.
        for (int r = 0; r < RINGS; r++) {
            for (int s = 0; s < SEGMENTS; s++) {
                Vector3f a = p[r][s];
                Vector3f b = p[r][s + 1];
                Vector3f d = p[r + 1][s + 1];
                Vector3f e = p[r + 1][s];
                FxRender.quad(quads, pose,
                        a.x, a.y, a.z, col[r][s],
                        b.x, b.y, b.z, col[r][s + 1],
                        d.x, d.y, d.z, col[r + 1][s + 1],
                        e.x, e.y, e.z, col[r + 1][s]);
                // and the reverse winding, so the quad shows from both sides
                FxRender.quad(quads, pose,
                        e.x, e.y, e.z, col[r + 1][s],
                        d.x, d.y, d.z, col[r + 1][s + 1],
                        b.x, b.y, b.z, col[r][s + 1],
                        a.x, a.y, a.z, col[r][s]);
            }
        }
    }

    private int color(int[] c, float elevation, double azimuth, double t, float fade) {
        // Height fraction from 0 to 1. The rings below the horizon clamp to 0, so they take the
        // horizon colour.
        float h = Math.max(0f, Math.min(1f, elevation / 90f));

        // The middle stop sits at 35% of the way up. For example, h = 0.175 is halfway from
        // horizon to middle, and h = 0.675 is halfway from middle to zenith.
        int base = h < 0.35f
                ? FxRender.mix(c[0], c[1], h / 0.35f)
                : FxRender.mix(c[1], c[2], (h - 0.35f) / 0.65f);

        // large, soft bands of light drifting with time
        if (bands.get()) {
            double az = Math.toRadians(azimuth);
            // The product of two sines keeps band between 0 and 1, so it lightens by at most 0.25.
            float band = (float) (0.5 + 0.5 * Math.sin(az * 3 + h * 7 + t * 0.15)
                    * Math.sin(az * 2 - h * 4 - t * 0.11));
            base = FxRender.lighten(base, band * 0.25f);
        }

        // more opaque towards the horizon, fainter overhead
        float alpha = fade * (0.75f + 0.25f * (1f - h));
        return FxRender.fade(base, alpha);
    }
}
