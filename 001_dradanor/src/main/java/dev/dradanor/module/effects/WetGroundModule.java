/*
 * Each frame it takes the block tops within Radius from GroundTops and draws them in passes, all
 * in camera-relative coordinates. A dark soak quad goes on every top, then a water mesh on tops
 * that pass the noise threshold, then ripple rings in the puddles, then optional rain streaks
 * around the camera. An edge factor based on distance from the player fades every pass over the
 * last four blocks of the radius, and a night factor from LarpLight darkens the water tints and
 * removes the glints. Per-vertex water colour, alpha and glint come from noise depth, fresnel on
 * the wave slope and the reflected sun direction.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Rain-soaked ground: a dark wet sheen over the tops, standing water where noise crosses a
 * level, sun glints off the waves, drops landing in the puddles and optional rain streaks.
 * Waves are summed sines sampled on a subdivided grid per block.
 */
public class WetGroundModule extends FxModule {
    /**
     * Each top gets GRID*GRID water quads and (GRID+1)*(GRID+1) samples, so 16 quads and 25
     * samples.
     */
    private static final int GRID = 4; // quads per block side

    private final NumberSetting radius = add(new NumberSetting("Radius", "How far round you it's wet", 22.0, 6.0, 48.0, 1.0));
    private final NumberSetting wetness = add(new NumberSetting("Wetness", "How soaked the ground looks", 0.7, 0.1, 1.0, 0.05));
    private final NumberSetting puddles = add(new NumberSetting("Puddles", "How much of the ground is standing water (1 floods it all)", 0.45, 0.0, 1.0, 0.05));
    private final NumberSetting waves = add(new NumberSetting("Waves", "How choppy the water is", 1.0, 0.0, 3.0, 0.05));
    private final BoolSetting glints = add(new BoolSetting("Sun Glints", "The sun sparkling off the waves", true));
    private final BoolSetting ripples = add(new BoolSetting("Ripples", "Drops landing in the puddles", true));
    private final BoolSetting rain = add(new BoolSetting("Rain", "Streaks of rain falling round you", false));

    /**
     * Supplies the block tops round the player and is cleared when the module is disabled.
     */
    private final GroundTops ground = new GroundTops();

    public WetGroundModule() {
        super("Wet Ground", "The ground around you is soaked, with realistic puddles", Category.SKY);
    }

    @Override
    protected void onDisable() { ground.clear(); }

