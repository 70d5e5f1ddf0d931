package net.minecraft.client.renderer;

/**
 * Stand-in for the game's GameRenderer, written from this project's calls alone (see stubs/README.md).
 */
public class GameRenderer {
}
