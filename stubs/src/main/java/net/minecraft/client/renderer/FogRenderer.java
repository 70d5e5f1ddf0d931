package net.minecraft.client.renderer;

/**
 * Stand-in for the game's FogRenderer, written from this project's calls alone (see stubs/README.md).
 * No drawing here.
 */
public class FogRenderer {
}
