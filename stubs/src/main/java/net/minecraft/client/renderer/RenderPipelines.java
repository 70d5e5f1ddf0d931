package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/**
 * Stand-in for the game's RenderPipelines, written from this project's calls alone: the named pipelines
 * the mod draws with.
 */
public final class RenderPipelines {
    private RenderPipelines() {}

    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
