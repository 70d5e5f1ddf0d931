package net.minecraft.world.level.chunk.status;

/**
 * Stand-in for the game's ChunkStatus; the client only holds full chunks. Written from this project's calls alone.
 */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
