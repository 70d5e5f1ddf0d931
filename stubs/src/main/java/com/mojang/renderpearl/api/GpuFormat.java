package com.mojang.renderpearl.api;

/**
 * Stand-in for the game's GpuFormat, written from this project's calls alone: a texture's pixel format.
 */
public enum GpuFormat {
    RGBA8_UNORM, D32_FLOAT
}
