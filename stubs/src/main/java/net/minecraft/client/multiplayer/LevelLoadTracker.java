package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

/**
 * Stand-in for the game's LevelLoadTracker, written from this project's calls alone: tells when the
 * level around a joining player is loaded.
 */
public class LevelLoadTracker {
    /** Waits until the chunks around the player are loaded. */
    public static class WaitingForPlayerChunk {
        private final LocalPlayer player;
        private final ClientLevel level;

        public WaitingForPlayerChunk(LocalPlayer player, ClientLevel level) {
            this.player = player;
            this.level = level;
        }

        /** Ready once the player's chunk and the eight around it are loaded. */
        public boolean isReady() {
            BlockPos pos = player.blockPosition();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (!level.getChunkSource().hasChunk((pos.getX() >> 4) + dx, (pos.getZ() >> 4) + dz)) return false;
                }
            }
            return true;
        }
    }
}
