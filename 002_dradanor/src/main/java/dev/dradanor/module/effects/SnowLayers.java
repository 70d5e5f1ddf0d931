package dev.dradanor.module.effects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.util.FxRender;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

// Snow drawn over the existing terrain: one quad on top of each flat block and,
// where the height changes, one quad on each side spanning down to the neighbour's
// snow line. Rebuilt when the ground version or the layer count changes.
final class SnowLayers {

    private static final Identifier SNOW = Identifier.withDefaultNamespace("textures/block/snow.png");

    // Vertices are stored relative to an anchor block near the player, so block
    // coordinates stay small and float precision is ample.
    private int builtVersion = -1;
    private int builtLayers = -1;
    private int anchorX, anchorZ;
    private int vertices;
    private float[] data = new float[0];
    private int[] colours = new int[0];

    /**
     * Resetting builtVersion makes the next render rebuild for any version but -1. Zero vertices
     * means nothing is drawn until then.
     */
    void clear() {
        builtVersion = -1;
        vertices = 0;
    }

    void render(Render3DEvent event, List<GroundTops.Top> tops, int version, int layers) {
        // Building only on a new ground version or layer count keeps each frame to replaying
        // stored vertices. The anchor is fixed at build time, so the player moving does not
        // rebuild.
        if (version != builtVersion || layers != builtLayers) build(tops, version, layers);
        if (vertices == 0) return;

        Vec3 cam = event.camera().pos;
        PoseStack.Pose pose = event.matrices().last();
        VertexConsumer out = FxRender.solid(event, SNOW);
        // Only x and z are anchor-relative; y is stored as an absolute height, so only the
        // camera's y is subtracted.
        float ox = (float) (anchorX - cam.x);
        float oy = (float) -cam.y;
        float oz = (float) (anchorZ - cam.z);

        float[] d = data;
        // Each vertex takes five floats in data (x, y, z, u, v) and one entry in colours.
        for (int v = 0, i = 0; v < vertices; v++, i += 5)
            FxRender.textured(out, pose, d[i] + ox, d[i + 1] + oy, d[i + 2] + oz, d[i + 3], d[i + 4], colours[v]);
    }

    private void build(List<GroundTops.Top> tops, int version, int layers) {
        Minecraft mc = Minecraft.getInstance();
        builtVersion = version;
        builtLayers = layers;
        anchorX = mc.player.getBlockX();
        anchorZ = mc.player.getBlockZ();
        // One layer is an eighth of a block: 3 layers give h = 0.375.
        float h = layers / 8f;

        // Eight vertices per top covers a top face plus one side. Extra sides grow the arrays by
        // doubling.
        Builder b = new Builder(tops.size() * 8);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (GroundTops.Top top : tops) {
            if (!holdsSnow(mc, pos, top)) continue;

            float x = top.x() - anchorX, z = top.z() - anchorZ;
            float y = top.y(), t = y + h;
            // The sides get a darker base colour than the top before light is applied, so height
            // steps stay visible.
            int up = LarpLight.shade(0xFFFFFFFF, top.light());
            int ns = LarpLight.shade(0xFFCCCCCC, top.light());
            int ew = LarpLight.shade(0xFF999999, top.light());

            b.quad(x, t, z,  0, 0,  x, t, z + 1,  0, 1,  x + 1, t, z + 1,  1, 1,  x + 1, t, z,  1, 0, up);

            float[] n = top.neighbours();
            // Sides take their texture from the bottom edge up by h. With h = 0.375, v runs from 1
            // to 0.625.
            float vLow = 1f, vHigh = 1f - h;
            float bn = below(n[0], y, h), bs = below(n[1], y, h);
            float bw = below(n[2], y, h), be = below(n[3], y, h);
            // A side is emitted only where its bottom edge is below the snow top. A neighbour
            // level with or above that line leaves no face.
            if (bn < t) b.quad(x, bn, z,  0, vLow,  x, t, z,  0, vHigh,  x + 1, t, z,  1, vHigh,  x + 1, bn, z,  1, vLow,  ns);
            if (bs < t) b.quad(x + 1, bs, z + 1,  1, vLow,  x + 1, t, z + 1,  1, vHigh,  x, t, z + 1,  0, vHigh,  x, bs, z + 1,  0, vLow,  ns);
            if (bw < t) b.quad(x, bw, z + 1,  1, vLow,  x, t, z + 1,  1, vHigh,  x, t, z,  0, vHigh,  x, bw, z,  0, vLow,  ew);
            if (be < t) b.quad(x + 1, be, z,  1, vLow,  x + 1, t, z,  1, vHigh,  x + 1, t, z + 1,  0, vHigh,  x + 1, be, z + 1,  0, vLow,  ew);
        }

        vertices = b.count;
        data = b.data;
        colours = b.colours;
    }

    // Bottom edge of a side face: the neighbour's snow line, kept between this
    // block's top and its own snow line; no neighbour means the side goes down to the top.
    private static float below(float neighbour, float y, float h) {
        if (Float.isNaN(neighbour)) return y;
        // With y = 64 and h = 0.25, a neighbour top of 63 gives 64 and a full side. A neighbour at
        // 64.1 gives 64.25, which hides the side.
        return Math.max(y, Math.min(y + h, neighbour + h));
    }

    // Snow lies only on a block whose collision box covers the full width, is no
    // taller than one block, and which is not ice or packed ice.
    private static boolean holdsSnow(Minecraft mc, BlockPos.MutableBlockPos pos, GroundTops.Top top) {
        // The top's y is the block's upper surface. Stepping down 0.001 before flooring picks the
        // block itself (64.0 gives 63), not the air above it.
        pos.set(top.x(), (int) Math.floor(top.y() - 0.001), top.z());
        BlockState state = mc.level.getBlockState(pos);
        VoxelShape shape = state.getCollisionShape(mc.level, pos);
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        // The 0.001 margins absorb float error in shape bounds that sit exactly on 0 or 1.
        return b.minX <= 0.001 && b.minZ <= 0.001 && b.maxX >= 0.999 && b.maxZ >= 0.999
                && b.maxY <= 1.001 && !state.is(Blocks.ICE) && !state.is(Blocks.PACKED_ICE);
    }

    private static final class Builder {
        float[] data;
        int[] colours;
        int count;

        Builder(int capacity) {
            capacity = Math.max(64, capacity);
            data = new float[capacity * 5];
            colours = new int[capacity];
        }

        void quad(float x1, float y1, float z1, float u1, float v1,
                  float x2, float y2, float z2, float u2, float v2,
                  float x3, float y3, float z3, float u3, float v3,
                  float x4, float y4, float z4, float u4, float v4, int colour) {
            add(x1, y1, z1, u1, v1, colour);
            add(x2, y2, z2, u2, v2, colour);
            add(x3, y3, z3, u3, v3, colour);
            add(x4, y4, z4, u4, v4, colour);
        }

        private void add(float x, float y, float z, float u, float v, int colour) {
            // Both arrays grow together, so count * 5 always indexes inside data.
            if (count == colours.length) {
                data = Arrays.copyOf(data, data.length * 2);
                colours = Arrays.copyOf(colours, colours.length * 2);
            }
            int i = count * 5;
            data[i] = x;
            data[i + 1] = y;
            data[i + 2] = z;
            data[i + 3] = u;
            data[i + 4] = v;
            colours[count++] = colour;
        }
    }
}