    @Override
    public void onRender3D(Render3DEvent event) {
        int r = radius.getInt();
        List<GroundTops.Top> tops = ground.around(r);
        if (tops.isEmpty()) return;

        class_243 cam = event.camera().field_63078;
        class_4587.class_4665 pose = event.matrices().method_23760();
        class_4588 quads = FxRender.quads(event, false, false);
        // Edge fading measures from the player, not the camera, so the wet area stays centred on
        // the player.
        double px = mc.field_1724.method_23317(), pz = mc.field_1724.method_23321();
        double t = time();

        // Water tints blend from their day to their night colours.
        float night = LarpLight.night();
        // Both tints move from their day colour toward their night colour as night rises from 0 to
        // 1.
        int sky = FxRender.mix(0xFFB9D6F4, 0xFF1A2238, night);
        int deep = FxRender.mix(0xFF16303A, 0xFF05080E, night);

        // Sun direction for the glints.
        class_243 sun = sunDirection();

        // Soaked ground: a dark film over every top, fading out towards the edge.
        float wet = wetness.getFloat();
        float cover = puddles.getFloat();
        for (GroundTops.Top top : tops) {
            float edge = edge(top, px, pz, r);
            if (edge <= 0f) continue;

            float x1 = (float) (top.x() - cam.field_1352), z1 = (float) (top.z() - cam.field_1350);
            float x2 = x1 + 1, z2 = z1 + 1;
            // The soak film sits 0.012 above the top and the water 0.02 above it, so each layer is
            // drawn over the one below.
            float y = (float) (top.y() + 0.012 - cam.field_1351);

            // Film alpha is 0.55 times Wetness times edge; the defaults at full edge give 0.385.
            int soak = FxRender.fade(0xFF06101C, 0.55f * wet * edge);
            FxRender.quad(quads, pose, x1, y, z1, soak, x1, y, z2, soak, x2, y, z2, soak, x2, y, z1, soak);
        }

        // Puddles: thresholded noise drawn as a water surface. Depth per grid vertex turns into
        // alpha at the rim, and full cover floods every top regardless of the noise.
        class_4588 light = FxRender.quads(event, true, false);
        // Allocated once and overwritten for each top, so no values carry over between tops.
        float[][] col = new float[GRID + 1][GRID + 1];
        float[][] wave = new float[GRID + 1][GRID + 1];
        for (GroundTops.Top top : tops) {
            float edge = edge(top, px, pz, r);
            if (edge <= 0f) continue;
            // Quick rejection on the noise at the block centre. The extra 0.2 of slack lets a top
            // whose centre is just dry still be sampled, in case its corners are wet; at Puddles
            // 0.45 the cut-off is 0.35.
            if (cover < 1f && Noise.fbm(top.x() + 0.5, top.z() + 0.5, 5) < 1f - cover - 0.2f) continue;

            float y = (float) (top.y() + 0.02 - cam.field_1351);

            // Sample depth and wave height on the subdivided grid; skip tops with no water at all.
            boolean any = false;
            for (int i = 0; i <= GRID; i++) for (int j = 0; j <= GRID; j++) {
                double wx = top.x() + i / (double) GRID, wz = top.z() + j / (double) GRID;
                // Depth is 0 at noise 1-cover and reaches 1 one sixth above it. At cover 0.45,
                // noise 0.6 gives (0.6-0.55)*6 = 0.3.
                float depth = cover >= 1f ? 1f : Math.max(0f, Math.min(1f, (Noise.fbm(wx, wz, 5) - (1f - cover)) * 6f));
                col[i][j] = depth * edge;
                any |= depth > 0f;
                // Wave height is filled in even for dry samples, because neighbouring wet vertices
                // read it for their slope.
                wave[i][j] = waveHeight(wx, wz, t) * waves.getFloat();
            }
            if (!any) continue;

            float step = 1f / GRID;
            for (int i = 0; i < GRID; i++) for (int j = 0; j < GRID; j++) {
                // Cells whose four corners are all dry are skipped.
                if (col[i][j] + col[i + 1][j] + col[i][j + 1] + col[i + 1][j + 1] <= 0.001f) continue;

                float ax = (float) (top.x() - cam.field_1352) + i * step;
                float az = (float) (top.z() - cam.field_1350) + j * step;

                // Per vertex: fresnel blends deep to sky colour, alpha follows depth, and the
                // reflected sun gives the glint.
                int[] c = new int[4];
                int[] g = new int[4];
                // Corner order matches the vertex order of the quad calls below, so c[k] and g[k]
                // land on the right vertices.
                int[][] corners = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (int k = 0; k < 4; k++) {
                    int ci = corners[k][0], cj = corners[k][1];
                    float vx = ax + (ci - i) * step, vz = az + (cj - j) * step;

                    // The normal comes from the wave slope across neighbouring grid points.
                    float sx = wave[Math.min(GRID, ci + 1)][cj] - wave[Math.max(0, ci - 1)][cj];
                    float sz = wave[ci][Math.min(GRID, cj + 1)] - wave[ci][Math.max(0, cj - 1)];
                    class_243 normal = new class_243(-sx * 1.6, 1, -sz * 1.6).method_1029();
                    // Coordinates are camera-relative, so the eye is at the origin and this vector
                    // points from the vertex back to it.
                    class_243 toEye = new class_243(-vx, -y, -vz).method_1029();
                    double cos = Math.max(0, normal.method_1026(toEye));
                    // Schlick's approximation with a base of 0.02: looking straight down gives
                    // 0.02, and a grazing view approaches 1.
                    float fresnel = (float) (0.02 + 0.98 * Math.pow(1 - cos, 5));

                    // The sky weight is fresnel*1.6 + 0.08, so about 0.11 straight down and full
                    // sky once fresnel reaches 0.575.
                    int color = FxRender.mix(deep, sky, Math.min(1f, fresnel * 1.6f + 0.08f));
                    color = LarpLight.shade(color, 0.6f + 0.4f * top.light());
                    // Alpha ranges from 0.62 to 0.95 with fresnel, scaled by that vertex's depth
                    // times edge.
                    float alpha = (0.62f + 0.33f * fresnel) * col[ci][cj];
                    c[k] = FxRender.fade(color, alpha);

                    float spec = 0f;
                    // Glints only appear while the sun vector points above the horizon.
                    if (glints.get() && sun.field_1351 > 0) {
                        // Reflects the view direction d = -toEye about the normal as d - 2(d·n)n,
                        // for comparison with the sun direction.
                        class_243 reflected = toEye.method_1021(-1).method_1020(normal.method_1021(2 * toEye.method_1021(-1).method_1026(normal)));
                        // The power of 28 keeps the highlight tight. It is scaled to nothing at
                        // full night and to nothing where the water is dry.
                        spec = (float) Math.pow(Math.max(0, reflected.method_1026(sun)), 28) * (1 - night) * col[ci][cj];
                    }

                    g[k] = FxRender.fade(0xFFFFF6E0, Math.min(1f, spec * 1.5f));
                }

                float x1 = ax, z1 = az, x2 = ax + step, z2 = az + step;
                FxRender.quad(quads, pose, x1, y, z1, c[0], x1, y, z2, c[1], x2, y, z2, c[2], x2, y, z1, c[3]);
                // ORing the colours and shifting by 24 leaves a non-zero alpha byte only if some
                // vertex has a glint; otherwise the extra quad is skipped.
                if (glints.get() && (g[0] | g[1] | g[2] | g[3]) >>> 24 != 0) {
                    FxRender.quad(light, pose, x1, y + 0.001f, z1, g[0], x1, y + 0.001f, z2, g[1], x2, y + 0.001f, z2, g[2], x2, y + 0.001f, z1, g[3]);
                }
            }

            if (ripples.get()) ripple(event, light, top, cam, y, t, edge);
        }

        if (rain.get()) rain(event, cam, t);
    }

