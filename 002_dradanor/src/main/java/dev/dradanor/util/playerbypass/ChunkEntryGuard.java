package dev.dradanor.util.playerbypass;

import java.util.function.LongPredicate;

/**
 * Protects each loaded chunk the player walks into while it shows nothing: its light changes after that
 * are the player's own doing (digging, building), so the chunk is never flagged for them.
 */
final class ChunkEntryGuard {
    private long lastChunk;
    private boolean inside;

    /** Called each tick with the player's chunk. */
    void update(long chunk, LongPredicate loaded, LongPredicate flaggedOrHeld, ProtectedChunkStore store) {
        if (inside && chunk == lastChunk) return;
        if (!loaded.test(chunk)) return;
        lastChunk = chunk;
        inside = true;
        if (!flaggedOrHeld.test(chunk)) store.protect(chunk);
    }

    /** A new level: the next chunk counts as entered. */
    void reset() {
        inside = false;
    }
}
