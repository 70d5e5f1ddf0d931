package dev.dradanor.module.effects;

import dev.dradanor.module.larp.LarpLight;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;

/**
 * The terrain directly around the player, as the tops of its columns.
 *
 * <p>Effects that lie flat on the ground need to know the ground. Rather than reading
 * the world every frame, this scans when the player moves a few blocks, when the radius
 * changes, or on a slow timer, and the effect draws from the cached heights in between.
 */
final class GroundTops {

    /** One column's top, with its four neighbours' heights and the light there. */
    record Top(int x, int z, float y, float[] neighbours, float light) {}

    private final List<Top> tops = new ArrayList<>();
    private int cx = Integer.MIN_VALUE, cz;
    private int radius;
    /**
     * Starts at 0, so the timer condition holds on the very first call.
     */
    private long scannedAt;

    List<Top> around(int wantRadius) {
        class_310 mc = class_310.method_1551();
        // Without a player or world the cache is emptied. The list returned is always this cache
        // itself, so callers see it change on the next scan.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            tops.clear();
            return tops;
        }

        int px = mc.field_1724.method_31477();
        int pz = mc.field_1724.method_31479();
        long now = System.currentTimeMillis();

        // Re-scan on moving onto new ground, or on a slow timer so changes next to the
        // player don't linger.
        boolean moved = Math.abs(px - cx) > 2 || Math.abs(pz - cz) > 2 || wantRadius != radius;
        // A scan happens after moving more than 2 blocks on either axis (x 10 to 13, say), after a
        // radius change, or once 1500 ms have passed.
        if (moved || now - scannedAt > 1500) scan(px, pz, wantRadius, now);
        return tops;
    }

    void clear() {
        tops.clear();
        cx = Integer.MIN_VALUE;
    }

    private void scan(int px, int pz, int r, long now) {
        cx = px;
        cz = pz;
        radius = r;
        scannedAt = now;
        tops.clear();

        class_310.method_1551();
        int size = r * 2 + 1;

        // Heights for a small apron first, so each column can read its neighbours
        // without a second trip to the world.
        float[][] heights = new float[size + 2][size + 2];
        // The grid reaches one column past the radius on every side, with the index offset by r+1.
        // At r 8 it is 19 by 19, and dx -9 maps to index 0.
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                heights[dx + r + 1][dz + r + 1] = top(px + dx, pz + dz);
            }
        }

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Only columns inside the circle are kept: at r 8, offset (6,6) gives 72 > 64 and
                // is skipped.
                if (dx * dx + dz * dz > r * r) continue;

                float y = heights[dx + r + 1][dz + r + 1];
                if (Float.isNaN(y)) continue;

                // Neighbours are in the order z-1, z+1, x-1, x+1. They may be NaN where that
                // column has no usable top, even though this column has one.
                int ix = dx + r + 1;
                int iz = dz + r + 1;
                float[] neighbours = {
                    heights[ix][iz - 1], heights[ix][iz + 1],
                    heights[ix - 1][iz], heights[ix + 1][iz]
                };

                // Light sampled just above the surface of the column.
                float light = LarpLight.at(px + dx + 0.5, y + 0.5, pz + dz + 0.5);
                tops.add(new Top(px + dx, pz + dz, y, neighbours, light));
            }
        }
    }

    /** The top of the column's surface block, or NaN where it's air, fluid or has no collision shape. */
    private static float top(int x, int z) {
        class_310 mc = class_310.method_1551();
        // The surface block is read one below the height this returns.
        int py = mc.field_1687.method_8624(class_2902.class_2903.field_13197, x, z);
        class_2338 pos = new class_2338(x, py - 1, z);
        class_2680 state = mc.field_1687.method_8320(pos);

        if (state.method_26215() || !state.method_26227().method_15769()) return Float.NaN;

        class_265 shape = state.method_26220(mc.field_1687, pos);
        if (shape.method_1110()) return Float.NaN;
        // The block's y plus the highest point of its shape, so a bottom slab at y 64 gives 64.5.
        return pos.method_10264() + (float) shape.method_1105(class_2350.class_2351.field_11052);
    }
}
