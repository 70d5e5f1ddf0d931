package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for the game's ServerLevel, written from this project's calls alone: the integrated
 * server's copy of a level, with its loaded chunks.
 */
public class ServerLevel {
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The loaded chunks by position. */
    public static class ServerChunkCache {
        private final Map<Long, LevelChunk> chunks = new HashMap<>();

        public void add(int x, int z, LevelChunk chunk) {
            chunks.put(net.minecraft.world.level.ChunkPos.pack(x, z), chunk);
        }

        /** The chunk, or null when it isn't loaded. */
        public LevelChunk getChunk(int x, int z) {
            return chunks.get(net.minecraft.world.level.ChunkPos.pack(x, z));
        }
    }
}
