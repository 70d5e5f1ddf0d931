package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Stand-in for the game's Axis, written from this project's calls alone (see stubs/README.md).
 */
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    /** A rotation by the angle in radians about this axis. */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
