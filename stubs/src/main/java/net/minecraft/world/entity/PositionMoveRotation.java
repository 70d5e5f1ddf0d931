package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's PositionMoveRotation (where an entity ends up, its motion and rotation), written from
 * this project's calls alone.
 */
public record PositionMoveRotation(Vec3 endPosition, Vec3 deltaMovement, float yRot, float xRot) {
}
