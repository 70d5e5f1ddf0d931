package com.mojang.blaze3d.textures;

/**
 * Stand-in for the game's GpuTextureView, written from this project's calls alone: a view of one texture.
 */
public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }
}
