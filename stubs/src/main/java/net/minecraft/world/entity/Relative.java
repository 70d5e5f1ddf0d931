package net.minecraft.world.entity;

/**
 * Stand-in for the game's Relative, written from this project's calls alone (see stubs/README.md): which
 * parts of a teleport are added to where the entity is instead of replacing it.
 */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
