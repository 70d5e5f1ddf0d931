package net.minecraft.world.entity;

/**
 * Stand-in for the game's WalkAnimationState, written from this project's calls alone (see stubs/README.md).
 * The limb swing of a walking entity: its speed (this and last tick) and how far the limbs have swung.
 */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** One tick: eases the speed toward the target and swings the limbs by it. */
    public void update(float targetSpeed, float factor, float positionScale) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed * positionScale;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position() {
        return position;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
