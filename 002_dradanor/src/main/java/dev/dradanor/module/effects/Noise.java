/*
 * Value noise: hash gives a pseudo-random value at each integer lattice point, at blends the four
 * lattice values around a scaled point with smoothstep weights, and fbm adds two such layers.
 */
package dev.dradanor.module.effects;

/**
 * Simple value noise for the void effects.
 */
public final class Noise {
    private Noise() {
    }

    /** An integer hash onto [0, 1]. */
    public static float hash(int x, int z) {
        int h = x * 374761393 + z * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Only the low 16 bits are kept and divided by 65535, so the result lies in [0, 1].
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535.0f;
    }

    static float at(double x, double z, double scale) {
        double fx = x / scale;
        double fz = z / scale;
        int ix = (int) Math.floor(fx);
        int iz = (int) Math.floor(fz);
        // Smoothstep flattens the weight near the corners; for example, t = 0.25 becomes 0.15625.
        float tx = smooth((float) (fx - ix));
        float tz = smooth((float) (fz - iz));
        float a = hash(ix, iz);
        float b = hash(ix + 1, iz);
        float c = hash(ix, iz + 1);
        float d = hash(ix + 1, iz + 1);
        return (a + (b - a) * tx) * (1 - tz) + (c + (d - c) * tx) * tz;
    }

    /** Two octaves. */
    public static float fbm(double x, double z, double scale) {
        // The second layer is finer (scale × 0.4) and offset so its lattice does not line up with
        // the first; the weights add to 1, so the result stays in [0, 1].
        return at(x, z, scale) * 0.65f + at(x + 91.7, z - 37.3, scale * 0.4) * 0.35f;
    }

    private static float smooth(float t) {
        return t * t * (3 - 2 * t);
    }
}
