package net.minecraft.world.entity;

/**
 * Stand-in for the game's EntitySpawnReason, written from this project's calls alone: why an entity is made.
 */
public enum EntitySpawnReason {
    COMMAND
}
