/*
 * Draws a field of blinking glow billboards that drift low over the ground around the camera,
 * faded by night() and clearWeather(). Each firefly is set by five random floats from a generator
 * with a constant seed, so a given count always yields the same swarm. Every render rebuilds each
 * position from those seeds and time() alone: a wandering point on a plane is wrapped into a
 * square centred on the camera, placed above the height reported for that column, and faded near
 * the square's edge and by a cubed blink pulse.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

public class FirefliesModule extends SkyFxModule {

    private final NumberSetting count = add(new NumberSetting("Count", "How many fireflies", 120.0, 10.0, 600.0, 10.0));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far round you they fly, in blocks", 20.0, 6.0, 48.0, 1.0));
    private final NumberSetting size = add(new NumberSetting("Size", "How big their glow is", 1.6, 0.3, 4.0, 0.05));
    private final NumberSetting blink = add(new NumberSetting("Blink Speed", "How fast they blink", 1.0, 0.1, 4.0, 0.05));
    private final BoolSetting nightOnly = add(new BoolSetting("Night Only", "Only come out at night", true));

    private final Palette palette = palette(0xFFE2FF6A, 0xFFFF9AD5);

    // Seeds per firefly: x, z, phase, speed, hue.
    private float[] seeds = new float[0];

    public FirefliesModule() {
        super("Fireflies", "Blinking fireflies drift over the ground round you");
    }

    /**
     * Regenerates only when the count changes; 120 fireflies need 600 floats, and because the seed
     * is fixed the same count always gives the same values.
     */
    private void ensureSeeds(int n) {
        if (seeds.length == n * 5) return;
        Random random = new Random(512);
        seeds = new float[n * 5];
        for (int i = 0; i < seeds.length; i++) seeds[i] = random.nextFloat();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        float visible = (nightOnly.get() ? night() : 1f) * clearWeather();
        // Skips all work when either factor leaves the swarm nearly invisible.
        if (visible <= 0.01f) return;

        int n = count.getInt();
        ensureSeeds(n);
        class_243 cam = event.camera().field_63078;
        float box = radius.getFloat();
        float side = box * 2f;
        double time = time();
        float s = size.getFloat();

        class_4588 light = FxRender.textured(event, FxRender.GLOW, true, false);
        for (int i = 0; i < n; i++) {
            int o = i * 5;
            // Spreads phases over 0..100 so different fireflies' sines run out of step.
            float phase = seeds[o + 2] * 100f;
            // Smooth wandering path: overlapping sines.
            double wx = seeds[o] * side
                    + Math.sin(time * 0.23 * (1f + seeds[o + 3]) + phase) * 2.5
                    + Math.cos(time * 0.11 + phase * 2) * 1.5;
            double wz = seeds[o + 1] * side
                    + Math.cos(time * 0.19 * (1f + seeds[o + 4]) + phase) * 2.5
                    + Math.sin(time * 0.13 + phase * 3) * 1.5;
            float rx = (float) (class_3532.method_15367(wx - cam.field_1352, side) - box);
            float rz = (float) (class_3532.method_15367(wz - cam.field_1350, side) - box);
            double x = cam.field_1352 + rx;
            double z = cam.field_1350 + rz;
            int ground = mc.field_1687.method_8624(class_2902.class_2903.field_13197, class_3532.method_15357(x),
                    class_3532.method_15357(z));
            // Hovers between 0.4 and 2.8 blocks above the reported height, since the sine term
            // spans 0..2.4.
            double y = ground + 0.4 + (Math.sin(time * 0.4 + phase) + 1.0) * 1.2;
            // Together with the wrap this keeps drawn fireflies within Radius of the camera on
            // every axis.
            if (Math.abs(y - cam.field_1351) > box) continue;

            // The edge distance is the larger of |rx| and |rz|, a square; alpha is 1 across the
            // inner 75% and ramps to 0 at the edge, so with Radius 20 a firefly 17.5 out gets (20
            // - 17.5) / 5 = 0.5.
            float edge = Math.max(Math.abs(rx), Math.abs(rz));
            float alpha = Math.min(1f, (box - edge) / (box * 0.25f)) * visible;
            // A sine clamped at zero and cubed keeps each firefly dark for half its cycle with a
            // short flash; the next line keeps at least 15% of the edge-faded alpha.
            float pulse = (float) Math.pow(Math.max(0, Math.sin(
                    time * blink.get() * (1.2 + seeds[o + 3]) + phase)), 3.0);
            alpha *= 0.15f + 0.85f * pulse;
            if (alpha <= 0.01f) continue;

            int color = palette.at(seeds[o + 4]);
            float ry = (float) (y - cam.field_1351);
            // Camera-relative billboards: a wide dim halo, then a small lightened core.
            FxRender.billboard(event, light, rx, ry, rz, 0.35f * s, 0f, FxRender.fade(color, alpha * 0.45f));
            FxRender.billboard(event, light, rx, ry, rz, 0.07f * s, 0f, FxRender.fade(FxRender.lighten(color, 0.6f), alpha));
        }
    }
}