    private void ripple(Render3DEvent event, class_4588 light, GroundTops.Top top, class_243 cam, float y, double t, float edge) {
        // The seed comes from the top's coordinates, so each top keeps the same drop timing and
        // spot from frame to frame.
        float seed = Noise.hash(top.x() * 5, top.z() * 11);
        double cycle = 1.2 + seed * 1.4;
        double phase = ((t + seed * 9) % cycle) / cycle;
        // Rings only show for the first part of each cycle.
        if (phase > 0.6) return;

        // The drop point is kept 0.2 away from the sides of the block, scaled by the hash values.
        float rx = top.x() + 0.2f + 0.6f * Noise.hash(top.z(), top.x() + 3);
        float rz = top.z() + 0.2f + 0.6f * Noise.hash(top.x() + 7, top.z());

        float cover = puddles.getFloat();
        // Drops need noise at least 0.08 past the water threshold, so rings fall inside a puddle
        // rather than on its rim.
        if (cover < 1f && Noise.fbm(rx, rz, 5) - (1f - cover) < 0.08f) return;

        // Maps the visible 60% of the cycle onto 0 to 1.
        float pr = (float) (phase / 0.6);
        event.matrices().method_22903();
        event.matrices().method_46416((float) (rx - cam.field_1352), y + 0.002f, (float) (rz - cam.field_1350));
        for (int ring = 0; ring < 2; ring++) {
            // The second ring trails the first by a quarter of that span.
            float p = pr - ring * 0.25f;
            if (p <= 0) continue;
            // Outer radius grows from 0.03 by 0.3 over p, with the inner edge at 85% of it.
            float outer = 0.03f + p * 0.3f;
            float alpha = (1 - p) * 0.3f * top.light() * edge;
            FxRender.ring(light, event.matrices().method_23760(), outer * 0.85f, outer, 0, 24, (u, in) -> FxRender.fade(0xFFE6F0FF, alpha));
        }
        event.matrices().method_22909();
    }

