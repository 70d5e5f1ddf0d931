package net.minecraft.world.level.block;

/**
 * Stand-in for the game's Blocks, written from this project's calls alone (see stubs/README.md).
 */
public final class Blocks {
}
