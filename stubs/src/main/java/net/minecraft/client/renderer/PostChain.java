package net.minecraft.client.renderer;

import java.util.List;

/**
 * Stand-in for the game's PostChain, written from this project's calls alone (see stubs/README.md).
 * A post effect: its passes in order. No drawing here.
 */
public class PostChain implements AutoCloseable {
    private final List<PostPass> passes;

    public PostChain(List<PostPass> passes) {
        this.passes = passes;
    }

    @Override
    public void close() {
        passes.forEach(PostPass::close);
    }

    // --- running on the main target (PinkSkyModule, MotionBlurModule) ---
    public static final net.minecraft.resources.Identifier MAIN = net.minecraft.resources.Identifier.withDefaultNamespace("main");

    /** The targets a post effect reads and writes, by name. */
    public interface TargetBundle {
        com.mojang.blaze3d.resource.ResourceHandle<com.mojang.blaze3d.pipeline.RenderTarget> get(net.minecraft.resources.Identifier id);

        static TargetBundle singleton(net.minecraft.resources.Identifier id, com.mojang.blaze3d.resource.ResourceHandle<com.mojang.blaze3d.pipeline.RenderTarget> handle) {
            return asked -> asked.equals(id) ? handle : null;
        }
    }

    /** Adds each pass to the frame graph, on the given targets; nothing is drawn, a pass run is kept in the frame's post effects. */
    public void render(com.mojang.blaze3d.framegraph.FrameGraphBuilder graph, int width, int height, TargetBundle targets) {
        if (targets.get(MAIN) == null) throw new IllegalStateException("Missing main target");
        for (PostPass pass : passes) {
            graph.addPass(pass.name(), () -> net.minecraft.client.Minecraft.getInstance().gameRenderer.postEffects.add(pass.name()));
        }
    }
}
