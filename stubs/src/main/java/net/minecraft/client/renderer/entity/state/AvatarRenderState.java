package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's AvatarRenderState, written from this project's calls alone: a player's
 * render state.
 */
public class AvatarRenderState extends HumanoidRenderState {
}
