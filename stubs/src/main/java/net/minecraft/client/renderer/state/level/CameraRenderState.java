package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Stand-in for the game's CameraRenderState, written from this project's calls alone (see stubs/README.md):
 * where the camera is and which way it faces, for one frame.
 */
public class CameraRenderState {
    /** The camera's position in the level. */
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
}
