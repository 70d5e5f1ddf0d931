package net.minecraft.client;

/**
 * Stand-in for the game's PrioritizeChunkUpdates option values, written from this project's calls alone:
 * which chunk rebuilds are done at once.
 */
public enum PrioritizeChunkUpdates {
    NONE,
    PLAYER_AFFECTED,
    NEARBY
}
