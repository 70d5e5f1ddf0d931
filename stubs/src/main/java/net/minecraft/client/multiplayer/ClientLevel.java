package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientLevel, written from this project's calls alone (see stubs/README.md).
 */
public class ClientLevel extends Level {

    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    // Numbers the client's block predictions and keeps the server's states under them.
    private final BlockStatePredictionHandler blockStatePredictionHandler = new BlockStatePredictionHandler();

    BlockStatePredictionHandler getBlockStatePredictionHandler() {
        return blockStatePredictionHandler;
    }

    /** The server acknowledged the predictions up to a sequence number. */
    public void handleBlockChangedAck(int sequence) {
        blockStatePredictionHandler.endPredictionsUpTo(sequence);
    }

    // --- entities (host) ---
    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    /** Ticks each entity once (those added or removed while ticking wait for the next tick). */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
    }
}
