/*
 * Draws a cloud formation on the sky sphere on every 3D render, shaped by Mode. Each frame,
 * place() puts Density puffs on unit directions using per-index seeds and time scaled by Speed.
 * Cloud sprites are drawn for every puff, a two-layer glowing core for the spiral modes, and
 * optional sparkles on every fourth puff. The seed arrays persist and are regenerated from a fixed
 * seed only when Density changes. Because the seeds are fixed, the same settings always give the
 * same layout.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.Random;

import net.minecraft.class_2960;

import org.joml.Vector3f;

/**
 * Huge coloured cloud formations in the sky: a galaxy hanging in the sky, a vortex
 * overhead, or clouds drifting round the whole sky.
 */
public class SkySwirlsModule extends SkyFxModule {

    public enum Mode {GALAXY, VORTEX, NEBULA}

    private static final class_2960 CLOUD = texture("cloud");
    private static final class_2960 SPARKLE = texture("sparkle");

    private final EnumSetting<Mode> mode = add(
            new EnumSetting<>("Mode", "Galaxy: a spiral hanging in the sky. Vortex: a swirl overhead pulling inwards. Nebula: clouds drifting round the sky", Mode.VORTEX));
    private final NumberSetting size = add(new NumberSetting("Size", "How much of the sky it covers", 1.0, 0.3, 2.0, 0.05));

    private final NumberSetting arms = (NumberSetting) add(new NumberSetting("Arms", "Spiral arms", 3.0, 1.0, 7.0, 1.0))
            .visibleWhen(() -> !mode.is(Mode.NEBULA));
    private final NumberSetting twist = (NumberSetting) add(new NumberSetting("Twist", "How tightly the arms wind", 1.0, 0.2, 3.0, 0.05))
            .visibleWhen(() -> !mode.is(Mode.NEBULA));
    private final NumberSetting azimuth = (NumberSetting) add(new NumberSetting("Direction", "Compass bearing of the galaxy: 0 north, 90 east", 200.0, 0.0, 360.0, 5.0))
            .visibleWhen(() -> mode.is(Mode.GALAXY));
    private final NumberSetting elevation = (NumberSetting) add(
            new NumberSetting("Elevation", "How high in the sky the galaxy hangs, in degrees", 40.0, 5.0, 90.0, 1.0))
            .visibleWhen(() -> mode.is(Mode.GALAXY));
    private final NumberSetting tilt = (NumberSetting) add(new NumberSetting("Tilt", "How edge-on the galaxy is, in degrees", 40.0, 0.0, 80.0, 1.0))
            .visibleWhen(() -> mode.is(Mode.GALAXY));

    private final NumberSetting density = add(new NumberSetting("Density", "How many puffs it's made of", 700.0, 100.0, 2000.0, 50.0));
    private final NumberSetting speed = add(new NumberSetting("Speed", "How fast it turns", 1.0, 0.0, 5.0, 0.05));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How strong the clouds are", 0.5, 0.05, 1.0, 0.05));
    private final BoolSetting sparkles = add(new BoolSetting("Sparkles", "Bright specks of light in the clouds", true));
    private final BoolSetting nightOnly = add(new BoolSetting("Night Only", "Fade out during the day", false));

    private final Palette palette = palette(0xFFFF77C8, 0xFF8A5CFF);

    // Fixed starting positions of the nebula clumps
    private static final int CLUMPS = 7;
    /**
     * These use a fixed seed, so the nebula clumps sit in the same place every run: bearings about
     * 51.4° apart plus up to 30° of jitter, and elevations from 15° to 75°.
     */
    private static final double[] CLUMP_AZIMUTH = new double[CLUMPS];
    private static final double[] CLUMP_ELEVATION = new double[CLUMPS];

    static {
        Random random = new Random(7919L);
        for (int i = 0; i < CLUMPS; i++) {
            CLUMP_AZIMUTH[i] = i * 360.0 / CLUMPS + random.nextDouble() * 30.0;
            CLUMP_ELEVATION[i] = 15.0 + random.nextDouble() * 60.0;
        }
    }

    /**
     * Per-puff values: A drives radius, B is a Gaussian scatter, C drives rotation and colour, and
     * D drives size and twinkle. Empty arrays force the first ensureSeeds call to allocate.
     */
    private float[] seedA = new float[0];
    private float[] seedB = new float[0];
    private float[] seedC = new float[0];
    private float[] seedD = new float[0];

