package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's LivingEntityRenderState, written from this project's calls alone: a living
 * entity's turn, walk and death for one frame.
 */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyYaw;
    public float yawDegrees;
    public float pitch;
    public float deathTime;
    public float limbFrequency;
    public float walkAnimationSpeed;
    public boolean hurt;
}
