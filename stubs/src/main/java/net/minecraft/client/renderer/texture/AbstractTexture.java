package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;

/**
 * Stand-in for the game's AbstractTexture, written from this project's calls alone (see stubs/README.md).
 */
public abstract class AbstractTexture {
    /** How the texture is sampled; subclasses set it. */
    protected GpuSampler sampler;

    public GpuSampler getSampler() {
        return sampler;
    }

    // --- the GPU texture behind it (LaptopWorld, WorldGui, DynamicTexture) ---
    protected com.mojang.blaze3d.textures.GpuTexture texture;
    protected com.mojang.blaze3d.textures.GpuTextureView textureView;

    public com.mojang.blaze3d.textures.GpuTexture getTexture() {
        return texture;
    }

    public com.mojang.blaze3d.textures.GpuTextureView getTextureView() {
        return textureView;
    }

    /** Lets the GPU texture go. */
    public void close() {
        texture = null;
        textureView = null;
    }
}
