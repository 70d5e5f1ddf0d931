package net.minecraft.client.multiplayer.prediction;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BlockStatePredictionHandler, written from this project's calls alone (see stubs/README.md).
 * Numbers the client's block predictions and keeps, per packed block position, the state the
 * server last confirmed while a prediction on it is open.
 */
public class BlockStatePredictionHandler implements AutoCloseable {
    private final Long2ObjectOpenHashMap<ServerVerifiedState> serverVerifiedStates = new Long2ObjectOpenHashMap<>();
    private int currentSequenceNr;

    public BlockStatePredictionHandler startPredicting() {
        currentSequenceNr++;
        return this;
    }

    public int currentSequence() {
        return currentSequenceNr;
    }

    /** The server says {@code pos} holds {@code state}: kept under an open prediction there (true), else false. */
    public boolean updateKnownServerState(net.minecraft.core.BlockPos pos, BlockState state) {
        ServerVerifiedState known = serverVerifiedStates.get(pos.asLong());
        if (known == null) return false;
        serverVerifiedStates.put(pos.asLong(), new ServerVerifiedState(known.sequence(), state));
        return true;
    }

    /** Closes the predictions up to a sequence the server acknowledged. */
    public void endPredictionsUpTo(int sequence) {
        serverVerifiedStates.values().removeIf(s -> s.sequence() <= sequence);
    }

    public record ServerVerifiedState(int sequence, BlockState blockState) {
    }

    /** Ends the prediction block that startPredicting opened; the sequence number stays for the server. */
    @Override
    public void close() {
    }
}
