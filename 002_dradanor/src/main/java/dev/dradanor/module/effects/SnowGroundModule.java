/*
 * Lays snow on nearby ground tops each frame and can add glints and falling flakes. In the BLOCKS
 * look, tops from GroundTops go to SnowLayers as layered snow. In the DRIFTS look, the module
 * builds its own quad mesh and draws it. The mesh is rebuilt only when the ground version or a
 * settings key changes. Its vertices are stored relative to an anchor block and shifted by the
 * camera each frame. recolour rewrites vertex colours only when a day-time or night bucket
 * changes, using slope, hollow, light and fade arrays kept from the last build.
 */
package dev.dradanor.module.effects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class SnowGroundModule extends FxModule {

    public enum Look { BLOCKS, DRIFTS }

    private final EnumSetting<Look> look = add(new EnumSetting<>("Look", "Blocks: Minecraft snow layers on top of every block. Drifts: soft rolling drifts", Look.BLOCKS));
    private final NumberSetting layers = (NumberSetting) add(new NumberSetting("Layers", "How many snow layers deep (8 is a full block)", 1, 1, 8, 1)).visibleWhen(() -> look.get() == Look.BLOCKS);
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far round you it snows", 48, 6, 128, 1));
    private final NumberSetting depth = (NumberSetting) add(new NumberSetting("Depth", "How deep the snow lies", 0.10, 0.02, 0.40, 0.01)).visibleWhen(this::drifting);
    private final NumberSetting drifts = (NumberSetting) add(new NumberSetting("Drifts", "How much the depth rolls", 1.3, 0.0, 2.0, 0.05)).visibleWhen(this::drifting);
    private final NumberSetting cover = (NumberSetting) add(new NumberSetting("Cover", "How completely it covers the ground", 1.0, 0.3, 1.0, 0.05)).visibleWhen(this::drifting);
    private final BoolSetting glints = (BoolSetting) add(new BoolSetting("Glints", "Ice crystals catching the light", true)).visibleWhen(this::drifting);
    private final BoolSetting falling = add(new BoolSetting("Snowfall", "Flakes falling round you", true));

    private final GroundTops ground = new GroundTops(true);

    public SnowGroundModule() {
        super("Snow Ground", "Snow lies on the ground around you, as Minecraft snow layers or drifts", Category.SKY);
    }

    private boolean drifting() {
        return look.get() == Look.DRIFTS;
    }

    private final SnowLayers blocks = new SnowLayers();

    @Override
    protected void onDisable() {
        // Setting vertices to 0 stops the draw loop from emitting the old mesh even though its
        // arrays stay allocated.
        blocks.clear();
        ground.clear();
        vertices = 0;
        glintSpots = new float[0];
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        int r = radius.getInt();
        List<GroundTops.Top> tops = ground.around(r);
        if (tops.isEmpty()) return;
        Vec3 cam = event.camera().pos;

        if (!drifting()) {
            blocks.render(event, tops, ground.version(), layers.getInt());
            if (falling.get()) snowfall(event, cam);
            return;
        }

        // the drift field only rebuilds when the ground or a setting actually changes
        String settings = r + ";" + depth.get() + ";" + drifts.get() + ";" + cover.get();
        if (ground.version() != builtVersion || !settings.equals(builtSettings)) build(tops, r, settings);
        // Runs every frame but returns at once unless the sun or night bucket has moved.
        recolour();

        PoseStack.Pose pose = event.matrices().last();
        VertexConsumer quads = FxRender.quads(event, false, false);
        // Mesh X/Z are relative to the anchor block and Y is absolute, so these offsets make them
        // camera-relative; anchor X 100 with camera X 100.4 gives ox -0.6.
        float ox = (float) (anchorX - cam.x);
        float oz = (float) (anchorZ - cam.z);
        float oy = (float) -cam.y;
        float[] p = positions;
        int[] c = colours;
        // v counts vertices and i steps through their xyz triples in positions.
        for (int v = 0, i = 0; v < vertices; v++, i += 3) {
            FxRender.vertex(quads, pose, p[i] + ox, p[i + 1] + oy, p[i + 2] + oz, c[v]);
        }

        if (glints.get()) glints(event, cam);
        if (falling.get()) snowfall(event, cam);
    }

    // drifts: a grid of quads on each ground top (finer near the player), with side quads
    // down to the block top where a neighbour lies lower
    private static final int GRID = 3;
    /**
     * Tops closer than this get a GRID×GRID (3×3) subdivision, and farther tops get one quad;
     * glints are placed only within twice this distance.
     */
    private static final float FINE_RADIUS = 14;

    private int builtVersion = -1;
    private String builtSettings = "";
    private int anchorX, anchorZ;
    private int vertices;
    private float[] positions = new float[0];
    private int[] colours = new int[0];
    private float[] lambertX = new float[0], lambertY = new float[0], lambertZ = new float[0];
    private float[] hollow = new float[0];
    private float[] light = new float[0];
    private float[] fade = new float[0];
    // five floats per glint: x, y, z, hash, light
    private float[] glintSpots = new float[0];
    /**
     * MIN_VALUE never matches a real bucket, so the next recolour always runs.
     */
    private int lastSunBucket = Integer.MIN_VALUE;

    /**
     * Walks every top once, emitting surface quads, side quads and glint spots into growable
     * arrays, then swaps them in as the current mesh. Colours are left blank for recolour to fill.
     */
    private void build(List<GroundTops.Top> tops, int r, String settings) {
        builtVersion = ground.version();
        builtSettings = settings;
        lastSunBucket = Integer.MIN_VALUE; // the vertices are new: recolour them
        anchorX = mc.player.getBlockX();
        anchorZ = mc.player.getBlockZ();
        double px = mc.player.getX();
        double pz = mc.player.getZ();
        Builder out = new Builder(tops.size() * 24);
        List<Float> spots = new ArrayList<>();

        float[][] h = new float[GRID + 1][GRID + 1];
        float[][] nx = new float[GRID + 1][GRID + 1];
        float[][] nz = new float[GRID + 1][GRID + 1];
        float[][] hol = new float[GRID + 1][GRID + 1];
        for (GroundTops.Top top : tops) {
            // Below full cover, a top is dropped where its fbm noise exceeds the Cover value; at 1
            // the noise is not consulted.
            if (cover.getFloat() < 1 && Noise.fbm(top.x() + 0.5, top.z() + 0.5, 4) > cover.getFloat()) continue;
            double dist = Math.sqrt((top.x() + 0.5 - px) * (top.x() + 0.5 - px) + (top.z() + 0.5 - pz) * (top.z() + 0.5 - pz));
            // Snow fades over the last max(4, r/6) blocks of the radius: with r 48 the width is 8,
            // so a top 44 blocks away gets edge 0.5.
            float edge = (float) Math.max(0, Math.min(1, (r - dist) / Math.max(4, r / 6.0)));
            if (edge <= 0) continue;
            int grid = dist < FINE_RADIUS ? GRID : 1;
            float step = 1.0F / grid;
            float under = top.underLeaves() ? 0.4F : 1;
            float[] n = top.neighbours();
            // A drop means that neighbour is lower than this top. The negated form also treats a
            // NaN neighbour height as a drop.
            boolean dropN = !(n[0] >= top.y() - 0.01F);
            boolean dropS = !(n[1] >= top.y() - 0.01F);
            boolean dropW = !(n[2] >= top.y() - 0.01F);
            boolean dropE = !(n[3] >= top.y() - 0.01F);

            for (int i = 0; i <= grid; i++) for (int j = 0; j <= grid; j++) {
                double wx = top.x() + i * step;
                double wz = top.z() + j * step;
                float d = height(wx, wz);
                float slump = 1;
                // Vertices on a dropping rim sink to 30% depth so the snow rounds over the edge;
                // && binds tighter than ||, so each side pairs with its own index test.
                if (dropW && i == 0 || dropE && i == grid || dropN && j == 0 || dropS && j == grid) slump = 0.3F;
                h[i][j] = d * slump * under;
                // Slope comes from a central difference over 0.3 blocks, scaled by -22; recolour
                // treats it as the x/z of a normal whose y is 1.
                nx[i][j] = (height(wx + 0.15, wz) - height(wx - 0.15, wz)) * -22;
                nz[i][j] = (height(wx, wz + 0.15) - height(wx, wz - 0.15)) * -22;
                // Hollows tint shallow spots: d is at least 0.25·depth, so this ranges from 0 to
                // 0.125, and d = 0.3·depth gives 0.1.
                hol[i][j] = Math.max(0, 0.5F - d / depth.getFloat()) * 0.5F;
            }
            float bx = top.x() - anchorX;
            float bz = top.z() - anchorZ;
            float base = top.y();
            for (int i = 0; i < grid; i++) for (int j = 0; j < grid; j++) {
                float x1 = bx + i * step, z1 = bz + j * step, x2 = x1 + step, z2 = z1 + step;
                // Corners are emitted (i,j), (i,j+1), (i+1,j+1), (i+1,j), so each quad is wound
                // consistently.
                out.add(x1, base + h[i][j], z1, nx[i][j], nz[i][j], hol[i][j], top.light(), edge, false);
                out.add(x1, base + h[i][j + 1], z2, nx[i][j + 1], nz[i][j + 1], hol[i][j + 1], top.light(), edge, false);
                out.add(x2, base + h[i + 1][j + 1], z2, nx[i + 1][j + 1], nz[i + 1][j + 1], hol[i + 1][j + 1], top.light(), edge, false);
                out.add(x2, base + h[i + 1][j], z1, nx[i + 1][j], nz[i + 1][j], hol[i + 1][j], top.light(), edge, false);
            }
            // side quads from the snow surface down to the block top where a neighbour is lower
            for (int k = 0; k < grid; k++) {
                float a = bx + k * step, b = a + step, za = bz + k * step, zb = za + step;
                // Each side strip runs from the rim heights down to the block top at base. It uses
                // the rim row of h, which is already slumped.
                if (dropN) side(out, a, base + h[k][0], bz, b, base + h[k + 1][0], bz, base, nx[k][0], nz[k][0], top.light(), edge);
                if (dropS) side(out, b, base + h[k + 1][grid], bz + 1, a, base + h[k][grid], bz + 1, base, nx[k][grid], nz[k][grid], top.light(), edge);
                if (dropW) side(out, bx, base + h[0][k + 1], zb, bx, base + h[0][k], za, base, nx[0][k], nz[0][k], top.light(), edge);
                if (dropE) side(out, bx + 1, base + h[grid][k], za, bx + 1, base + h[grid][k + 1], zb, base, nx[grid][k], nz[grid][k], top.light(), edge);
            }

            // At most two glint candidates per top; a candidate is kept only when its hash is at
            // most 0.22, so the choice is fixed per block.
            for (int g = 0; g < 2 && dist < FINE_RADIUS * 2; g++) {
                float hsh = Noise.hash(top.x() * 3 + g * 101, top.z() * 7);
                if (hsh > 0.22F) continue;
                float gx = top.x() + 0.1F + 0.8F * Noise.hash(top.z() + g, top.x());
                float gz = top.z() + 0.1F + 0.8F * Noise.hash(top.x() + 9, top.z() + g);
                spots.add(gx);
                // Glints sit 0.01 above height() at their spot, which leaves out the rim slump and
                // leaf scaling.
                spots.add(top.y() + height(gx, gz) + 0.01F);
                spots.add(gz);
                spots.add(hsh);
                spots.add(top.light());
            }
        }

        vertices = out.count;
        positions = out.positions;
        lambertX = out.nx;
        lambertZ = out.nz;
        hollow = out.hollow;
        light = out.light;
        fade = out.fade;
        lambertY = out.darker; // reused as the side-quad marker
        colours = new int[vertices];
        glintSpots = new float[spots.size()];
        for (int i = 0; i < glintSpots.length; i++) glintSpots[i] = spots.get(i);
    }

    /**
     * Emits base, top, top, base at the two ends, with zero hollow, and marks all four vertices as
     * side vertices.
     */
    private static void side(Builder out, float x1, float y1, float z1, float x2, float y2, float z2, float base,
                             float nx, float nz, float light, float edge) {
        out.add(x1, base, z1, nx, nz, 0, light, edge, true);
        out.add(x1, y1, z1, nx, nz, 0, light, edge, true);
        out.add(x2, y2, z2, nx, nz, 0, light, edge, true);
        out.add(x2, base, z2, nx, nz, 0, light, edge, true);
    }

    /**
     * Holds one vertex per index across parallel arrays, with three positions per vertex. Capacity
     * starts at 64 or more and doubles when full.
     */
    private static final class Builder {
        float[] positions, nx, nz, hollow, light, fade, darker;
        int count;

        Builder(int capacity) {
            capacity = Math.max(64, capacity);
            positions = new float[capacity * 3];
            nx = new float[capacity];
            nz = new float[capacity];
            hollow = new float[capacity];
            light = new float[capacity];
            fade = new float[capacity];
            darker = new float[capacity];
        }

        void add(float x, float y, float z, float normalX, float normalZ, float hol, float lit, float edge, boolean side) {
            // Doubling from a capacity of 64 or more keeps growth amortised; all arrays are
            // resized together so the indices stay aligned.
            if (count == nx.length) {
                int size = count * 2;
                positions = Arrays.copyOf(positions, size * 3);
                nx = Arrays.copyOf(nx, size);
                nz = Arrays.copyOf(nz, size);
                hollow = Arrays.copyOf(hollow, size);
                light = Arrays.copyOf(light, size);
                fade = Arrays.copyOf(fade, size);
                darker = Arrays.copyOf(darker, size);
            }
            positions[count * 3] = x;
            positions[count * 3 + 1] = y;
            positions[count * 3 + 2] = z;
            nx[count] = normalX;
            nz[count] = normalZ;
            hollow[count] = hol;
            light[count] = lit;
            fade[count] = edge;
            darker[count] = side ? 1 : 0;
            count++;
        }
    }

    /**
     * Example: depth 0.10 and Drifts 1.3 with roll 0.8 give 1 + 0.3·1.6·1.3 = 1.624, so 0.1624.
     * Roll 0.1 gives 0.168, which is clamped to 0.25, so 0.025.
     */
    private float height(double x, double z) {
        float roll = Noise.fbm(x, z, 2.6);
        return depth.getFloat() * Math.max(0.25F, 1 + (roll - 0.5F) * 1.6F * drifts.getFloat());
    }

    private void recolour() {
        // Changes every 100 units of Mc.dayTime() or when night crosses a quarter step (0 to 3),
        // which limits how often the full colour pass runs.
        int bucket = (int) (Mc.dayTime() / 100) * 4 + (int) (LarpLight.night() * 3.99F);
        if (bucket == lastSunBucket) return;
        lastSunBucket = bucket;
        Vec3 sun = sunDirection();
        float night = LarpLight.night();
        for (int v = 0; v < vertices; v++) {
            // The normal is (nx, 1, nz), so Lambert shading is its dot product with the sun over
            // its length, clamped at 0.
            double len = Math.sqrt(lambertX[v] * lambertX[v] + 1 + lambertZ[v] * lambertZ[v]);
            float lambert = (float) Math.max(0, (lambertX[v] * sun.x + sun.y + lambertZ[v] * sun.z) / len);
            float lit = 0.3F + 0.7F * lambert * (1 - night);
            int tone = FxRender.mix(0xFFB4C6DE, 0xFFFBFDFF, lit);
            tone = FxRender.mix(tone, 0xFF9DB4D4, hollow[v]);
            // Side faces are pulled 25% toward a darker blue in RGB only, and tone's alpha is
            // kept.
            if (lambertY[v] > 0) tone = FxRender.mix(tone, 0xFF8EA4C2, 0.25F) & 0xFFFFFF | tone & 0xFF000000;
            colours[v] = FxRender.fade(LarpLight.shade(tone, light[v]), fade[v]);
        }
    }

    /**
     * A glint shows only while its sine is above 0.85, with alpha ramping from 0 to 1 across 0.85
     * to 1. Camera X/Z are in the phase, so glints shift as the player moves.
     */
    private void glints(Render3DEvent event, Vec3 cam) {
        VertexConsumer glow = FxRender.textured(event, FxRender.GLOW, true, false);
        double t = time();
        float day = 1 - LarpLight.night() * 0.7F;
        float[] s = glintSpots;
        for (int i = 0; i < s.length; i += 5) {
            float hsh = s[i + 3];
            float twinkle = (float) Math.max(0, Math.sin(t * (1.2 + hsh * 5.0F) + hsh * 40.0F + cam.x * 0.7 + cam.z * 0.5));
            if (twinkle < 0.85F) continue;
            FxRender.billboard(event, glow, (float) (s[i] - cam.x), (float) (s[i + 1] - cam.y), (float) (s[i + 2] - cam.z),
                    0.035F, 0, FxRender.fade(-1, (twinkle - 0.85F) / 0.15F * s[i + 4] * day));
        }
    }

    // flakes are a function of (time, seed): stable and smooth, no stored positions
    private void snowfall(Render3DEvent event, Vec3 cam) {
        VertexConsumer glow = FxRender.textured(event, FxRender.GLOW, false, false);
        double t = time();
        // Light is sampled once near the camera and shared by all flakes.
        float light = LarpLight.at(cam.x, cam.y + 2, cam.z);
        // Each of the 320 flakes hashes its index, so it follows the same path every frame. X and
        // Z land within ±13 of the camera, and Y lands from 14 below to 4 above.
        for (int i = 0; i < 320; i++) {
            float hx = Noise.hash(i, 1), hz = Noise.hash(i, 2), hy = Noise.hash(i, 3);
            double speed = 0.6 + hy * 0.5;
            // wrap every axis independently around the camera
            double fx = wrap(hx * 26 + Math.sin(t * 0.9 + i) * 0.35 + t * 0.25 - cam.x, 26);
            double fz = wrap(hz * 26 + Math.cos(t * 0.7 + i * 1.3) * 0.35 - cam.z, 26);
            double fy = wrap(hy * 18 - t * speed - cam.y, 18) - 5;
            float size = 0.025F + hx * 0.025F;
            FxRender.billboard(event, glow, (float) fx, (float) fy, (float) fz, size, 0,
                    FxRender.fade(LarpLight.shade(-1, light), 0.9F));
        }
    }

    /**
     * The sun angle goes once round the circle per 24000 of day time. A sun below the horizon is
     * mirrored upward, flipping x and z too, so shading never comes from beneath.
     */
    private Vec3 sunDirection() {
        if (mc.level == null) return new Vec3(0, 1, 0);
        double angle = Mc.dayTime() % 24000 / 24000.0 * Math.PI * 2;
        Vec3 sun = new Vec3(Math.cos(angle), Math.sin(angle), 0.25);
        return (sun.y < 0 ? sun.scale(-1) : sun).normalize();
    }

    /**
     * Wraps v into [-size/2, size/2): v 20 with size 26 gives floor(1.27) = 1, so -6.
     */
    private static double wrap(double v, double size) {
        return v - Math.floor(v / size + 0.5) * size;
    }

    /**
     * Gives package code access to Noise.hash through this class.
     */
    static float hash(int x, int z) {
        return Noise.hash(x, z);
    }
}
