package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/**
 * Stand-in for the Fabric API's level render context, written from this project's calls alone (see
 * stubs/README.md): what a level render callback is handed for one frame.
 */
public record LevelRenderContext(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelState) {
}
