package net.minecraft.world.scores;

/**
 * Stand-in for the game's DisplaySlot, written from this project's calls alone: where an objective shows.
 */
public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
