package net.minecraft.world.level;

/**
 * Stand-in for the game's Level, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Level {
}
