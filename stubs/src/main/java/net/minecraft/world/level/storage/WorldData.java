package net.minecraft.world.level.storage;

/**
 * Stand-in for the game's WorldData, written from this project's calls alone (see stubs/README.md): a saved
 * world's settings.
 */
public interface WorldData {
    String getLevelName();
}
