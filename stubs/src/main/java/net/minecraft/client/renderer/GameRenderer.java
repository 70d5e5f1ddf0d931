package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;

/**
 * Stand-in for the game's GameRenderer, written from this project's calls alone (see stubs/README.md).
 */
public class GameRenderer {
    // Render targets kept across frames, and the fog state; plain stand-ins, nothing is drawn.
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool(3);
    private final FogRenderer fogRenderer = new FogRenderer();

    /** Ends a rendered frame. */
    public void endFrame() {
        resourcePool.endFrame();
    }

    public FogRenderer getFogRenderer() {
        return fogRenderer;
    }
}
