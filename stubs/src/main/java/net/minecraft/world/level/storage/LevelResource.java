package net.minecraft.world.level.storage;

/**
 * Stand-in for the game's LevelResource, written from this project's calls alone: a place inside a saved
 * world's folder, by its relative path ("." for the folder itself).
 */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
