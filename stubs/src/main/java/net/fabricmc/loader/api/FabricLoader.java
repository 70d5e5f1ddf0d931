package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for the Fabric Loader's FabricLoader, written from this project's calls alone.
 * The game folder is the system property {@code dradanor.gameDir}, else {@code run} under the working folder.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return Holder.INSTANCE;
    }

    Path getGameDir();

    final class Holder {
        static final FabricLoader INSTANCE = () -> Path.of(System.getProperty("dradanor.gameDir", "run"));

        private Holder() {}
    }
}
