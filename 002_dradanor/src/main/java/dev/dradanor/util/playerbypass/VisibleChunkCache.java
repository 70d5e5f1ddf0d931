package dev.dradanor.util.playerbypass;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.function.LongPredicate;

import net.minecraft.world.level.ChunkPos;

/**
 * The flagged chunks within a square of chunks around the player, split into bases and suspects. They are
 * worked out again only when the light data or the player's chunk changed.
 */
public final class VisibleChunkCache {
    /** Whether a chunk's snapshot flags it. */
    @FunctionalInterface
    public interface Flagged {
        boolean test(long key, ChunkLightSnapshot snapshot);
    }

    private final int radius;
    private final LongOpenHashSet bases = new LongOpenHashSet();
    private final LongOpenHashSet suspects = new LongOpenHashSet();
    private long revision = Long.MIN_VALUE;
    private int centerX;
    private int centerZ;

    public VisibleChunkCache(int radius) {
        this.radius = radius;
    }

    /** Forgets the last result, so the next update works it out again. */
    public void invalidate() {
        revision = Long.MIN_VALUE;
        bases.clear();
        suspects.clear();
    }

    public void update(long revision, int centerX, int centerZ, Long2ObjectMap<ChunkLightSnapshot> snapshots,
                       Flagged flagged, LongPredicate suspect) {
        if (revision == this.revision && centerX == this.centerX && centerZ == this.centerZ) return;
        this.revision = revision;
        this.centerX = centerX;
        this.centerZ = centerZ;
        bases.clear();
        suspects.clear();
        for (Long2ObjectMap.Entry<ChunkLightSnapshot> entry : snapshots.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            if (Math.abs(ChunkPos.getX(key) - centerX) > radius || Math.abs(ChunkPos.getZ(key) - centerZ) > radius) continue;
            if (!flagged.test(key, entry.getValue())) continue;
            (suspect.test(key) ? suspects : bases).add(key);
        }
    }

    public LongSet bases() {
        return bases;
    }

    public LongSet suspects() {
        return suspects;
    }
}
