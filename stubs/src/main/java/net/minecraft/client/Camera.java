package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Camera, written from this project's calls alone (see stubs/README.md).
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yaw;
    private float pitch;

    /** Places the camera (the renderer does this each frame, at the viewer's eyes). */
    public void set(Vec3 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Vec3 position() {
        return position;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
