package dev.dradanor.module.themes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.effects.GroundTops;
import dev.dradanor.module.effects.Noise;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.util.FxRender;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Scatter that lies on the ground tops around the player, or drifts on the
 * water in water mode.
 * <p>
 * Everything is computed once, in world space, relative to a fixed anchor, and
 * only rebuilt when the ground or the amount changes. The per-frame work is
 * just an offset per axis for each vertex.
 */
public final class GroundLitter {

    private final GroundTops ground;
    private final boolean drift;
    private final Identifier texture;
    private final int[] colours;
    private final int radius;
    private final float open, underTrees, size, sizeRange;

    private int builtVersion = -1;
    private float builtAmount = -1;
    private int anchorX, anchorZ;

    private int vertices;
    private float[] positions = new float[0];
    private float[] uvs = new float[0];
    private int[] vertexColours = new int[0];
    private float[] phases = new float[0];

    public GroundLitter(Identifier texture, int[] colours, int radius,
                        float open, float underTrees, float size, float sizeRange) {
        this(GroundTops.Mode.THROUGH_LEAVES, texture, colours, radius, open, underTrees, size, sizeRange);
    }

    public GroundLitter(GroundTops.Mode litterMode, Identifier texture, int[] colours, int radius,
                        float open, float underTrees, float size, float sizeRange) {
        this.ground = new GroundTops(litterMode);
        this.drift = litterMode == GroundTops.Mode.WATER;
        this.texture = texture;
        this.colours = colours;
        this.radius = radius;
        this.open = open;
        this.underTrees = underTrees;
        this.size = size;
        this.sizeRange = sizeRange;
    }

    public void clear() {
        ground.clear();
        vertices = 0;
    }

    public void render(Render3DEvent event, float amount) {
        List<GroundTops.Top> tops = ground.around(radius);
        // With no tops nothing is drawn, even if an older build is still held.
        if (tops.isEmpty()) return;
        // Only a new ground version or a changed amount rebuilds. The player walking about does
        // not.
        if (ground.version() != builtVersion || amount != builtAmount) build(tops, amount);
        if (vertices == 0) return;

        Vec3 cam = event.camera().pos;
        PoseStack.Pose pose = event.matrices().last();
        VertexConsumer consumer = FxRender.textured(event, texture, false, false);
        // Positions are stored relative to the anchor block so the floats stay small. y is stored
        // as world height, so its offset is just -cam.y.
        float dx = (float) (anchorX - cam.x);
        float dy = (float) -cam.y;
        float dz = (float) (anchorZ - cam.z);
        float[] p = positions;
        float[] t = uvs;
        int[] c = vertexColours;

        if (!drift) {
            for (int v = 0; v < vertices; v++)
                FxRender.textured(consumer, pose, p[v * 3] + dx, p[v * 3 + 1] + dy, p[v * 3 + 2] + dz,
                        t[v * 2], t[v * 2 + 1], c[v]);
            return;
        }

        // Petals on the water ride the swell. Each quad gets its own drift and
        // bob from its phase, and all of it is cheap trig — the build did the
        // expensive part once.
        double time = System.nanoTime() / 1.0e9;
        // Vertices come in fours, one quad per phase. Horizontal drift reaches 0.22 blocks, while
        // the bob is only 0.006.
        for (int v = 0; v < vertices; v += 4) {
            float phase = phases[v / 4];
            float ox = (float) Math.sin(time * 0.23 + phase) * 0.22f;
            float oz = (float) Math.cos(time * 0.19 + phase * 1.7) * 0.22f;
            float oy = (float) Math.sin(time * 1.3 + phase * 3.0f) * 0.006f;
            for (int k = v; k < v + 4; k++)
                FxRender.textured(consumer, pose, p[k * 3] + dx + ox, p[k * 3 + 1] + dy + oy, p[k * 3 + 2] + dz + oz,
                        t[k * 2], t[k * 2 + 1], c[k]);
        }
    }

