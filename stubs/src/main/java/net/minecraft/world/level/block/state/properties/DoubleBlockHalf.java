package net.minecraft.world.level.block.state.properties;

/**
 * Stand-in for the game's DoubleBlockHalf, written from this project's calls alone (see stubs/README.md).
 */
public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
