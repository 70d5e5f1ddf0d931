package net.minecraft.world.entity;

/**
 * Stand-in for the game's Entity, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Entity {
}
