package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for the game's RenderTarget, written from this project's calls alone: a frame buffer of a
 * size (no pixels are kept).
 */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // --- color and depth textures (LaptopWorld, WorldGui) ---
    private String label = "render target";
    private com.mojang.renderpearl.api.GpuFormat colorFormat = com.mojang.renderpearl.api.GpuFormat.RGBA8_UNORM;
    private com.mojang.renderpearl.api.GpuFormat depthFormat = com.mojang.renderpearl.api.GpuFormat.D32_FLOAT;
    protected com.mojang.blaze3d.textures.GpuTexture colorTexture;
    protected com.mojang.blaze3d.textures.GpuTextureView colorTextureView;
    protected com.mojang.blaze3d.textures.GpuTexture depthTexture;

    /** Makes the textures at this target's size, replacing any made before. */
    protected void makeTextures(String label, com.mojang.renderpearl.api.GpuFormat color, com.mojang.renderpearl.api.GpuFormat depth) {
        this.label = label;
        this.colorFormat = color;
        this.depthFormat = depth;
        colorTexture = new com.mojang.blaze3d.textures.GpuTexture(label + " / Color", color, width, height);
        colorTextureView = new com.mojang.blaze3d.textures.GpuTextureView(colorTexture);
        depthTexture = new com.mojang.blaze3d.textures.GpuTexture(label + " / Depth", depth, width, height);
    }

    /** A new size; the textures are made again at it. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        makeTextures(label, colorFormat, depthFormat);
    }

    public com.mojang.blaze3d.textures.GpuTexture getColorTexture() {
        return colorTexture;
    }

    public com.mojang.blaze3d.textures.GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public com.mojang.blaze3d.textures.GpuTexture getDepthTexture() {
        return depthTexture;
    }
}
