package dev.dradanor.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * One level render pass: the pose stack, the buffers modules draw into, and the camera the level is seen from.
 */
public record Render3DEvent(PoseStack matrices, WorldBuffers consumers, CameraRenderState camera) {
}
