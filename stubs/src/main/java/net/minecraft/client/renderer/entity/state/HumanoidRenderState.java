package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's HumanoidRenderState, written from this project's calls alone: a humanoid's
 * render state, with how far it leans into a swim.
 */
public class HumanoidRenderState extends LivingEntityRenderState {
    public float leaningPitch;
}
