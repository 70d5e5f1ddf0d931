package net.minecraft.util;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's Util, written from this project's calls alone (see stubs/README.md). There is no
 * desktop here: a path asked to be opened in the system's file browser is only recorded.
 */
public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    /** The operating system, which opens files and folders with the system's own program. */
    public enum OS {
        UNKNOWN;

        private final List<Path> opened = new CopyOnWriteArrayList<>();

        public void openPath(Path path) {
            opened.add(path);
        }
    }

    // --- the clock animations run on (TextureTransform) ---
    /** Milliseconds of a steady clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
