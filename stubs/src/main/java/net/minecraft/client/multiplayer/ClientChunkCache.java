package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Stand-in for the game's ClientChunkCache: hands out the loaded chunks of the client level.
 * Written from this project's calls alone.
 */
public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The chunk, or null when it is not loaded (the client never loads on demand). */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return level.hasChunk(x, z) ? new LevelChunk(level, x, z) : null;
    }

    /** Whether the chunk column is loaded. */
    public boolean hasChunk(int x, int z) {
        return level.hasChunk(x, z);
    }

    /** The loaded chunk, or null (ChunkScannerModule, BetterSusChunkModule). */
    public LevelChunk getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false);
    }
}
