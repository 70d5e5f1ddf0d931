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
}
