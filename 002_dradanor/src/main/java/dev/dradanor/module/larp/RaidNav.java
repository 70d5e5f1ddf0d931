package dev.dradanor.module.larp;

import java.util.List;

/**
 * Paths for the raid's agents in the mansion's own space ({x, y, z} points). No walls are known here, so
 * every point is free and a leg is only blocked by the circle kept clear round the suspect; a leg that is
 * blocked has no wall route, which its caller bends round the suspect itself.
 */
final class RaidNav {
    private RaidNav() {}

    /** The free point nearest {@code p} within {@code reach}: with no walls, {@code p} itself. */
    static float[] nearestFree(float[] p, float reach) {
        return p.clone();
    }

    /** Whether the leg from a to b stays {@code keep} away from {@code avoid} (when not null), in x and z. */
    static boolean clear(float[] a, float[] b, float[] avoid, float keep) {
        if (avoid == null) return true;
        double dx = b[0] - a[0], dz = b[2] - a[2];
        double len2 = dx * dx + dz * dz;
        double t = len2 < 1e-9 ? 0 : Math.max(0, Math.min(1, ((avoid[0] - a[0]) * dx + (avoid[2] - a[2]) * dz) / len2));
        return Math.hypot(a[0] + dx * t - avoid[0], a[2] + dz * t - avoid[2]) >= keep;
    }

    /** The turns of a route round the walls between a and b, or null when there is none. */
    static List<float[]> route(float[] a, float[] b, float[] avoid, float keep) {
        return null;
    }
}
