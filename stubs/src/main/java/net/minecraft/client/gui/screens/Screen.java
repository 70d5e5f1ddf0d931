package net.minecraft.client.gui.screens;

/**
 * Stand-in for the game's Screen, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Screen {
}
