/*
 * Draws a field of falling particles in a cube that moves with the camera, each frame, from a
 * fixed table of random seeds, so every particle follows the same path from frame to frame.
 * ensureSeeds keeps seven floats per particle and rebuilds them only when Amount changes.
 * onRender3D turns each particle's seeds and the current time into a drifting world position and
 * wraps that position into the cube. It then fades the particle near the cube's faces, can skip it
 * under cover, and emits either a camera-facing billboard or a spinning flat tile.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Scattered 3D petals, hearts, snowflakes or sparkles drifting down in a cube round the player. */
public class PetalRainModule extends SkyFxModule {

    public enum Mode { SAKURA, HEARTS, SNOW, SPARKLES }

    private static final class_2960 PETAL = texture("petal");
    private static final class_2960 HEART = texture("heart");
    private static final class_2960 SPARKLE = texture("sparkle");

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Cherry blossom petals, hearts, snow or sparkles", Mode.SAKURA));
    private final NumberSetting amount = add(new NumberSetting("Amount", "How many are falling round you", 400, 50, 2000, 50));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far round you they fall, in blocks", 18, 6, 48, 1));
    private final NumberSetting fallSpeed = add(new NumberSetting("Fall Speed", "How fast they fall", 1.0, 0.1, 4.0, 0.05));
    private final NumberSetting size = add(new NumberSetting("Size", "How big each one is", 1.0, 0.3, 3.0, 0.05));
    private final BoolSetting outdoorsOnly = add(new BoolSetting("Outdoors Only", "Don't fall under roofs", true));
    private final Palette palette = palette(0xFFFFC2DD, 0xFFFF77C8);

    private float[] seeds = new float[0]; // per particle: x, y, z, phase, two tumble-axis values, speed and colour (7 values)

    public PetalRainModule() {
        super("Petal Rain", "Petals, hearts, snow or sparkles drift down round you");
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    private void ensureSeeds(int count) {
        // Only a change in length triggers a rebuild, so an unchanged Amount reuses the same array
        // every frame.
        if (seeds.length == count * 7) return;
        // Seeding with a constant makes each rebuilt table start with the same floats, so changing
        // Amount keeps the first particles on their old paths and only adds or drops trailing
        // ones.
        Random random = new Random(99);
        seeds = new float[count * 7];
        for (int i = 0; i < seeds.length; i++) seeds[i] = random.nextFloat();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        int count = amount.getInt();
        ensureSeeds(count);

        class_243 cam = event.camera().field_63078;
        float box = radius.getFloat();
        float side = box * 2;
        double time = time();
        float s = size.getFloat();
        class_2960 texture = switch (mode.get()) {
            case SAKURA -> PETAL;
            case HEARTS -> HEART;
            case SNOW -> FxRender.GLOW;
            case SPARKLES -> SPARKLE;
        };
        boolean tumbling = mode.is(Mode.SAKURA) || mode.is(Mode.HEARTS);
        boolean additive = mode.is(Mode.SPARKLES);
        class_4588 consumer =
                FxRender.textured(event, texture, additive, false);
        class_4587.class_4665 pose = event.matrices().method_23760();

        Quaternionf spin = new Quaternionf();
        Vector3f corner = new Vector3f();

        for (int i = 0; i < count; i++) {
            int o = i * 7;
            float phase = seeds[o + 3] * 100f;
            // Fall Speed is scaled by a per-particle factor from 0.7 to 1.3, then by 0.8 for snow
            // or 1.4 for the rest; for example, Fall Speed 1 and seed 0.5 give 1.0 × 1.4 = 1.4.
            float speed = fallSpeed.getFloat() * (0.7f + 0.6f * seeds[o + 6]) * (mode.is(Mode.SNOW) ? 0.8f : 1.4f);

            // each particle owns a cube of space in world coords; the cube follows the player
            double wx = seeds[o] * side + time * 0.4 + Math.sin(time * 0.7 + phase) * 1.2;
            // Only y moves steadily with time; x drifts at 0.4 and sways by up to 1.2, z sways by
            // up to 1.2, and phase keeps the particles out of step.
            double wy = seeds[o + 1] * side - time * speed;
            double wz = seeds[o + 2] * side + Math.cos(time * 0.5 + phase) * 1.2;
            // The offset from the camera is wrapped into a span of length side and then shifted by
            // box, so a particle that drifts out of one face of the cube comes back in at the
            // opposite face.
            float rx = (float) (class_3532.method_15367(wx - cam.field_1352, side) - box);
            float ry = (float) (class_3532.method_15367(wy - cam.field_1351, side) - box);
            float rz = (float) (class_3532.method_15367(wz - cam.field_1350, side) - box);

            // edge is the largest of the three offsets, so alpha fades only across the outer
            // quarter of the cube; with box 18, an edge of 15 gives (18 − 15) / 4.5 ≈ 0.67, and
            // anything within 13.5 stays at 1.
            float edge = Math.max(Math.abs(rx), Math.max(Math.abs(ry), Math.abs(rz)));
            float alpha = Math.min(1f, (box - edge) / (box * 0.25f));
            if (alpha <= 0.01f) continue;
            if (outdoorsOnly.get()) {
                int worldX = class_3532.method_15357(cam.field_1352 + rx);
                int worldZ = class_3532.method_15357(cam.field_1350 + rz);
                // The particle is skipped when the world's height for its column lies above its y;
                // this is how Outdoors Only keeps particles out from under roofs.
                if (mc.field_1687.method_8624(class_2902.class_2903.field_13197, worldX, worldZ) > cam.field_1351 + ry) continue;
            }

            // The seed that sets speed also picks the palette colour and, below, the spin rate, so
            // these three go together.
            int color = FxRender.fade(palette.at(seeds[o + 6]), alpha);
            float half = (mode.is(Mode.SNOW) ? 0.06f : 0.12f) * s;

            // Snow and sparkles are billboards; petals and hearts fall through to the tumbling
            // tile.
            if (!tumbling) {
                FxRender.billboard(event, consumer, rx, ry, rz, half, 0, color);
                continue;
            }
            // tumbling flat tiles spinning about a per-particle axis
            Vector3f axis = new Vector3f(seeds[o + 4] - 0.5f, 0.5f, seeds[o + 5] - 0.5f).normalize();
            // The fixed 0.5 y component keeps every tumble axis leaning upward, and the spin rate
            // runs from 1.5 to 3.5 radians per unit of time(), offset by phase.
            spin.identity().rotateAxis((float) (time * (1.5 + seeds[o + 6] * 2f) + phase), axis);
            // Corners go (-h,-h), (h,-h), (h,h), (-h,h) in the tile's own plane; the right two get
            // u 1 and the top two get v 0, so the texture is upright before spin turns it.
            for (int k = 0; k < 4; k++) {
                float cx = k == 1 || k == 2 ? half : -half;
                float cy = k >= 2 ? half : -half;
                corner.set(cx, cy, 0).rotate(spin);
                FxRender.textured(consumer, pose, rx + corner.x, ry + corner.y, rz + corner.z,
                        k == 1 || k == 2 ? 1 : 0, k >= 2 ? 0 : 1, color);
            }
        }
    }
}
