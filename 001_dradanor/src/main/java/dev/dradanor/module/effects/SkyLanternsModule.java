/*
 * Keeps a list of lanterns around the camera and advances and draws them on every 3D render. Each
 * frame first drops lanterns that have risen 120 blocks above the camera or drifted more than 1.5
 * times Spread sideways. Unless Night Only holds it back, it then tops the list up to Count with
 * new random lanterns. It moves every lantern by the frame's elapsed time, then draws an optional
 * glow pass followed by a textured billboard pass. The lantern list and the previous frame time
 * persist across frames and are reset by onDisable.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/**
 * Glowing lanterns float up into the sky round you.
 */
public class SkyLanternsModule extends SkyFxModule {

    private static final class_2960 LANTERN = texture("lantern");

    private final NumberSetting count = add(new NumberSetting("Count",
            "How many lanterns are in the air at once", 40.0, 5.0, 300.0, 5.0));
    private final NumberSetting spread = add(
            new NumberSetting("Spread", "How far round you they rise, in blocks", 40.0, 10.0, 150.0, 5.0));
    private final NumberSetting riseSpeed = add(
            new NumberSetting("Rise Speed", "How fast they float up, in blocks a second", 1.2, 0.2, 5.0, 0.1));
    private final NumberSetting size = add(new NumberSetting("Size", "How big each lantern is", 1.5, 0.3, 4.0, 0.05));
    private final BoolSetting glow = add(new BoolSetting("Glow", "A warm glow round each lantern", true));
    private final BoolSetting nightOnly = add(new BoolSetting("Night Only", "Only release lanterns at night", false));

    private final Palette palette = palette(0xFFFFB060, 0xFFFF77C8);

    /**
     * Position is mutable and advanced each frame; speed (0.7 to 1.3, a multiplier on Rise Speed),
     * phase (0 to 100, offsetting every sine so lanterns don't move in step) and tint (0 to 1,
     * passed to palette.at) are fixed at spawn.
     */
    private static final class Lantern {
        double x, y, z;
        final float speed, phase;
        final float tint;

        Lantern(double x, double y, double z, float speed, float phase, float tint) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.speed = speed;
            this.phase = phase;
            this.tint = tint;
        }
    }

    private final List<Lantern> lanterns = new ArrayList<>();
    private final Random random = new Random();
    /**
     * System.nanoTime of the previous render; 0 means there was no previous frame, so the first
     * frame moves nothing.
     */
    private long lastFrame;

    public SkyLanternsModule() {
        super("Sky Lanterns", "Glowing lanterns float up into the sky round you");
    }

    @Override
    protected void onDisable() {
        // Clearing the list makes the next enable start with a filling pass, and zeroing lastFrame
        // stops the time spent disabled from counting as one huge step.
        lanterns.clear();
        lastFrame = 0L;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // Elapsed seconds, capped at 0.1 so a stall cannot fling lanterns: a 0.5 s hitch moves
        // them as if only 0.1 s passed.
        float delta = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;

        class_243 cam = event.camera().field_63078;
        double range = spread.get().doubleValue();

        // sweep up the ones that have floated past the sky, or wandered off sideways
        lanterns.removeIf(l -> l.y > cam.field_1351 + 120
                || Math.abs(l.x - cam.field_1352) > range * 1.5 || Math.abs(l.z - cam.field_1350) > range * 1.5);

        // don't release lanterns in daylight - let the already-released ones drift off
        boolean releasing = !nightOnly.get() || night() > 0.3f;

        // when the sky is empty, spread the new ones over the whole height rather than starting them all low
        boolean filling = lanterns.isEmpty();
        // This only adds lanterns. If Count is lowered, the surplus stays until the sweep removes
        // it.
        while (releasing && lanterns.size() < count.getInt()) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Horizontal distance runs from 8 to Spread (Spread is at least 10). The square root
            // spreads lanterns evenly over area instead of bunching them near the centre; with
            // Spread 40 the result lies between 8 and 40.
            double distance = 8 + Math.sqrt(random.nextDouble()) * (range - 8);
            // While filling, heights run from 15 below to 95 above the camera; otherwise new
            // lanterns start 20 to 30 blocks below it, out of sight, and rise in.
            double y = cam.field_1351 + (filling ? -15 + random.nextDouble() * 110 : -20 - random.nextDouble() * 10);
            lanterns.add(new Lantern(
                    cam.field_1352 + Math.cos(angle) * distance, y, cam.field_1350 + Math.sin(angle) * distance,
                    0.7f + random.nextFloat() * 0.6f, random.nextFloat() * 100f, random.nextFloat()));
        }
        // Nothing to move or draw, for example in daylight with Night Only on once the last
        // lantern is swept.
        if (lanterns.isEmpty()) return;

        double time = time();
        for (Lantern lantern : lanterns) {
            // Rise per frame is delta times Rise Speed times the lantern's own speed, for example
            // 0.016 s × 1.2 × 1.0 ≈ 0.019 blocks.
            lantern.y += delta * riseSpeed.get().doubleValue() * lantern.speed;
            // Sideways wander has at most 0.4 blocks a second on each axis, with different periods
            // on x and z so paths curve.
            lantern.x += Math.sin(time * 0.3 + lantern.phase) * delta * 0.4;
            lantern.z += Math.cos(time * 0.25 + lantern.phase) * delta * 0.4;
        }

        float s = size.getFloat();

        if (glow.get()) {
            var light = FxRender.textured(event, FxRender.GLOW, true, false);
            for (Lantern lantern : lanterns) {
                // a gentle candle flicker
                float flicker = 0.8f + 0.2f * (float) Math.sin(time * 9 + lantern.phase)
                        * (float) Math.sin(time * 5.3 + lantern.phase * 2);
                // The glow is passed the absolute position and is 1.8 times Size, with alpha 0.6 ×
                // flicker × fadeOut. Because the product of sines is in −1..1, the flicker stays
                // between 0.6 and 1.0.
                FxRender.glow(event, light, new class_243(lantern.x, lantern.y, lantern.z),
                        1.8f * s, FxRender.fade(palette.at(lantern.tint), 0.6f * flicker * fadeOut(lantern, cam)));
            }
        }

        var bodies = FxRender.textured(event, LANTERN, false, false);
        for (Lantern lantern : lanterns) {
            class_243 pos = new class_243(lantern.x, lantern.y, lantern.z);
            // a slow sway as it rises
            float sway = (float) Math.sin(time * 1.3 + lantern.phase) * 0.12f;
            // Unlike the glow call, the billboard is given the offset from the camera, and the
            // sway value is passed as its roll.
            FxRender.billboard(event, bodies, (float) (pos.field_1352 - cam.field_1352),
                    (float) (pos.field_1351 - cam.field_1351), (float) (pos.field_1350 - cam.field_1350),
                    0.6f * s, sway,
                    FxRender.fade(FxRender.lighten(palette.at(lantern.tint), 0.45f), fadeOut(lantern, cam)));
        }
    }

    /**
     * Lanterns fade out in the last stretch before they leave the sky, so they disappear
     * gently instead of vanishing in a sudden hard cutoff.
     */
    private static float fadeOut(Lantern lantern, class_243 cam) {
        // Linear ramp in height above the camera: 1 up to 80 blocks, 0 at 120, which is also where
        // the sweep removes lanterns. For example, 100 blocks up gives (120 − 100) / 40 = 0.5.
        return (float) Math.max(0, Math.min(1, (cam.field_1351 + 120 - lantern.y) / 40));
    }

}
