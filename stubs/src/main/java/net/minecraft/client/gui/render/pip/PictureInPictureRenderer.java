package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * Stand-in for the game's PictureInPictureRenderer, written from this project's calls alone: draws a
 * small 3D scene (a model in a GUI box) into its own texture.
 */
public abstract class PictureInPictureRenderer<T> {
    protected final MultiBufferSource.BufferSource bufferSource;
    protected final SubmitNodeCollector submitNodeCollector = new SubmitNodeCollector();

    protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    /** Draws the state into the renderer's texture. */
    public void prepare(T state) {
        renderToTexture(state, new PoseStack());
    }

    protected abstract void renderToTexture(T state, PoseStack poseStack);
}