    private static float waveHeight(double x, double z, double t) {
        // Three sines with amplitudes summing to 1, scaled by 0.08, so the height stays within
        // ±0.08 before the Waves multiplier.
        return (float)
            (0.5 * Math.sin(x * 2.1 + z * 0.7 + t * 1.6)
                + 0.35 * Math.sin(x * -0.9 + z * 2.6 + t * 1.3)
                + 0.15 * Math.sin(x * 4.3 - z * 3.1 + t * 2.7))
            * 0.08f;
    }

    private class_243 sunDirection() {
        if (mc.field_1687 == null) return new class_243(0, 1, 0);
        // The fraction of the day drives the sun round a full circle. At 0.25 the angle is π/2 and
        // the sun is overhead, tilted slightly by the 0.15 z component.
        double day = (Mc.dayTime() % 24000) / 24000.0;
        double angle = day * Math.PI * 2;
        return new class_243(Math.cos(angle), Math.sin(angle), 0.15).method_1029();
    }

    private static float edge(GroundTops.Top top, double px, double pz, int r) {
        // Horizontal distance from the block's centre to the player.
        double dist = Math.sqrt((top.x() + 0.5 - px) * (top.x() + 0.5 - px) + (top.z() + 0.5 - pz) * (top.z() + 0.5 - pz));

        // 1 up to four blocks inside the radius, then linear to 0 at the radius; at r 22, a
        // distance of 20 gives 0.5.
        return (float) Math.max(0, Math.min(1, (r - dist) / 4));
    }

    private void rain(Render3DEvent event, class_243 cam, double t) {
        class_4588 lines = FxRender.quads(event, false, false);
        class_4587.class_4665 pose = event.matrices().method_23760();

        // The whole fall is tinted by the light just above the camera.
        float light = LarpLight.at(cam.field_1352, cam.field_1351 + 2, cam.field_1350);
        // A single colour for every streak, shaded by one light sample at the camera.
        int color = FxRender.fade(LarpLight.shade(0xFFB8CCE6, light), 0.35f);

        // The 300 streak positions come from hashes of the index, so the pattern is fixed and only
        // moves through time and the wrapping.
        for (int i = 0; i < 300; i++) {
            float hx = Noise.hash(i, 21), hz = Noise.hash(i, 22), hy = Noise.hash(i, 23);
            // Hashed absolute positions are wrapped into a 22-block span centred on the camera.
            // Streaks keep their place in the world as the camera moves and reappear on the far
            // side.
            double fx = wrap(hx * 22 - cam.field_1352, 22);
            double fz = wrap(hz * 22 - cam.field_1350, 22);
            // Streaks fall 11 blocks per second within a 14-block-tall span that is shifted 3
            // down, from about 10 below to 4 above the camera.
            double fy = wrap(hy * 14 - t * 11 - cam.field_1351, 14) - 3;
            float x = (float) fx, y = (float) fy, z = (float) fz;

            float w = 0.008f;

            // Two crossed quads, 0.016 wide and 0.5 tall, opaque at the bottom and transparent at
            // the top, so the streak reads from any horizontal angle.
            FxRender.quad(lines, pose, x - w, y, z, color, x + w, y, z, color, x + w, y + 0.5f, z, FxRender.fade(color, 0f), x - w, y + 0.5f, z, FxRender.fade(color, 0f));
            FxRender.quad(lines, pose, x, y, z - w, color, x, y, z + w, color, x, y + 0.5f, z + w, FxRender.fade(color, 0f), x, y + 0.5f, z - w, FxRender.fade(color, 0f));
        }
    }

    private static double wrap(double v, double size) {
        // Wraps into [-size/2, size/2); for example, v 15 and size 22 give 15 - 1*22 = -7.
        return v - Math.floor(v / size + 0.5) * size;
    }
}
