package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's SubmitNodeCollector (what a frame's level pass submits for drawing), written
 * from this project's calls alone (see stubs/README.md). Nothing is drawn: each submit is recorded.
 */
public class SubmitNodeCollector {
    // --- recording (host) ---
    private final List<String> submits = new ArrayList<>();

    /** What was submitted, in order. */
    public List<String> submits() {
        return submits;
    }

    protected void record(String submit) {
        submits.add(submit);
    }
}
