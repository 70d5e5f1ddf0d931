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

    // --- the camera and the main frame buffer (Mc) ---
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(854, 480);

    public net.minecraft.client.Camera mainCamera() {
        return mainCamera;
    }

    public com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    // --- the feature dispatcher GUI renderers are made with (LaptopWorld, WorldGui) ---
    private final net.minecraft.client.renderer.feature.FeatureRenderDispatcher featureRenderDispatcher =
            new net.minecraft.client.renderer.feature.FeatureRenderDispatcher();

    public net.minecraft.client.renderer.feature.FeatureRenderDispatcher featureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    // --- the item shown big on screen, as a totem pops (ServerLarpModule) ---
    private net.minecraft.world.item.ItemStack itemActivation;
    private int itemActivationTicks;

    public void displayItemActivation(net.minecraft.world.item.ItemStack stack) {
        itemActivation = stack;
        itemActivationTicks = 40;
    }

    public net.minecraft.world.item.ItemStack itemActivation() {
        return itemActivationTicks > 0 ? itemActivation : null;
    }
}
