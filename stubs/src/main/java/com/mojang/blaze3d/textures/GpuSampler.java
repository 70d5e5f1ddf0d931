package com.mojang.blaze3d.textures;

/**
 * Stand-in for the game's GpuSampler, written from this project's calls alone (see stubs/README.md).
 * No GPU here: a sampler is a plain handle.
 */
public class GpuSampler {
}
