package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

import org.joml.Vector4f;

/**
 * Stand-in for the game's CommandEncoder, written from this project's calls alone. No GPU here: a
 * clear stores its values on the textures.
 */
public class CommandEncoder {
    public void clearColorAndDepthTextures(GpuTexture color, Vector4f rgba, GpuTexture depth, double clearDepth) {
        color.cleared[0] = rgba.x;
        color.cleared[1] = rgba.y;
        color.cleared[2] = rgba.z;
        color.cleared[3] = rgba.w;
        depth.cleared[0] = (float) clearDepth;
    }

    /** Copies the bytes into the slice's range of its buffer. */
    public void writeToBuffer(com.mojang.blaze3d.buffers.GpuBufferSlice slice, java.nio.ByteBuffer source) {
        if (source.remaining() > slice.length()) throw new IllegalArgumentException("Cannot write more data than the slice holds");
        java.nio.ByteBuffer target = slice.buffer().data().duplicate();
        target.position((int) slice.offset());
        target.put(source.duplicate());
    }
}
