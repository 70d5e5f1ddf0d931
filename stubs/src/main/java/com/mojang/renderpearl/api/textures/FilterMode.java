package com.mojang.renderpearl.api.textures;

/**
 * Stand-in for the game's FilterMode, written from this project's calls alone: how a texture is sampled.
 */
public enum FilterMode {
    NEAREST, LINEAR
}
