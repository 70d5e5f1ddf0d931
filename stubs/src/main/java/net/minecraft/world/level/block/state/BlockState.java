package net.minecraft.world.level.block.state;

/**
 * Stand-in for the game's BlockState, written from this project's calls alone (see stubs/README.md).
 */
public class BlockState {
}
