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
}
