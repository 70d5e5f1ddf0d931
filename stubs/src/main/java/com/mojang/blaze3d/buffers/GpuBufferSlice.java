package com.mojang.blaze3d.buffers;

/**
 * Stand-in for the game's GpuBufferSlice, written from this project's calls alone: a range of a
 * buffer.
 */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
