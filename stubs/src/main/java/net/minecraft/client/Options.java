package net.minecraft.client;

/**
 * Stand-in for the game's Options, written from this project's calls alone (see stubs/README.md).
 */
public class Options {
}
