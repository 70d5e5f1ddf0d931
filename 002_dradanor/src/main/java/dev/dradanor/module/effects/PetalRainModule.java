/*
 * Draws a cube of falling particles centred on the camera on each 3D render pass. Each particle's
 * path is a pure function of its seven seeds and the module time, so no positions are stored
 * between frames. World positions drift over time and are wrapped per axis into the cube, then
 * faded near its faces. With Outdoors Only on, a cached grid of ground heights is refreshed before
 * the loop, and particles below their column's top are skipped. SAKURA and HEARTS draw quads that
 * tumble about a per-particle axis, while SNOW and SPARKLES draw camera-facing billboards.
 */
package dev.dradanor.module.effects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.Random;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PetalRainModule extends SkyFxModule {

    public enum Mode { SAKURA, HEARTS, SNOW, SPARKLES }

    private static final Identifier PETAL = texture("petal");
    private static final Identifier HEART = texture("heart");
    private static final Identifier SPARKLE = texture("sparkle");

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Cherry blossom petals, hearts, snow or sparkles", Mode.SAKURA));
    private final NumberSetting amount = add(new NumberSetting("Amount", "How many are falling round you", 400, 50, 2000, 50));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far round you they fall, in blocks", 18, 6, 48, 1));
    private final NumberSetting fallSpeed = add(new NumberSetting("Fall Speed", "How fast they fall", 1.0, 0.1, 4.0, 0.05));
    private final NumberSetting size = add(new NumberSetting("Size", "How big each one is", 1.0, 0.3, 3.0, 0.05));
    private final BoolSetting outdoorsOnly = add(new BoolSetting("Outdoors Only", "Don't fall under roofs", true));

    private final Palette palette = palette(0xFFFFC2DD, 0xFFFF77C8);

    public PetalRainModule() {
        super("Petal Rain", "Petals, hearts, snow or sparkles drift down round you");
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    /**
     * Seven floats per particle: 0–2 are start offsets in the cube, 3 is the phase, 4 and 5 tilt
     * the spin axis, and 6 scales speed, colour and spin rate.
     */
    private float[] seeds = new float[0];

    /**
     * Rebuilds only when the count changes, always from seed 99 and filled in order, so particles
     * shared by both counts keep their paths; going from 400 to 450 keeps the first 400 unchanged.
     */
    private void ensureSeeds(int n) {
        if (seeds.length == n * 7) return;
        Random random = new Random(99);
        seeds = new float[n * 7];
        for (int i = 0; i < seeds.length; i++) seeds[i] = random.nextFloat();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        int n = amount.getInt();
        ensureSeeds(n);
        Vec3 cam = event.camera().pos;
        float box = radius.getFloat();
        float side = box * 2.0F;
        double time = time();

        float s = size.getFloat();
        Identifier texture = switch (mode.get()) {
            case SAKURA -> PETAL;
            case HEARTS -> HEART;
            case SNOW -> FxRender.GLOW;
            case SPARKLES -> SPARKLE;
        };
        boolean tumbling = mode.is(Mode.SAKURA) || mode.is(Mode.HEARTS);
        VertexConsumer consumer = FxRender.textured(event, texture, mode.is(Mode.SPARKLES), false);
        PoseStack.Pose pose = event.matrices().last();

        Quaternionf spin = new Quaternionf();
        Vector3f corner = new Vector3f();

        // ground heights round the camera, only needed for outdoors
        if (outdoorsOnly.get()) refreshHeights(cam, box);

        for (int i = 0; i < n; i++) {
            int o = i * 7;
            float phase = seeds[o + 3] * 100.0F;
            // Example: Fall Speed 1 with seed 0.5 gives 1 × (0.7 + 0.3) × 1.4 = 1.4 per unit of
            // time() for non-snow modes, and 0.8 for SNOW.
            float speed = fallSpeed.getFloat() * (0.7F + seeds[o + 6] * 0.6F) * (mode.is(Mode.SNOW) ? 0.8F : 1.4F);
            // floor mod on every coord, so each one wraps independently: no seams in the field
            double wx = seeds[o] * side + time * 0.4 + Math.sin(time * 0.7 + phase) * 1.2;
            double wy = seeds[o + 1] * side - time * speed;
            double wz = seeds[o + 2] * side + Math.cos(time * 0.5 + phase) * 1.2;

            // positiveModulo puts the offset from the camera in [0, side), and subtracting box
            // gives [-box, box); with box 18, an offset of -5 becomes 31, then 13.
            float rx = (float) (Mth.positiveModulo(wx - cam.x, side) - box);
            float ry = (float) (Mth.positiveModulo(wy - cam.y, side) - box);
            float rz = (float) (Mth.positiveModulo(wz - cam.z, side) - box);
            float edge = Math.max(Math.abs(rx), Math.max(Math.abs(ry), Math.abs(rz)));
            // Alpha ramps over the outer quarter of the half-width: with box 18, an edge of 13.5
            // gives 1, 15.75 gives 0.5 and 18 gives 0.
            float alpha = Math.min(1.0F, (box - edge) / (box * 0.25F));
            if (alpha <= .01F) continue;

            if (outdoorsOnly.get()) {
                int x = Mth.floor(cam.x + rx);
                int z = Mth.floor(cam.z + rz);
                // A particle below the motion-blocking top of its column is under a roof or inside
                // terrain, so it is hidden.
                if (heightAt(x, z) > cam.y + ry) continue;
            }

            int color = FxRender.fade(palette.at(seeds[o + 6]), alpha);
            float half = (mode.is(Mode.SNOW) ? 0.06F : 0.12F) * s;
            if (!tumbling) {
                FxRender.billboard(event, consumer, rx, ry, rz, half, 0, color);
                continue;
            }

            // Y is fixed at 0.5 while x and z lie in [-0.5, 0.5), so the axis is never zero-length
            // before normalising.
            Vector3f axis = new Vector3f(seeds[o + 4] - 0.5F, 0.5F, seeds[o + 5] - 0.5F).normalize();
            // Spin rate is 1.5 to 3.5 radians per unit of time, offset by the particle's phase.
            spin.identity().rotateAxis((float) (time * (1.5 + seeds[o + 6] * 2.0F) + phase), axis);
            for (int k = 0; k < 4; k++) {
                // k runs through the corners (-h,-h), (h,-h), (h,h), (-h,h) with UVs (0,1), (1,1),
                // (1,0), (0,0), winding one quad.
                float cx = k == 1 || k == 2 ? half : -half;
                float cy = k >= 2 ? half : -half;
                corner.set(cx, cy, 0).rotate(spin);
                FxRender.textured(consumer, pose, rx + corner.x, ry + corner.y, rz + corner.z, k == 1 || k == 2 ? 1 : 0, k >= 2 ? 0 : 1, color);
            }
        }
    }

    // motion-blocking height per column round the camera, refreshed at most every 250 ms unless the camera moves
    private int[] heights = new int[0];
    private int heightsX, heightsZ, heightsSize;
    private long heightsAt;

    /**
     * The grid spans ceil(radius)+1 columns each way: radius 18 gives r 19, size 39 and 1521
     * columns. It is skipped while the origin and size are unchanged and under 250 ms have passed.
     */
    private void refreshHeights(Vec3 cam, float radius) {
        int r = Mth.ceil(radius) + 1;
        int size = r * 2 + 1;
        int ox = Mth.floor(cam.x) - r;
        int oz = Mth.floor(cam.z) - r;
        long now = System.currentTimeMillis();
        if (size == heightsSize && ox == heightsX && oz == heightsZ && now - heightsAt < 250) return;

        // The array is reused when the size is unchanged, so a moving camera does not allocate a
        // new one each refresh.
        if (heights.length != size * size) heights = new int[size * size];
        heightsSize = size;
        heightsX = ox;
        heightsZ = oz;
        heightsAt = now;
        for (int dz = 0; dz < size; dz++)
            for (int dx = 0; dx < size; dx++)
                heights[dz * size + dx] = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, ox + dx, oz + dz);
    }

    /**
     * Columns outside the cached square fall back to a direct heightmap query.
     */
    private int heightAt(int x, int z) {
        int dx = x - heightsX;
        int dz = z - heightsZ;
        if (dx < 0 || dz < 0 || dx >= heightsSize || dz >= heightsSize)
            return mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        return heights[dz * heightsSize + dx];
    }
}
