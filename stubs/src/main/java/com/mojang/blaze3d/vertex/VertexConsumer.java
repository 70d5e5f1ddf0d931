package com.mojang.blaze3d.vertex;

/**
 * Stand-in for the game's VertexConsumer, written from this project's calls alone (see stubs/README.md).
 */
public interface VertexConsumer {
}
