package net.minecraft.world.phys;

/**
 * Stand-in for the game's Vec2, written from this project's calls alone.
 */
public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0, 0);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float lengthSquared() {
        return x * x + y * y;
    }

    public Vec2 normalized() {
        float length = (float) Math.sqrt(x * x + y * y);
        return length < 1.0E-4f ? new Vec2(0, 0) : new Vec2(x / length, y / length);
    }

    public Vec2 multiply(float factor) {
        return new Vec2(x * factor, y * factor);
    }
}
