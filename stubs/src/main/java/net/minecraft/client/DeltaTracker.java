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

        // --- the frame clock that turns time passed into ticks (host :wait, the mod's TimerMixin) ---
        /** How long one tick lasts at the normal rate of 20 a second. */
        private float msPerTick = 50.0f;
        private long lastMs;

        /** Moves the clock to timeMillis: returns the whole ticks that passed and keeps the rest as the partial tick. */
        public int advanceTime(long timeMillis, boolean advanceGameTime) {
            float ticks = partialTick + (timeMillis - lastMs) / msPerTick;
            lastMs = timeMillis;
            int whole = (int) ticks;
            partialTick = ticks - whole;
            return whole;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
