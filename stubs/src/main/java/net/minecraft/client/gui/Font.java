package net.minecraft.client.gui;

/**
 * Stand-in for the game's Font, written from this project's calls alone (see stubs/README.md).
 */
public class Font {
}
