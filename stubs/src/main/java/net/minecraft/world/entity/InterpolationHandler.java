package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's InterpolationHandler, written from this project's calls alone: moves an entity
 * to a place and rotation it was told about over the next few ticks instead of at once.
 */
public class InterpolationHandler {
    private static final int STEPS = 3;
    private final Entity entity;
    private Vec3 target;
    private float yRot;
    private float xRot;
    private int steps;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }

    public void setPositionAndRotation(Vec3 pos, float yRot, float xRot) {
        this.target = pos;
        this.yRot = yRot;
        this.xRot = xRot;
        this.steps = STEPS;
    }

    /** One tick: a share of the way left to the target. */
    public void interpolate() {
        if (steps <= 0) return;
        double f = 1.0 / steps;
        entity.setPos(entity.getX() + (target.x - entity.getX()) * f, entity.getY() + (target.y - entity.getY()) * f,
            entity.getZ() + (target.z - entity.getZ()) * f);
        entity.setYRot(entity.getYRot() + net.minecraft.util.Mth.wrapDegrees(yRot - entity.getYRot()) * (float) f);
        entity.setXRot(entity.getXRot() + (xRot - entity.getXRot()) * (float) f);
        steps--;
    }
}
