package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's HumanoidRenderState, written from this project's calls alone: a humanoid's
 * render state, with how far it leans into a swim.
 */
public class HumanoidRenderState extends ArmedEntityRenderState {
    public float leaningPitch;


    // --- riding, gliding and swimming (WalkStyleModule) ---
    public boolean hasVehicle;
    public boolean isGliding;
    public boolean isSwimming;
}
