package net.minecraft.client;

/**
 * Stand-in for the game's DeltaTracker, written from this project's calls alone (see stubs/README.md).
 */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    // --- the client's frame timer (MinecraftClientMixin) ---
    class Timer implements DeltaTracker {
        private float partialTick;

        public void advance(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
