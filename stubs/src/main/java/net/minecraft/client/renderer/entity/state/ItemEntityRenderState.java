package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's ItemEntityRenderState, written from this project's calls alone: the render
 * state of an item lying on the ground.
 */
public class ItemEntityRenderState extends EntityRenderState {
}
