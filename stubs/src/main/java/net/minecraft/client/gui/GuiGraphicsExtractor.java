package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's GuiGraphicsExtractor, written from this project's calls alone (see stubs/README.md).
 * It draws nothing: each call is recorded as a line of text.
 */
public class GuiGraphicsExtractor {
    // --- recording (host) ---
    private final int width;
    private final int height;
    private final List<String> calls = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** What was drawn, in order. */
    public List<String> calls() {
        return calls;
    }

    protected void record(String call) {
        calls.add(call);
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        record("text '" + text + "' " + x + "," + y + " #" + Integer.toHexString(color));
    }
}
