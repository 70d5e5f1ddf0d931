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
}
