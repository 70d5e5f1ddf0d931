package net.minecraft.client;

/**
 * Stand-in for the game's DeltaTracker, written from this project's calls alone (see stubs/README.md).
 */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