    public SkySwirlsModule() {
        super("Sky Swirls", "Huge swirls of coloured cloud in the sky");
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    /**
     * The values are drawn in the same order from the same seed, so puff i gets the same four
     * values for any count above i. Raising Density adds puffs without moving the ones already
     * there.
     */
    private void ensureSeeds(int count) {
        if (seedA.length == count) return;
        Random random = new Random(1337L);
        seedA = new float[count];
        seedB = new float[count];
        seedC = new float[count];
        seedD = new float[count];
        for (int i = 0; i < count; i++) {
            seedA[i] = random.nextFloat();
            seedB[i] = (float) random.nextGaussian();
            seedC[i] = random.nextFloat();
            seedD[i] = random.nextFloat();
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!hasSky()) return;
        // Bad weather or daytime under Night Only scale the whole effect down; below 0.01 nothing
        // is drawn.
        float visible = clearWeather() * (nightOnly.get() ? night() : 1f);
        if (visible <= 0.01f) return;

        int count = density.getInt();
        ensureSeeds(count);
        float distance = skyDistance();
        double time = time() * speed.get().doubleValue();

        Vector3f[] positions = new Vector3f[count];
        float[] alphas = new float[count];
        float[] scales = new float[count];
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            place(i, count, time, positions, alphas, scales, colors);
        }

        float strength = opacity.getFloat() * visible;

        // the clouds themselves
        var clouds = FxRender.textured(event, CLOUD, false, false);
        for (int i = 0; i < count; i++) {
            if (positions[i] == null) continue;
            // Each cloud gets a fixed random rotation (seedC × 6.28, roughly 0 to 2π), and its
            // alpha is scaled to 0.55 of the puff's strength.
            sprite(event, clouds, positions[i], distance, scales[i], seedC[i] * 6.28f,
                    FxRender.fade(colors[i], alphas[i] * strength * 0.55f));
        }

        // a bright core at the centre of the spiral
        var light = FxRender.textured(event, FxRender.GLOW, true, false);
        // The core is two glows at the spiral's centre: a small bright one (0.09 × Size) and a
        // wider one at half the strength (0.25 × Size).
        if (!mode.is(Mode.NEBULA)) {
            Vector3f core = center();
            sprite(event, light, core, distance, 0.09f * size.getFloat(), 0f,
                    FxRender.fade(FxRender.lighten(palette.at(0), 0.6f), strength));
            sprite(event, light, core, distance, 0.25f * size.getFloat(), 0f,
                    FxRender.fade(palette.at(0), strength * 0.5f));
        }

        if (!sparkles.get()) return;
        var specks = FxRender.textured(event, SPARKLE, true, false);
        // One puff in four sparkles, for example 175 of the default 700. The twinkle uses unscaled
        // time, so it continues at Speed 0, and its alpha ignores Opacity.
        for (int i = 0; i < count; i += 4) {
            if (positions[i] == null) continue;
            float twinkle = 0.5f + 0.5f * (float) Math.sin(time() * 3 + seedD[i] * 40);
            sprite(event, specks, positions[i], distance, 0.012f * (0.5f + seedD[i]), 0f,
                    FxRender.fade(FxRender.lighten(colors[i], 0.6f), alphas[i] * twinkle * visible));
        }
    }

    /**
     * The galaxy centre comes from its Direction and Elevation settings; otherwise the centre is
     * straight up, which is where the vortex is placed.
     */
    private Vector3f center() {
        return mode.is(Mode.GALAXY)
                ? direction(azimuth.get().doubleValue(), elevation.get().doubleValue())
                : new Vector3f(0, 1, 0);
    }

