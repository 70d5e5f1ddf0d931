/*
 * Draws animated water surfaces in a circle around the position read from mc.field_1724. scan()
 * fills a cached list of Surface records, one per water column, and rebuilds it only when that
 * position, the radius or the age of the cache calls for it. onRender3D then draws each cached
 * column as a GRID by GRID mesh of flat quads. The wave heights never move the vertices: they only
 * tilt the per-corner normals that drive the Fresnel sky mix, crest lightening and sun glints.
 * Shore foam strips are added on the edges that scan() flagged.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Water with rolling waves, a surface that takes on the sky at grazing angles (the Fresnel
 * effect), sun glints off the slopes, foam where the water meets land, and colour that depends
 * on how deep it is and what's on the bed.
 *
 * <p>Waves are a sum of a few travelling waves, and every vertex of the mesh is shaded against the
 * wave gradient rather than flat up, so the slopes catch the sun as the surface moves.
 */
public class RealisticWaterModule extends FxModule {
    /**
     * Each block column is split into 4 by 4 cells a quarter block wide, so the wave grid h holds
     * 5 by 5 corner samples.
     */
    private static final int GRID = 4;

    private final NumberSetting radius = add(new NumberSetting("Radius",
            "How far round you the water's done", 24, 8, 48, 1));
    private final NumberSetting waves = add(new NumberSetting("Waves",
            "How rough the water is", 1.0, 0.0, 3.0, 0.05));
    private final NumberSetting clarity = add(new NumberSetting("Clarity",
            "How much you see into it looking down (less is a deeper colour)", 0.4, 0.0, 1.0, 0.05));
    private final BoolSetting glints = add(new BoolSetting("Sun Glints", "The sun glittering off the waves", true));
    private final BoolSetting foam = add(new BoolSetting("Shore Foam", "White foam where the water meets land", true));

    private record Surface(int x, int z, float y, boolean[] shore, float light, int depth, int bed) {}
    private final List<Surface> surfaces = new ArrayList<>();
    /**
     * The centre and radius of the last scan, compared in scan() to decide whether the cached
     * surfaces can be reused.
     */
    private int cx = Integer.MIN_VALUE, cz, scannedRadius;
    private long scannedAt;

    public RealisticWaterModule() {
        super("Realistic Water", "Waves, reflections, sun glints and foam on water", Category.SKY);
    }

    @Override
    protected void onDisable() {
        surfaces.clear();
        cx = Integer.MIN_VALUE;
    }

