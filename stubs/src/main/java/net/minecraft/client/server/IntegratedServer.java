package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

/**
 * Stand-in for the game's IntegratedServer, written from this project's calls alone (see stubs/README.md):
 * the server a singleplayer world runs on, with the world's saved data. The host never starts one.
 */
public class IntegratedServer {
    private final WorldData worldData;

    public IntegratedServer(WorldData worldData) {
        this.worldData = worldData;
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