    private void build(List<GroundTops.Top> tops, float amount) {
        Minecraft mc = Minecraft.getInstance();
        builtVersion = ground.version();
        builtAmount = amount;
        anchorX = mc.player.getBlockX();
        anchorZ = mc.player.getBlockZ();
        double px = mc.player.getX(), pz = mc.player.getZ();

        // Capacity is counted in vertices, guessing two quads per top. It grows below if that is
        // too few.
        int capacity = Math.max(64, tops.size() * 8);
        float[] pos = new float[capacity * 3];
        float[] uv = new float[capacity * 2];
        int[] col = new int[capacity];
        int n = 0;

        for (GroundTops.Top top : tops) {
            double ex = top.x() + 0.5 - px, ez = top.z() + 0.5 - pz;
            // Litter fades over the outer four blocks. With radius 24, a top 22 blocks out gets
            // edge 0.5, and one 24 or more out is skipped.
            float edge = (float) Math.min(1.0, (radius - Math.sqrt(ex * ex + ez * ez)) / 4.0);
            if (edge <= 0) continue;

            // Litter gathers in drifts, not evenly — a slow field decides how
            // thick it is here.
            float gather = Noise.fbm(top.x() + 0.5, top.z() + 0.5, 3.5);
            float density = (top.underLeaves() ? underTrees : open) * (0.35f + gather * 1.3f) * amount;
            // The fraction is kept as a chance: density 2.3 gives 2 quads, or 3 where the hash
            // falls under 0.3. Any top gets at most 14.
            int count = (int) density;
            if (Noise.hash(top.x() * 5 + 17, top.z() * 3 - 9) < density - count) count++;
            count = Math.min(count, 14);
            if (count <= 0) continue;

            if (n + count * 4 > col.length) {
                // Growing to at least double keeps a run of busy tops from copying the arrays on
                // every one.
                int grown = Math.max(col.length * 2, n + count * 4);
                pos = Arrays.copyOf(pos, grown * 3);
                uv = Arrays.copyOf(uv, grown * 2);
                col = Arrays.copyOf(col, grown);
            }

            float bx = top.x() - anchorX, bz = top.z() - anchorZ;
            for (int k = 0; k < count; k++) {
                // Every bit of variation comes from the block position, never
                // a frame — nothing moves once it has landed.
                float ox = Noise.hash(top.x() * 31 + k * 7, top.z() * 17 - k * 13);
                float oz = Noise.hash(top.x() * 13 - k * 11, top.z() * 29 + k * 5);
                float r = Noise.hash(top.x() * 7 + k * 23, top.z() * 11 + k * 3);
                // Pulled toward the middle of the block so the face sits on
                // the top instead of hanging off the end of it.
                float x = bx + 0.08f + ox * 0.84f;
                float z = bz + 0.08f + oz * 0.84f;
                // Each later quad sits 0.0015 higher, so overlapping petals on one top don't
                // flicker against each other.
                float y = top.y() + 0.004f + k * 0.0015f;
                float s = size + r * sizeRange;
                double spin = ox * 40.0f + oz * 13.0f;
                // The quad side is 2s. Size 0.075 with range 0.05 gives petals 0.15 to 0.25 blocks
                // across.
                float cx = (float) Math.cos(spin) * s, cz = (float) Math.sin(spin) * s;
                // The modulo keeps the index in range should r reach 1.
                int shade = FxRender.fade(LarpLight.shade(colours[(int) (r * colours.length) % colours.length],
                        top.light()), edge);

                float[][] cs = {{x - cx + cz, z - cz - cx, 0, 1},
                        {x - cx - cz, z - cz + cx, 0, 0},
                        {x + cx - cz, z + cz + cx, 1, 0},
                        {x + cx + cz, z + cz - cx, 1, 1}};
                for (float[] corner : cs) {
                    pos[n * 3] = corner[0];
                    pos[n * 3 + 1] = y;
                    pos[n * 3 + 2] = corner[1];
                    uv[n * 2] = corner[2];
                    uv[n * 2 + 1] = corner[3];
                    col[n] = shade;
                    n++;
                }
            }
        }

        positions = pos;
        uvs = uv;
        vertexColours = col;
        vertices = n;

        // One phase per quad so the petals do not all bob as one.
        phases = new float[n / 4 + 1];
        // Phases are seeded from the quad index and anchorX, so each rebuild reshuffles which quad
        // bobs how.
        for (int i = 0; i < phases.length; i++)
            phases[i] = Noise.hash(i * 7 + 3, i * 13 + anchorX) * 40.0f;
    }
}
