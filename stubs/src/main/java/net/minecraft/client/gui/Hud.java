package net.minecraft.client.gui;

/**
 * Stand-in for the game's Hud, written from this project's calls alone (see stubs/README.md).
 */
public class Hud {
}
