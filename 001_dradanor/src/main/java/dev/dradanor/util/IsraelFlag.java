/*
 * Emits vertex quads for an animated flag: a pole made of crossed quads, a cloth of 20 columns by
 * five bands, and a six-pointed star built from two triangles. triangle supplies unit-circle
 * vertices that starXY, starXZ and cloth scale and offset. cloth displaces both its columns and
 * its star strokes in z through wave, so the star moves with the fabric. All geometry goes to the
 * caller's consumer and pose, through FxRender helpers or the private stroke.
 */
package dev.dradanor.util;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Flag geometry. The six-pointed star is two overlapping equilateral triangles: {@link #starXY}
 * strokes its outline on the XY plane; {@link #starXZ} strokes it flat on the world XZ plane.
 */
public final class IsraelFlag {

    public static final int BLUE = 0xFF0038B8;
    public static final int LIGHT_BLUE = 0xFF3D7BFF;

    private IsraelFlag() {}

    /** Vertices of one triangle of the star, pointing up unless {@code down}. */
    public static float[][] triangle(boolean down) {
        float[][] p = new float[3][2];
        // Vertices are 120 degrees apart and start at 90 degrees, so the up triangle has a vertex
        // at (0, 1). Adding 180 degrees puts one at (0, -1) instead, and overlaying the two
        // triangles forms the star.
        for (int i = 0; i < 3; i++) {
            double a = HALF_PI + (down ? Math.PI : 0) + TAU * i / 3;
            p[i][0] = (float) Math.cos(a);
            p[i][1] = (float) Math.sin(a);
        }
        return p;
    }

    public static void starXY(class_4588 c, class_4587.class_4665 pose,
                              float cx, float cy, float r, float width, int color) {
        // Each triangle contributes three edges, from vertex i to (i + 1) % 3, so the star is six
        // strokes drawn in a single colour.
        for (int tri = 0; tri < 2; tri++) {
            float[][] p = triangle(tri == 1);
            for (int i = 0; i < 3; i++) {
                FxRender.strokeXY(c, pose, cx + p[i][0] * r, cy + p[i][1] * r,
                    cx + p[(i + 1) % 3][0] * r, cy + p[(i + 1) % 3][1] * r, width, color, color);
            }
        }
    }

    public static void starXZ(class_4588 c, class_4587.class_4665 pose,
                              float r, float y, float width, int color) {
        for (int tri = 0; tri < 2; tri++) {
            float[][] p = triangle(tri == 1);
            for (int i = 0; i < 3; i++) {
                // Triangle x maps to world x and triangle y to world z, all at height y around the
                // pose origin, which lays the star flat.
                FxRender.strokeXZ(c, pose, p[i][0] * r, p[i][1] * r,
                    p[(i + 1) % 3][0] * r, p[(i + 1) % 3][1] * r, y, width, color, color);
            }
        }
    }

    /** Horizontal wave, largest at the free (u=1) edge. */
    public static float wave(float u, float t) {
        // Multiplying by u keeps the hoist edge (u = 0) still and limits the free edge to 0.10
        // before sway scales it. The phase u*6 - t*6 makes the ripple travel toward larger u as t
        // grows.
        return (float) Math.sin(u * 6f - t * 6f) * 0.10f * u;
    }

    /** Cloth between x0 and x0 + fw, flapping around the hoist, with the star drawn on both sides. */
    public static void cloth(class_4588 c, class_4587.class_4665 pose,
                             float x0, float bottom, float fw, float fh, float t, float sway) {
        final int columns = 20;
        // Each column spans u1 to u2 in steps of 1/20; neighbouring columns share an edge's z and
        // shade, so the cloth stays joined while it moves.
        for (int i = 0; i < columns; i++) {
            float u1 = (float) i / columns;
            float u2 = (float) (i + 1) / columns;
            float x1 = x0 + fw * u1;
            float x2 = x0 + fw * u2;
            float z1 = wave(u1, t) * sway;
            float z2 = wave(u2, t) * sway;
            // Shade ranges from 0.70 to 1.00, so darken receives between 0 and 0.30. Its cosine
            // phase differs from wave's, so the bright and dark stripes shift along the cloth.
            float shade1 = 0.85f + 0.15f * (float) Math.cos(t * 6f - u1 * 7f);
            float shade2 = 0.85f + 0.15f * (float) Math.cos(t * 6f - u2 * 7f);
            for (int b = 0; b < 5; b++) {
                // Bands 1 and 3 are BLUE and the rest are white, giving white, blue, white, blue
                // and white from the top.
                int color = (b == 1 || b == 3) ? BLUE : 0xFFFFFFFF;
                int c1 = FxRender.darken(color, 1f - shade1);
                int c2 = FxRender.darken(color, 1f - shade2);
                // BANDS measures from the top, and 1 - fraction converts it into height from the
                // bottom. Example: band 1 spans 0.10 to 0.25, so it covers bottom + 0.75*fh up to
                // bottom + 0.90*fh.
                float yb = bottom + fh * (1 - BANDS[b + 1]);
                float yt = bottom + fh * (1 - BANDS[b]);
                FxRender.quad(c, pose,
                    x1, yb, z1, c1,  x2, yb, z2, c2,  x2, yt, z2, c2,  x1, yt, z1, c1);
            }
        }

        float cx = x0 + fw / 2f;
        float cy = bottom + fh / 2f;
        // The star radius is 20% of the cloth height and the stroke width is 3.2% of it. lift
        // offsets the strokes in z by 0.6% of the height, never less than 0.002, so they sit in
        // front of and behind the cloth surface rather than on it.
        float r = fh * 0.20f;
        float width = fh * 0.032f;
        float lift = Math.max(0.002f, fh * 0.006f);
        for (int tri = 0; tri < 2; tri++) {
            float[][] p = triangle(tri == 1);
            for (int i = 0; i < 3; i++) {
                float sx = cx + p[i][0] * r, sy = cy + p[i][1] * r;
                float ex = cx + p[(i + 1) % 3][0] * r, ey = cy + p[(i + 1) % 3][1] * r;
                // Each edge is cut into 8 segments whose ends take wave at their own x, so the
                // star bends with the cloth; a single quad per edge would stay straight.
                for (int k = 0; k < 8; k++) {
                    float ax = sx + (ex - sx) * k / 8f, ay = sy + (ey - sy) * k / 8f;
                    float bx = sx + (ex - sx) * (k + 1) / 8f, by = sy + (ey - sy) * (k + 1) / 8f;
                    float az = wave((ax - x0) / fw, t) * sway;
                    float bz = wave((bx - x0) / fw, t) * sway;
                    // side -1 and side +1 draw the same segment on the two faces of the cloth.
                    for (int side = -1; side <= 1; side += 2) {
                        stroke(c, pose, ax, ay, az + side * lift, bx, by, bz + side * lift, width, BLUE);
                    }
                }
            }
        }
    }

    /** The pole as two crossed vertical quads. */
    public static void pole(class_4588 c, class_4587.class_4665 pose, float height, float width) {
        int light = 0xFFDADDE3;
        int dark = 0xFF9AA0AA;
        // One quad lies in the XY plane and one in the ZY plane, crossed at the origin, each
        // shaded from dark at the negative edge to light at the positive edge.
        FxRender.quad(c, pose,
            -width, 0, 0, dark,  width, 0, 0, light,  width, height, 0, light,  -width, height, 0, dark);
        FxRender.quad(c, pose,
            0, 0, -width, dark,  0, 0, width, light,  0, height, width, light,  0, height, -width, dark);
    }

    private static void stroke(class_4588 c, class_4587.class_4665 pose,
                               float ax, float ay, float az, float bx, float by, float bz,
                               float width, int color) {
        // Both ends are offset by half the width along the normal of the XY direction. z is taken
        // separately at each end, so the quad can tilt with the wave.
        float dx = bx - ax, dy = by - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A segment of near-zero length has no direction and would divide by zero, so it draws
        // nothing.
        if (len < 1e-5f) return;
        float nx = -dy / len * width / 2f;
        float ny = dx / len * width / 2f;
        FxRender.quad(c, pose,
            ax - nx, ay - ny, az, color,  bx - nx, by - ny, bz, color,
            bx + nx, by + ny, bz, color,  ax + nx, ay + ny, az, color);
    }

    private static final double HALF_PI = Math.PI / 2;
    private static final double TAU = Math.PI * 2;
    /**
     * Band boundaries as fractions of the height, measured from the top; six values bound five
     * bands.
     */
    private static final float[] BANDS = {0f, 0.10f, 0.25f, 0.75f, 0.90f, 1f};
}
