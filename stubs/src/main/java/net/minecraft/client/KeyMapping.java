package net.minecraft.client;

/**
 * Stand-in for the game's KeyMapping, written from this project's calls alone (see stubs/README.md).
 */
public class KeyMapping {
}
