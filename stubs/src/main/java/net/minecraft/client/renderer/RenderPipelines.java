package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/**
 * Stand-in for the game's RenderPipelines, written from this project's calls alone: the named pipelines
 * the mod draws with.
 */
public final class RenderPipelines {
    private RenderPipelines() {}

    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    // --- snippets pipelines are built from, and the mod's registered pipelines (FxRender, RenderUtil) ---
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet("debug_filled");
    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = new RenderPipeline.Snippet("gui_textured");
    public static final RenderPipeline.Snippet LINES_SNIPPET = new RenderPipeline.Snippet("lines");

    private static final java.util.List<RenderPipeline> REGISTERED = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Registers the pipeline and hands it back. */
    public static RenderPipeline register(RenderPipeline pipeline) {
        REGISTERED.add(pipeline);
        return pipeline;
    }

    // --- the entity snippet, with the entity vertex layout (VoidRender) ---
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = new RenderPipeline.Snippet("entity", com.mojang.blaze3d.vertex.DefaultVertexFormat.ENTITY);
}
