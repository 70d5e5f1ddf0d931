package net.minecraft.world.level.levelgen;

/**
 * Stand-in for the game's Heightmap, written from this project's calls alone (see stubs/README.md).
 */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** The highest block that blocks motion or holds a fluid. */
        MOTION_BLOCKING,
        /** The same, passing through leaves (GroundTops). */
        MOTION_BLOCKING_NO_LEAVES,
        /** The highest block that is not air. */
        WORLD_SURFACE
    }

    // --- one chunk column's heights (LevelChunk.getHeightmap) ---
    private net.minecraft.world.level.Level level;
    private net.minecraft.world.level.ChunkPos chunk;
    private Types type;

    public Heightmap(net.minecraft.world.level.Level level, net.minecraft.world.level.ChunkPos chunk, Types type) {
        this.level = level;
        this.chunk = chunk;
        this.type = type;
    }

    /** The y just above the highest block of this kind at the column (x, z inside the chunk, 0-15). */
    public int get(int x, int z) {
        return level.getHeight(type, chunk.getMinBlockX() + x, chunk.getMinBlockZ() + z);
    }
}
