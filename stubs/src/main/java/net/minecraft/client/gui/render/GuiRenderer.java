package net.minecraft.client.gui.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/**
 * Stand-in for the game's GuiRenderer, written from this project's calls alone. No GPU here:
 * rendering keeps the frame's drawn calls, and ending the frame resets the state.
 */
public class GuiRenderer {
    private final GuiRenderState state;
    private final FeatureRenderDispatcher dispatcher;
    private final List<?> pictureInPictureRenderers;
    private List<String> lastFrame = List.of();

    public GuiRenderer(GuiRenderState state, FeatureRenderDispatcher dispatcher, List<?> pictureInPictureRenderers) {
        this.state = state;
        this.dispatcher = dispatcher;
        this.pictureInPictureRenderers = pictureInPictureRenderers;
    }

    public void render() {
        lastFrame = new ArrayList<>(state.calls());
        draw();
    }

    // --- where the frame goes (GuiRendererMixin) ---
    private com.mojang.blaze3d.pipeline.RenderTarget lastTarget;

    /** The target the last frame was drawn into. */
    public com.mojang.blaze3d.pipeline.RenderTarget lastTarget() {
        return lastTarget;
    }

    /** Draws the frame into the main target; with a screen open, the world behind it is blurred first. */
    private void draw() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        com.mojang.blaze3d.pipeline.RenderTarget target = mc.getMainRenderTarget();
        if (mc.gui.screen() != null) mc.gameRenderer.processBlurEffect();
        lastTarget = target;
    }

    public void endFrame() {
        state.reset();
    }

    /** What the last rendered frame drew. */
    public List<String> lastFrame() {
        return lastFrame;
    }
}
