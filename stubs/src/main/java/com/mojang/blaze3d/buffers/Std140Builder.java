package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.lwjgl.system.MemoryStack;

/**
 * Stand-in for the game's Std140Builder, written from this project's calls alone: writes uniform
 * values into a buffer with std140 alignment.
 */
public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.nativeOrder());
    }

    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.malloc(size));
    }

    /** A vec4, aligned to 16 bytes. */
    public Std140Builder putVec4(float x, float y, float z, float w) {
        buffer.position((buffer.position() + 15) & ~15);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    /** The bytes written so far, ready to read. */
    public ByteBuffer get() {
        return buffer.flip();
    }
}
