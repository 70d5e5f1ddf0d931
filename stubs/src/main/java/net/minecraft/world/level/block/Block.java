package net.minecraft.world.level.block;

/**
 * Stand-in for the game's Block, written from this project's calls alone (see stubs/README.md).
 */
public class Block {
}
