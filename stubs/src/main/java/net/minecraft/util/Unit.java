package net.minecraft.util;

/**
 * Stand-in for the game's Unit, written from this project's calls alone: the one value of a data
 * component that only marks (an elytra's glider).
 */
public enum Unit {
    INSTANCE
}
