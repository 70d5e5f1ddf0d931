package com.mojang.blaze3d.resource;

/**
 * Stand-in for the game's GraphicsResourceAllocator, written from this project's calls alone (see stubs/README.md).
 * What hands out render resources to a frame graph. No GPU here.
 */
public interface GraphicsResourceAllocator {
}
