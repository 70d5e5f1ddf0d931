package com.mojang.blaze3d.systems;

/**
 * Stand-in for the game's RenderSystem, written from this project's calls alone: the one device
 * and its sampler cache.
 */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }
}
