package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

/**
 * Stand-in for the game's TextureTarget, written from this project's calls alone: a render target
 * with a color and a depth texture of its own.
 */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat color, GpuFormat depth) {
        super(width, height);
        makeTextures(label, color, depth);
    }
}
