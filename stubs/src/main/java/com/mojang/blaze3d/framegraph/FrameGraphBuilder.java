package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's FrameGraphBuilder, written from this project's calls alone: the passes of
 * one frame, run in the order they were added. No GPU here; it keeps the names of the passes it ran.
 */
public class FrameGraphBuilder {
    private final List<String> names = new ArrayList<>();
    private final List<Runnable> passes = new ArrayList<>();
    private final List<String> ran = new ArrayList<>();

    /** A resource made outside the graph (the main target), handed to the passes as it is. */
    public <T> ResourceHandle<T> createObjectNode(String name, T resource) {
        return () -> resource;
    }

    public void addPass(String name, Runnable work) {
        names.add(name);
        passes.add(work);
    }

    public void run(GraphicsResourceAllocator allocator) {
        for (int i = 0; i < passes.size(); i++) {
            passes.get(i).run();
            ran.add(names.get(i));
        }
    }

    /** The names of the passes run so far. */
    public List<String> ran() {
        return ran;
    }
}
