package com.mojang.blaze3d.textures;

import com.mojang.renderpearl.api.GpuFormat;

/**
 * Stand-in for the game's GpuTexture, written from this project's calls alone. No GPU here: a
 * texture is its label, format and size, and the color it was last cleared to.
 */
public class GpuTexture {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;
    /** The RGBA (or depth, in the first slot) value of the last clear. */
    public final float[] cleared = new float[4];

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }
}
