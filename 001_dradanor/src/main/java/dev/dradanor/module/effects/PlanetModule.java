/*
 * Draws a large textured planet at a chosen compass bearing and elevation in the sky, with
 * optional banded rings, orbiting moons and a glow. onRender3D builds the planet direction c and a
 * frame (u, v) for the ring plane. It then draws in back-to-front order: glow, the far halves of
 * the rings and moons, the planet, then the near halves, so the planet covers whatever passes
 * behind it. ring and moons take a back flag and emit only the pieces on that side, and every
 * alpha is scaled by the clear-weather factor.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/** One enormous ringed planet hanging in the sky. */
public class PlanetModule extends SkyFxModule {

    /** Quads per ring band. */
    private static final int RING_SEGMENTS = 96;

    /**
     * Each style pairs a planet texture, resolved once per constant, with the colour of the
     * atmosphere glow.
     */
    public enum Style {
        CANDY("planet_candy", 0xFFFF9AD5),
        ICE("planet_ice", 0xFF9AD0FF),
        SUNSET("planet_sunset", 0xFFFFA070);

        private final class_2960 texture;
        private final int atmosphere;

        Style(String texture, int atmosphere) {
            this.texture = SkyFxModule.texture(texture);
            this.atmosphere = atmosphere;
        }
    }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "Candy pink, icy blue or sunset orange", Style.CANDY));
    private final NumberSetting size = add(new NumberSetting("Size", "How big it looks, in degrees across", 14.0, 2.0, 50.0, 0.5));
    private final NumberSetting azimuth = add(new NumberSetting("Direction", "Compass bearing: 0 north, 90 east", 135, 0, 360, 5));
    private final NumberSetting elevation = add(new NumberSetting("Elevation", "How high in the sky, in degrees", 32, 0, 90, 1));
    private final BoolSetting rings = add(new BoolSetting("Rings", "Rings round the planet", true));
    private final NumberSetting ringOpen = (NumberSetting) add(new NumberSetting("Ring Tilt", "How open the rings look: 0 edge-on, 90 face-on", 22, 2, 90, 1))
            .visibleWhen(rings::get);
    private final ColorSetting ringColor = (ColorSetting) add(new ColorSetting("Ring Color", "Colour of the rings", 0xD0FFD8F0))
            .visibleWhen(rings::get);
    private final NumberSetting moons = add(new NumberSetting("Moons", "Small moons circling it", 2, 0, 6, 1));
    private final NumberSetting moonSpeed = (NumberSetting) add(new NumberSetting("Moon Speed", "How fast the moons go round", 1, 0, 5, 0.05))
            .visibleWhen(() -> moons.getInt() > 0);
    private final BoolSetting glow = add(new BoolSetting("Atmosphere", "A soft glow round the planet", true));

    public PlanetModule() {
        super("Planet", "A huge ringed planet in the sky");
    }

    @Override
    public String getInfo() {
        return style.getDisplayName();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!hasSky()) return;
        float visible = clearWeather();
        float distance = skyDistance();

        Vector3f c = direction(azimuth.get(), elevation.get()); // the planet's direction
        // radius is the offset one unit along c that makes the planet span Size degrees; for
        // example, Size 14 gives tan(7°) ≈ 0.123.
        float radius = (float) Math.tan(Math.toRadians(size.get() / 2.0));

        // u and v span the ring plane; the rings open up along v
        Vector3f across = new Vector3f(c).cross(0, 1, 0);
        // When the planet is almost straight overhead, c is nearly parallel to world up and the
        // cross product collapses, so the x axis is used instead to keep the frame defined.
        if (across.lengthSquared() < 1.0e-4f) across.set(1, 0, 0);
        across.normalize();
        Vector3f up = new Vector3f(across).cross(c).normalize();
        // A fixed 18° roll turns both u and screenUp about c, and the planet sprite is drawn with
        // the same roll so its texture lines up with the rings.
        float roll = (float) Math.toRadians(-18);
        Vector3f u = new Vector3f(across).mul((float) Math.cos(roll))
                .add(new Vector3f(up).mul((float) Math.sin(roll)));
        Vector3f screenUp = new Vector3f(up).mul((float) Math.cos(roll))
                .sub(new Vector3f(across).mul((float) Math.sin(roll)));
        double open = Math.toRadians(ringOpen.get());
        // v tilts from c toward screenUp by Ring Tilt; at 90° v equals screenUp and the ring is
        // seen face-on, while at 22° v = 0.93 c + 0.37 screenUp, which flattens the ring into a
        // thin ellipse.
        Vector3f v = new Vector3f(c).mul((float) Math.cos(open))
                .add(new Vector3f(screenUp).mul((float) Math.sin(open)));

        Style planet = style.get();
        if (glow.get()) {
            class_4588 glowing = FxRender.textured(event, FxRender.GLOW, true, false);
            // The glow is sized at 2.4 × radius, the same multiple as the outer edge of the
            // outermost ring band.
            sprite(event, glowing, c, distance, radius * 2.4f, 0,
                    FxRender.fade(planet.atmosphere, 0.55f * visible));
        }
        // The far halves are drawn first, then the planet over them, then the near halves over the
        // planet; reordering these calls changes what the planet hides.
        if (rings.get()) ring(event, c, u, v, radius, distance, true, visible);
        moons(event, c, u, v, radius, distance, true, visible);
        sprite(event, FxRender.solid(event, planet.texture), c, distance, radius, roll, FxRender.fade(-1, visible));
        if (rings.get()) ring(event, c, u, v, radius, distance, false, visible);
        moons(event, c, u, v, radius, distance, false, visible);
    }

    /** Banded ring between two radii. The front half is drawn over the planet, the back half behind. */
    private void ring(Render3DEvent event, Vector3f c, Vector3f u, Vector3f v, float radius, float distance,
                      boolean back, float visible) {
        class_4587.class_4665 pose = event.matrices().method_23760();
        class_4588 consumer = FxRender.quads(event, false, false);
        // each band: inner and outer radius as multiples of the planet's, then opacity
        float[][] bands = {{1.35f, 1.70f, 0.75f}, {1.76f, 2.15f, 1.00f}, {2.22f, 2.40f, 0.50f}};
        int base = ringColor.get();

        for (int i = 0; i < RING_SEGMENTS; i++) {
            double a1 = Math.TAU * i / RING_SEGMENTS;
            double a2 = Math.TAU * (i + 1) / RING_SEGMENTS;
            // A segment counts as behind when the sine of its middle angle is positive, because
            // sin scales v, and v carries a +cos(open) share of c that pushes those points farther
            // from the camera.
            boolean behind = Math.sin((a1 + a2) / 2) > 0;
            if (behind != back) continue;
            for (float[] band : bands) {
                // Colours switch every three segments between the ring colour and a 15% lighter
                // shade, giving 16 stripes of each across 96 segments; band[2] sets each band's
                // opacity.
                int color = FxRender.fade(i % 6 < 3 ? base : FxRender.lighten(base, 0.15f), band[2] * visible);
                Vector3f p1 = ringPoint(c, u, v, a1, radius * band[0], distance);
                Vector3f p2 = ringPoint(c, u, v, a2, radius * band[0], distance);
                Vector3f p3 = ringPoint(c, u, v, a2, radius * band[1], distance);
                // p1 to p2 runs along the inner edge and p3 to p4 runs back along the outer edge,
                // so the four points wind round one quad.
                Vector3f p4 = ringPoint(c, u, v, a1, radius * band[1], distance);
                FxRender.quad(consumer, pose, p1.x, p1.y, p1.z, color, p2.x, p2.y, p2.z, color,
                        p3.x, p3.y, p3.z, color, p4.x, p4.y, p4.z, color);
            }
        }
    }

    private static Vector3f ringPoint(Vector3f c, Vector3f u, Vector3f v, double angle, float r, float distance) {
        // Each point is c plus an offset in the u, v plane, scaled by distance without
        // normalising, so the ring stays a flat disc around the planet's direction.
        return new Vector3f(u).mul((float) Math.cos(angle) * r)
                .add(new Vector3f(v).mul((float) Math.sin(angle) * r))
                .add(c).mul(distance);
    }

    private void moons(Render3DEvent event, Vector3f c, Vector3f u, Vector3f v, float radius, float distance,
                       boolean back, float visible) {
        int count = moons.getInt();
        // Zero moons draws nothing, which is also when Moon Speed is hidden.
        if (count == 0) return;
        // Every moon uses the ice planet texture, whatever Style is set.
        class_4588 consumer = FxRender.solid(event, texture("planet_ice"));
        for (int i = 0; i < count; i++) {
            // The rate multiplier falls by 0.03 per moon, from 0.25 for the first to 0.10 for the
            // sixth, and the i × 2.4 term spreads the starting angles; at Moon Speed 0 each moon
            // rests at i × 2.4.
            double angle = time() * moonSpeed.get() * (0.25 - i * 0.03) + i * 2.4;
            float above = (float) Math.sin(angle); // which side of the planet the moon is on
            // This uses the same side test as ring(): a positive sine puts the moon on the far
            // side of the planet.
            if (above > 0 != back) continue;
            // Orbits start at 2.9 radii and grow by 0.55 per moon, so even the first moon circles
            // outside the outermost ring band at 2.40.
            float orbit = radius * (2.9f + i * 0.55f);
            // each moon's orbit is tilted a little differently
            Vector3f tilted = new Vector3f(v).add(new Vector3f(u).cross(c).mul(0.15f * (i - 1)));
            // Adding (u × c) × 0.15 × (i − 1) to v leaves the second moon in the ring plane and
            // tips the others either way; unlike ring points, the result is normalised before
            // sprite places it at distance.
            Vector3f pos = new Vector3f(u).mul((float) Math.cos(angle) * orbit)
                    .add(tilted.mul((float) Math.sin(angle) * orbit))
                    .add(c).normalize();
            // Moon sizes cycle through 0.16, 0.21 and 0.26 planet radii, by index modulo 3.
            sprite(event, consumer, pos, distance, radius * (0.16f + 0.05f * (i % 3)), 0,
                    FxRender.fade(0xFFD8D0E0, visible));
        }
    }
}
