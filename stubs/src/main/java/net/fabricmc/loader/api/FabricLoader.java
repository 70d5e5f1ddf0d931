package net.fabricmc.loader.api;

import host.ModJson;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for the Fabric Loader's FabricLoader, written from this project's calls alone (see
 * stubs/README.md). The one loaded mod is the one whose fabric.mod.json is on the class path. The game
 * dir is the folder in system property {@code host.gameDir}, else {@code run/} in the working directory.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private ModContainer mod;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    private synchronized ModContainer mod() {
        if (mod == null) {
            ModJson json = ModJson.read();
            ModMetadata metadata = new ModMetadata(json.id(), new Version(json.version()));
            mod = () -> metadata;
        }
        return mod;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mod().getMetadata().getId().equals(id) ? Optional.of(mod()) : Optional.empty();
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    // The game dir is read once, as the loader fixes it for the whole run (tests share one started host).
    private Path gameDir;

    public synchronized Path getGameDir() {
        if (gameDir == null) gameDir = Path.of(System.getProperty("host.gameDir", "run")).toAbsolutePath();
        return gameDir;
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
