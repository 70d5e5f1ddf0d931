package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's AvatarRenderState, written from this project's calls alone: a player's
 * render state.
 */
public class AvatarRenderState extends HumanoidRenderState {
    // --- the player's skin, whose body texture the model is drawn with ---
    public net.minecraft.world.entity.player.PlayerSkin skin;
}
