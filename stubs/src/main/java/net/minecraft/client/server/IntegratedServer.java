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

    // --- the server's levels and thread (ServerLarpModule) ---
    private final java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>, net.minecraft.server.level.ServerLevel> levels = new java.util.HashMap<>();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public net.minecraft.server.level.ServerLevel getLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        return levels.get(dimension);
    }

    /** Queues the task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // --- where the world is saved (PlayerBypassLightTracker) ---
    /** The path of a place in the world's folder: saves/LEVEL_NAME in the game folder. */
    public java.nio.file.Path getSavePath(net.minecraft.world.level.storage.LevelResource resource) {
        return net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("saves")
                .resolve(worldData.getLevelName()).resolve(resource.id());
    }
}
