package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's EntityDimensions, written from this project's calls alone (see stubs/README.md).
 * An entity's width, height and eye height in one pose.
 */
public record EntityDimensions(float width, float height, float eyeHeight) {
    /** The box of these dimensions standing with its feet at {@code feet}. */
    public AABB makeBoundingBox(Vec3 feet) {
        double r = width / 2.0;
        return new AABB(feet.x - r, feet.y, feet.z - r, feet.x + r, feet.y + height, feet.z + r);
    }
}
