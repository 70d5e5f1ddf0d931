package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's AbstractBoat, written from this project's calls alone: a boat turned by its
 * driver's left and right inputs, moving by its motion each tick, colliding with other entities.
 */
public class AbstractBoat extends Entity {
    private boolean pressingLeft;
    private boolean pressingRight;
    private float deltaRotation;

    public AbstractBoat(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** The driver's left and right paddle keys this tick. */
    public void setInput(boolean left, boolean right, boolean forward, boolean back) {
        pressingLeft = left;
        pressingRight = right;
    }

    /** Turns the boat from its driver's inputs. */
    public void updatePaddles() {
        if (pressingLeft) deltaRotation -= 1;
        if (pressingRight) deltaRotation += 1;
        setYRot(getYRot() + deltaRotation);
        deltaRotation *= 0.9f;
    }

    /** A tick: the boat moves by its motion. */
    @Override
    public void tick() {
        super.tick();
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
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
