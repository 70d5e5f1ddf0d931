package net.minecraft.client.gui.font;

import net.minecraft.client.renderer.texture.AbstractTexture;

/**
 * Stand-in for the game's FontTexture, written from this project's calls alone: one glyph atlas page.
 */
public class FontTexture extends AbstractTexture {
    public FontTexture(String label) {
        this.texture = new com.mojang.blaze3d.textures.GpuTexture(label, com.mojang.renderpearl.api.GpuFormat.RGBA8_UNORM, 256, 256);
        this.textureView = new com.mojang.blaze3d.textures.GpuTextureView(texture);
        this.sampler = com.mojang.blaze3d.systems.RenderSystem.getSamplerCache()
                .getClampToEdge(com.mojang.renderpearl.api.textures.FilterMode.NEAREST);
    }
}
