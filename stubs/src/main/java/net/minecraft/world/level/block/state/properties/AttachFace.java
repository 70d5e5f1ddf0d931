package net.minecraft.world.level.block.state.properties;

/**
 * Stand-in for the game's AttachFace, written from this project's calls alone (see stubs/README.md).
 * Which face of its support a lever or button hangs on.
 */
public enum AttachFace {
    FLOOR,
    WALL,
    CEILING
}
