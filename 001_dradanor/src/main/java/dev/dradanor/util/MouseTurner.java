package dev.dradanor.util;

import net.minecraft.class_310;

/// Turns the camera by an exact number of mouse counts. The same mouse movement
/// rotates the view by a fixed number of degrees regardless of where the view is
/// already pointing, so the sub-count remainder is carried instead of snapped to,
/// which keeps the reconstructed movement from walking the cursor away.
public final class MouseTurner {
    private static final class_310 mc = class_310.method_1551();

    private double yawCarry;
    private double pitchCarry;

    /// Forgets pending remainders. Call after anything else forces the view.
    public void reset() {
        yawCarry = 0;
        pitchCarry = 0;
    }

    /// Turns by the requested degrees, rounded to whole mouse counts, carrying
    /// what cannot be expressed.
    public void turn(double yaw, double pitch) {
        double yawWant = yaw + yawCarry;
        double pitchWant = pitch + pitchCarry;
        double sense = mc.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        double perCount = sense * sense * sense * 8.0;
        double unit = perCount * 0.15;
        long dx = Math.round(yawWant / unit);
        long dy = Math.round(pitchWant / unit);
        yawCarry = yawWant - dx * unit;
        pitchCarry = pitchWant - dy * unit;
        if (dx != 0 || dy != 0) mc.field_1724.method_5872(dx * perCount, dy * perCount);
    }
}
