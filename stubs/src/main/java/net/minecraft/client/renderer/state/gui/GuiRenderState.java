package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Stand-in for the game's GuiRenderState, written from this project's calls alone: the GUI
 * extractors that drew into it this frame.
 */
public class GuiRenderState {
    private final List<GuiGraphicsExtractor> extractors = new ArrayList<>();

    public void add(GuiGraphicsExtractor extractor) {
        extractors.add(extractor);
    }

    /** Every call drawn into this state since it was last reset, in order. */
    public List<String> calls() {
        List<String> out = new ArrayList<>();
        for (GuiGraphicsExtractor e : extractors) out.addAll(e.calls());
        return out;
    }

    public void reset() {
        extractors.clear();
    }
}
