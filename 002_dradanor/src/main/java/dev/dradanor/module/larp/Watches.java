package dev.dradanor.module.larp;

import java.util.List;

/**
 * The watches in the mansion's vitrines, and how one is drawn: a strap, a case and a dial.
 */
final class Watches {
    private Watches() {}

    /** One watch: its name and the colours of its case, dial and strap. */
    record Watch(String name, int caseColor, int dialColor, int strapColor) {
    }

    static final List<Watch> COLLECTION = List.of(
            new Watch("Submariner", 0xFFD8D8DC, 0xFF10151F, 0xFFC8C8CC),
            new Watch("Daytona", 0xFFE3C46A, 0xFFF2EFE6, 0xFFE3C46A),
            new Watch("Nautilus", 0xFFC9CCD2, 0xFF24456B, 0xFFC9CCD2),
            new Watch("Royal Oak", 0xFF9EA3AA, 0xFF2B3A55, 0xFF9EA3AA),
            new Watch("Santos", 0xFFE9C97A, 0xFFFAF7EF, 0xFF3A2418));

    /**
     * Draws a watch at {@code at} (builder space) lying in the plane of {@code right} and {@code up},
     * {@code size} across, its dial facing out of that plane. {@code shine} (0-1000) is how much the case
     * catches the light.
     */
    static void draw(ShapeBuilder b, float[] at, float[] right, float[] up, float size, Watch watch, int shine) {
        float[] n = {right[1] * up[2] - right[2] * up[1], right[2] * up[0] - right[0] * up[2], right[0] * up[1] - right[1] * up[0]};
        float half = size / 2;
        int metal = ShapeBuilder.shade(watch.caseColor(), 0.8f + 0.2f * Math.min(1000, Math.max(0, shine)) / 1000f);
        // the strap, long along up
        b.flat(p(at, right, up, n, -half * 0.45f, -half * 1.6f, 0), p(at, right, up, n, half * 0.45f, -half * 1.6f, 0),
                p(at, right, up, n, half * 0.45f, half * 1.6f, 0), p(at, right, up, n, -half * 0.45f, half * 1.6f, 0),
                watch.strapColor());
        // the case, then the dial just above it
        b.quad(p(at, right, up, n, -half * 0.6f, -half * 0.6f, size * 0.05f), p(at, right, up, n, half * 0.6f, -half * 0.6f, size * 0.05f),
                p(at, right, up, n, half * 0.6f, half * 0.6f, size * 0.05f), p(at, right, up, n, -half * 0.6f, half * 0.6f, size * 0.05f),
                metal);
        b.flat(p(at, right, up, n, -half * 0.45f, -half * 0.45f, size * 0.06f), p(at, right, up, n, half * 0.45f, -half * 0.45f, size * 0.06f),
                p(at, right, up, n, half * 0.45f, half * 0.45f, size * 0.06f), p(at, right, up, n, -half * 0.45f, half * 0.45f, size * 0.06f),
                watch.dialColor());
    }

    private static float[] p(float[] at, float[] right, float[] up, float[] n, float r, float u, float out) {
        return new float[]{at[0] + right[0] * r + up[0] * u + n[0] * out, at[1] + right[1] * r + up[1] * u + n[1] * out,
                at[2] + right[2] * r + up[2] * u + n[2] * out};
    }
}
