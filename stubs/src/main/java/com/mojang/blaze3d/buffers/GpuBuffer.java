package com.mojang.blaze3d.buffers;

/**
 * Stand-in for the game's GpuBuffer, written from this project's calls alone (see stubs/README.md).
 * No GPU here: a buffer is a plain handle of a size that can be closed.
 */
public class GpuBuffer implements AutoCloseable {
    private final long size;
    private boolean closed;

    public GpuBuffer(long size) {
        this.size = size;
    }

    public long size() {
        return size;
    }

    @Override
    public void close() {
        closed = true;
    }

    // --- contents written through a command encoder (PinkSkyModule, MotionBlurModule) ---
    private java.nio.ByteBuffer data;

    /** The buffer's bytes as last written (zeros before any write). */
    public java.nio.ByteBuffer data() {
        if (data == null) data = java.nio.ByteBuffer.allocate((int) size).order(java.nio.ByteOrder.nativeOrder());
        return data;
    }

    /** The whole buffer as a slice. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }
}
