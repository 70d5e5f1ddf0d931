package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Stand-in for the game's PlayerFaceExtractor, written from this project's calls alone: draws a
 * player's face (the skin's face and hat layers) as a square.
 */
public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {}

    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
        // The face is the 8x8 square at (8, 8) of the 64x64 skin, the hat layer the one at (40, 8).
        graphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, skin.body().texturePath(),
                x, y, 8, 8, size, size, 8, 8, 64, 64);
        graphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, skin.body().texturePath(),
                x, y, 40, 8, size, size, 8, 8, 64, 64);
    }
}