    private void scan() {
        int r = radius.getInt();
        int px = mc.field_1724.method_31477(), pz = mc.field_1724.method_31479();
        long now = System.currentTimeMillis();
        // The cache is kept while the block position stays within 2 on both axes, the radius is
        // unchanged and under 1.5 seconds have passed. Moving 3 blocks, or waiting 1.5 seconds,
        // rebuilds it.
        if (Math.abs(px - cx) <= 2 && Math.abs(pz - cz) <= 2 && r == scannedRadius && now - scannedAt < 1500)
            return;
        cx = px; cz = pz; scannedRadius = r; scannedAt = now;
        surfaces.clear();

        // The height grid has one extra ring beyond the radius, so the i±1 and j±1 neighbour reads
        // below never leave the array. Its index is the offset plus r + 1, and for r = 24 the grid
        // is 51 wide.
        int size = r * 2 + 3;
        float[][] tops = new float[size][size];
        for (int dx = -r - 1; dx <= r + 1; dx++)
            for (int dz = -r - 1; dz <= r + 1; dz++)
                tops[dx + r + 1][dz + r + 1] = water(px + dx, pz + dz);

        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Only columns inside the circle of radius r are kept, and the corners of the
                // square are skipped.
                if (dx * dx + dz * dz > r * r) continue;
                int i = dx + r + 1, j = dz + r + 1;
                float y = tops[i][j];
                if (Float.isNaN(y)) continue;
                float[] n = {tops[i][j - 1], tops[i][j + 1], tops[i - 1][j], tops[i + 1][j]};
                boolean[] shore = new boolean[4];
                for (int k = 0; k < 4; k++)
                    shore[k] = Float.isNaN(n[k]) || Math.abs(n[k] - y) > 0.05f;
                // Depth: how far down the bed is, and what colour it is.
                class_2338.class_2339 at = new class_2338.class_2339(px + dx, (int) Math.floor(y - 0.01), pz + dz);
                int depth = 0;
                // Steps down while the block still holds fluid, stopping at the first block
                // without fluid or after 12 steps. at ends on that block, which is read as the
                // bed.
                while (depth < 12 && !mc.field_1687.method_8316(at).method_15769()) { depth++; at.method_10100(0, -1, 0); }
                class_2680 below = mc.field_1687.method_8320(at);
                int bed = below.method_26205(mc.field_1687, at).field_16011;
                // A map colour of 0 falls back to a fixed brown, so the bed never comes out black.
                if (bed == 0) bed = 0x6A5E48;
                surfaces.add(new Surface(px + dx, pz + dz, y, shore,
                        LarpLight.at(px + dx + 0.5, y + 0.5, pz + dz + 0.5), depth, 0xFF000000 | bed));
            }
    }

    /** Surface height of the topmost water column, or NaN. */
    private float water(int x, int z) {
        // Reads the block just below the column's heightmap top. The column counts only when that
        // block holds water, and the result adds the fluid's own height to the block's y.
        int top = mc.field_1687.method_8624(class_2902.class_2903.field_13197, x, z);
        class_2338 at = new class_2338(x, top - 1, z);
        class_3610 fluid = mc.field_1687.method_8316(at);
        if (fluid.method_15769() || !fluid.method_15767(class_3486.field_15517)) return Float.NaN;
        return at.method_10264() + fluid.method_15763(mc.field_1687, at);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // Runs every frame, but it returns at once while the cache is still valid.
        scan();
        if (surfaces.isEmpty()) return;

        class_243 cam = event.camera().field_63078;
        var pose = event.matrices().method_23760();
        var quads = FxRender.solidQuads(event);
        var light = FxRender.quads(event, true, false);
        var soft = FxRender.quads(event, false, false);
        double t = time();
        float night = LarpLight.night();

        int sky = FxRender.mix(0xFFC2DCF5, 0xFF16203A, night);
        // Clarity moves the deep colour from dark teal toward a lighter cyan, and night then pulls
        // it toward near-black.
        int deep = FxRender.mix(0xFF0B3A4A, 0xFF2A8A9A, clarity.getFloat());
        deep = FxRender.mix(deep, 0xFF04080E, night);

        class_243 sun = sunDirection();
        int r = radius.getInt();
        double px = mc.field_1724.method_23317(), pz = mc.field_1724.method_23321();

        float[][] h = new float[GRID + 1][GRID + 1];
        float cell = 1f / GRID;
        for (Surface s : surfaces) {
            // Uses the exact position instead of the scan centre, so columns cached from up to 2
            // blocks away are still trimmed to the radius.
            double dist = Math.hypot(s.x + 0.5 - px, s.z + 0.5 - pz);
            if (dist > r) continue;
            float edge = 1f;
            // With clarity 0.4 and depth 3, murk is 1 - exp(-2.7), about 0.93, so the deep colour
            // dominates. Depth 0 gives 0, and the pure bed tint shows.
            float murk = (float) (1 - Math.exp(-s.depth * (1.3 - clarity.getFloat())));
            int below = FxRender.mix(LarpLight.shade(FxRender.mix(s.bed, 0xFF2A8A9A, 0.35f), 0.7f), deep, murk);
            // The mesh is flat at the surface height, lifted 0.004 above it and expressed relative
            // to the camera.
            float y = (float) (s.y + 0.004 - cam.field_1351);
            if (cam.field_1351 < s.y) continue; // underwater: nothing above it to see from below
            // Sample the waves over the column once so neighbouring cells share corners.
            for (int i = 0; i <= GRID; i++)
                for (int j = 0; j <= GRID; j++)
                    h[i][j] = waveHeight(s.x + i * cell, s.z + j * cell, t) * waves.getFloat();

            for (int i = 0; i < GRID; i++)
                for (int j = 0; j < GRID; j++) {
                    float ax = (float) (s.x - cam.field_1352) + i * cell;
                    float az = (float) (s.z - cam.field_1350) + j * cell;
                    // Per-corner colour: look direction differs at every vertex.
                    int[][] corners = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                    int[] c = new int[4];
                    int[] g = new int[4];
                    for (int k = 0; k < 4; k++) {
                        int ci = corners[k][0], cj = corners[k][1];
                        float vx = ax + (ci - i) * cell, vz = az + (cj - j) * cell;
                        // Surface normal from the wave gradient.
                        float sx = h[Math.min(GRID, ci + 1)][cj] - h[Math.max(0, ci - 1)][cj];
                        float sz = h[ci][Math.min(GRID, cj + 1)] - h[ci][Math.max(0, cj - 1)];
                        class_243 normal = new class_243(-sx * 1.8, 1.0, -sz * 1.8).method_1029();
                        class_243 toEye = new class_243(-vx, -y, -vz).method_1029();
                        double cos = Math.max(0, normal.method_1026(toEye));
                        // Schlick's approximation.
                        float fresnel = (float) (0.02 + 0.98 * Math.pow(1 - cos, 5));
                        int base = FxRender.mix(below, sky, Math.min(1f, fresnel * 1.1f + 0.03f));
                        // Wave crests catch light.
                        base = FxRender.lighten(base, Math.max(0, h[ci][cj]) * 2.5f);
                        // Light scales brightness between 0.55, when unlit, and 1.
                        base = LarpLight.shade(base, 0.55f + 0.45f * s.light);
                        c[k] = FxRender.opaque(base);
                        // Sun glint: the reflected ray meeting the sun.
                        float spec = 0;
                        // Glints need the sun above the horizon. The reflection is d - 2(d·n)n,
                        // with d pointing from the eye to the vertex, and the power of 40 keeps
                        // the highlight tight.
                        if (glints.get() && sun.field_1351 > 0) {
                            class_243 r1 = toEye.method_1021(-1).method_1020(normal.method_1021(2
                                    * toEye.method_1021(-1).method_1026(normal)));
                            spec = (float) Math.pow(Math.max(0, r1.method_1026(sun)), 40) * (1f - night) * edge;
                            // Chop by noise so the glint breaks up instead of sitting as a blob.
                            float chop = Noise.hash((int) Math.floor((s.x + ci * cell) * 8 + t * 3),
                                    (int) Math.floor((s.z + cj * cell) * 8));
                            spec *= 0.6f + 0.8f * chop;
                        }
                        // A zero spec gives a fully transparent glint colour.
                        g[k] = FxRender.fade(0xFFFFF4DA, Math.min(1f, spec * 1.6f));
                    }
                    float x1 = ax, z1 = az, x2 = ax + cell, z2 = az + cell;
                    FxRender.quad(quads, pose,
                            x1, y, z1, c[0], x1, y, z2, c[1], x2, y, z2, c[2], x2, y, z1, c[3]);
                    // ORing the four colours and keeping the top byte tests whether any corner
                    // alpha is non-zero. Cells without any glint skip the extra quad, which sits
                    // 0.001 higher.
                    if (glints.get() && (g[0] | g[1] | g[2] | g[3]) >>> 24 != 0)
                        FxRender.quad(light, pose,
                                x1, y + 0.001f, z1, g[0], x1, y + 0.001f, z2, g[1],
                                x2, y + 0.001f, z2, g[2], x2, y + 0.001f, z1, g[3]);
                }

            if (foam.get()) foam(soft, pose, s, cam, y, t, edge);
        }
    }

    /** White foam along the shore edges, lapping in and out. */
    private static void foam(class_4588 c, class_4587.class_4665 pose,
                             Surface s, class_243 cam, float y, double t, float edge) {
        float x1 = (float) (s.x - cam.field_1352), z1 = (float) (s.z - cam.field_1350);
        float x2 = x1 + 1, z2 = z1 + 1, fy = y + 0.002f;
        // The strip width swings between 0.06 and 0.22 of a block. The phase depends on x and z,
        // so neighbouring columns lap out of step.
        float lap = 0.14f + 0.08f * (float) Math.sin(t * 1.4 + s.x * 0.7 + s.z * 0.9);
        int white = FxRender.fade(LarpLight.shade(0xFFF4FAFF, 0.5f + 0.5f * s.light), 0.75f * edge);
        int clear = FxRender.fade(white, 0f);
        // Each strip is opaque-white on the shore edge and fades to clear toward the middle of the
        // column.
        if (s.shore[0]) FxRender.quad(c, pose, x1, fy, z1, white, x1, fy, z1 + lap, clear, x2, fy, z1 + lap, clear, x2, fy, z1, white);
        if (s.shore[1]) FxRender.quad(c, pose, x1, fy, z2 - lap, clear, x1, fy, z2, white, x2, fy, z2, white, x2, fy, z2 - lap, clear);
        if (s.shore[2]) FxRender.quad(c, pose, x1, fy, z1, white, x1, fy, z2, white, x1 + lap, fy, z2, clear, x1 + lap, fy, z1, clear);
        if (s.shore[3]) FxRender.quad(c, pose, x2 - lap, fy, z1, clear, x2 - lap, fy, z2, clear, x2, fy, z2, white, x2, fy, z1, white);
    }

    /** Three crossing travelling waves — cheap, and enough to read as a real surface. */
    private static float waveHeight(double x, double z, double t) {
        // The amplitudes 0.50, 0.35 and 0.15 sum to 1, so the height stays within ±0.07 before the
        // Waves setting scales it.
        return (float) (
                Math.sin(x * 1.3 + z * 0.5 + t * 1.2) * 0.50
                + Math.sin(x * -0.7 + z * 1.9 + t * 1.0) * 0.35
                + Math.sin(x * 3.7 - z * 2.9 + t * 2.3) * 0.15) * 0.07f;
    }

    /** Where the sun is, as a direction towards it. */
    private class_243 sunDirection() {
        // Time 0 gives angle 0, the sun on the +x horizon, and 6000 gives straight up. The fixed
        // 0.15 z component tilts the sun's path slightly.
        double day = Mc.dayTime() % 24000;
        double a = day / 24000.0 * Math.PI * 2;
        return new class_243(Math.cos(a), Math.sin(a), 0.15).method_1029();
    }
}
