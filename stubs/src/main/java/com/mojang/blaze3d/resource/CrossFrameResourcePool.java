package com.mojang.blaze3d.resource;

/**
 * Stand-in for the game's CrossFrameResourcePool, written from this project's calls alone (see stubs/README.md).
 * No GPU here: the pool only counts the frames it has lived through.
 */
public class CrossFrameResourcePool implements GraphicsResourceAllocator, AutoCloseable {
    private final int framesToKeepResource;
    private int frames;

    public CrossFrameResourcePool(int framesToKeepResource) {
        this.framesToKeepResource = framesToKeepResource;
    }

    public void endFrame() {
        frames++;
    }

    public int framesToKeepResource() {
        return framesToKeepResource;
    }

    @Override
    public void close() {
        frames = 0;
    }
}
