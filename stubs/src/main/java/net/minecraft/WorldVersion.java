package net.minecraft;

/**
 * Stand-in for the game's WorldVersion, written from this project's calls alone: a version's name.
 */
public record WorldVersion(String name) {
}
