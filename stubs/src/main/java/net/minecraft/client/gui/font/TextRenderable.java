package net.minecraft.client.gui.font;

import com.mojang.blaze3d.textures.GpuTextureView;

/**
 * Stand-in for the game's TextRenderable, written from this project's calls alone: a glyph drawn from
 * an atlas page.
 */
public interface TextRenderable {
    GpuTextureView textureView();
}
