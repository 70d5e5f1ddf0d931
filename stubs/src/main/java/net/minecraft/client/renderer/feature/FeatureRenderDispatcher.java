package net.minecraft.client.renderer.feature;

/**
 * Stand-in for the game's FeatureRenderDispatcher, written from this project's calls alone: the
 * game renderer's handle that GUI renderers are made with (nothing is drawn).
 */
public class FeatureRenderDispatcher {
}