    private void place(int i, int count, double time, Vector3f[] positions, float[] alphas, float[] scales, int[] colors) {
        int armCount = arms.getInt();
        float s = size.getFloat();

        switch (mode.get()) {
            case GALAXY -> {
                // a disc round the centre direction, spinning. Arm position is mostly radius, a little
                // scatter, rather than uniform - that's what makes it read as arms.
                Vector3f c = center();
                // u and w span the plane tangent to the centre direction. If the centre is
                // straight up (Elevation 90), the cross product with the up axis is near zero, so
                // the x axis stands in.
                Vector3f u = new Vector3f(c).cross(0, 1, 0);
                if (u.lengthSquared() < 1.0e-4f) u.set(1, 0, 0);
                u.normalize();
                Vector3f w = new Vector3f(u).cross(c).normalize();

                // The exponent pushes puffs outward: a seed of 0.5 gives r ≈ 0.64.
                float r = (float) Math.pow(seedA[i], 0.65);
                int arm = i % armCount;
                // The angle is the arm's base angle plus a winding that grows with radius and
                // Twist, plus a Gaussian scatter (0.35 at the centre, 0.175 at the rim), plus a
                // slow spin over time.
                double angle = Math.PI * 2 * arm / armCount + r * 3.5 * twist.get().doubleValue()
                        + seedB[i] * 0.35 * (1 - r * 0.5) + time * 0.08;

                float radius = 0.55f * s;
                float x = (float) Math.cos(angle) * r * radius;
                // Squashing one axis by cos(Tilt) turns the disc into an ellipse; a Tilt of 60°
                // halves it.
                float y = (float) Math.sin(angle) * r * radius * (float) Math.cos(Math.toRadians(tilt.get().doubleValue()));

                // Offsetting the centre within its tangent plane and normalising gives a direction
                // near the centre; the disc's radius in that plane is 0.55 × Size.
                positions[i] = new Vector3f(c)
                        .add(new Vector3f(u).mul(x))
                        .add(new Vector3f(w).mul(y))
                        .normalize();

                // Puffs are solid at the centre and fall to 0.3 alpha at the rim, and they shrink
                // toward the rim.
                alphas[i] = 1f - r * 0.7f;
                scales[i] = (0.03f + 0.05f * seedD[i]) * s * (1.2f - r * 0.5f);
                colors[i] = palette.at(r * 0.8f + (float) arm / armCount * 0.3f);
            }
            case VORTEX -> {
                // pulled toward the centre over time, so the swirl appears to be sucking in
                float r = (float) frac(seedA[i] - time * 0.025);
                int arm = i % armCount;
                double angle = Math.PI * 2 * arm / armCount
                        + Math.log(r + 0.05) * 1.6 * twist.get().doubleValue()
                        + seedB[i] * 0.09 * (0.5 + r) + time * 0.06;

                float spread = 1.3f * s;
                // centred straight overhead
                positions[i] = new Vector3f((float) Math.cos(angle) * r * spread, 0.6f,
                        (float) Math.sin(angle) * r * spread).normalize();

                // Fades in over the outer fifth and out inside r = 1/6: r = 0.9 gives 0.5, and r =
                // 0.1 gives 0.6.
                alphas[i] = Math.min(1f, (1f - r) * 5f) * Math.min(1f, r * 6f);
                scales[i] = (0.05f + 0.06f * seedD[i]) * s * (0.35f + r);
                colors[i] = palette.at(r * 0.9f + (float) arm / armCount * 0.25f);
            }
            case NEBULA -> {
                // clumps of cloud scattered round the sky, drifting slowly
                int clump = i % CLUMPS;
                Vector3f c = direction(CLUMP_AZIMUTH[clump] + time * 0.6, CLUMP_ELEVATION[clump]);
                // Clump elevations stay between 15° and 75°, so the cross product with the up axis
                // never vanishes.
                Vector3f u = new Vector3f(c).cross(0, 1, 0).normalize();
                Vector3f w = new Vector3f(u).cross(c).normalize();
                float spread = 0.22f * s;
                // Spread across the clump is Gaussian on one axis and uniform on the other, within
                // ±0.132 × Size.
                float x = seedB[i] * spread;
                float y = (seedA[i] - 0.5f) * spread * 1.2f;
                positions[i] = new Vector3f(c).add(new Vector3f(u).mul(x)).add(new Vector3f(w).mul(y)).normalize();

                // Breathing runs from 0.5 to 1.0, offset by index so the puffs pulse out of step.
                float breathe = 0.75f + 0.25f * (float) Math.sin(time * 0.5 + i);
                // Puffs far out in the Gaussian fade: any puff with |seedB| of 2.5 or more is
                // invisible.
                alphas[i] = breathe * (1f - Math.min(1f, Math.abs(seedB[i]) * 0.4f));
                scales[i] = (0.04f + 0.07f * seedD[i]) * s;
                colors[i] = palette.at(clump / (float) CLUMPS + seedC[i] * 0.3f);
            }
        }
    }

    private static double frac(double value) {
        // Always in [0, 1), even for negatives: −0.3 gives 0.7.
        return value - Math.floor(value);
    }
}
