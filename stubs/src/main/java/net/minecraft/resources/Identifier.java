package net.minecraft.resources;

/**
 * Stand-in for the game's Identifier, written from this project's calls alone (see stubs/README.md).
 */
public final class Identifier {
}
