package net.minecraft.world.level.levelgen;

/**
 * Stand-in for the game's Heightmap, written from this project's calls alone (see stubs/README.md).
 */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** The highest block that blocks motion or holds a fluid. */
        MOTION_BLOCKING
    }
}
