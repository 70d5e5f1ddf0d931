package net.minecraft.client.gui.render.state.pip;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Stand-in for the game's GuiSkinRenderState, written from this project's calls alone: a player model
 * shown with a skin in a GUI box.
 */
public record GuiSkinRenderState(PlayerModel playerModel, PlayerSkin playerSkin, float rotationX, float rotationY) {
}
