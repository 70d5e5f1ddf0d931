package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's DepthTestFunction, written from this project's calls alone (see stubs/README.md):
 * whether drawing is hidden behind what is nearer.
 */
public enum DepthTestFunction {
    NO_DEPTH_TEST, LEQUAL_DEPTH_TEST
}
