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
    }

    public void endFrame() {
        state.reset();
    }

    /** What the last rendered frame drew. */
    public List<String> lastFrame() {
        return lastFrame;
    }
}
