package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's AbstractBoat, written from this project's calls alone: a boat turned by its
 * driver's left and right inputs, paddled by the forward and back ones, moving by its motion each tick (which
 * slows), colliding with other entities.
 */
public class AbstractBoat extends VehicleEntity {
    private boolean pressingLeft;
    private boolean pressingRight;
    private boolean pressingForward;
    private boolean pressingBack;
    private float deltaRotation;

    public AbstractBoat(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** The driver's paddle keys this tick. */
    public void setInput(boolean left, boolean right, boolean forward, boolean back) {
        pressingLeft = left;
        pressingRight = right;
        pressingForward = forward;
        pressingBack = back;
    }

    /** Turns the boat from its driver's inputs and paddles it the way it faces (forward faster than back). */
    public void updatePaddles() {
        if (pressingLeft) deltaRotation -= 1;
        if (pressingRight) deltaRotation += 1;
        setYRot(getYRot() + deltaRotation);
        deltaRotation *= 0.9f;
        double push = (pressingForward ? 0.04 : 0) - (pressingBack ? 0.005 : 0), yaw = Math.toRadians(getYRot());
        setDeltaMovement(getDeltaMovement().add(-Math.sin(yaw) * push, 0, Math.cos(yaw) * push));
    }

    /** A tick: a boat someone drives is turned and paddled, then it moves by its motion, which loses a tenth along the ground. */
    @Override
    public void tick() {
        if (getControllingPassenger() != null) updatePaddles();
        super.tick();
        setDeltaMovement(getDeltaMovement().multiply(0.9, 1, 0.9));
    }

    public boolean collidesWith(Entity other) {
        return other != this && other.getVehicle() != this && getBoundingBox().intersects(other.getBoundingBox());
    }

    /** Other entities collide with a boat as with a block. */
    @Override
    public boolean isCollidable(Entity other) {
        return true;
    }
}
