package net.minecraft.core;

/**
 * Stand-in for the game's BlockPos, written from this project's calls alone (see stubs/README.md).
 */
public class BlockPos {
}
