package dev.dradanor.util.playerbypass;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The chunks the player has been in, per world and dimension, kept in dradanor/protected-chunks in the game
 * folder (one chunk key a line). A protected chunk is not flagged unless it already was.
 */
final class ProtectedChunkStore {
    private static final Logger LOGGER = LoggerFactory.getLogger("dradanor");
    private static final ProtectedChunkStore INSTANCE = new ProtectedChunkStore();
    /** Ticks between saves of a changed set. */
    private static final int AUTOSAVE_TICKS = 600;

    private final LongOpenHashSet chunks = new LongOpenHashSet();
    private Path file;
    private boolean dirty;
    private int ticks;

    static ProtectedChunkStore get() {
        return INSTANCE;
    }

    static String singleplayerKey(String folder) {
        return "sp-" + folder;
    }

    static String serverKey(String ip) {
        return "mp-" + (ip == null ? "unknown" : ip.toLowerCase(Locale.ROOT));
    }

    /** Switches to the set of a world and dimension (null for none), loading it from its file. */
    void select(String world, String dimension) {
        chunks.clear();
        dirty = false;
        file = world == null ? null : FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("protected-chunks")
                .resolve(safe(world)).resolve(safe(dimension) + ".txt");
        if (file == null || !Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                if (!line.isBlank()) chunks.add(Long.parseLong(line.trim()));
            }
        } catch (IOException | NumberFormatException e) {
            LOGGER.warn("Could not read protected chunks from {}", file, e);
        }
    }

    void protect(long chunk) {
        if (file != null && chunks.add(chunk)) dirty = true;
    }

    /** Whether a chunk may be flagged: it was flagged already, or the player was never in it. */
    boolean flagAllowed(long chunk, boolean wasFlagged) {
        return wasFlagged || !chunks.contains(chunk);
    }

    void tickAutosave() {
        if (++ticks >= AUTOSAVE_TICKS) {
            ticks = 0;
            flush();
        }
    }

    /** Saves the set if it changed. */
    void flush() {
        if (!dirty || file == null) return;
        try {
            Files.createDirectories(file.getParent());
            StringBuilder text = new StringBuilder();
            for (long chunk : chunks) text.append(chunk).append('\n');
            Files.writeString(file, text);
            dirty = false;
        } catch (IOException e) {
            LOGGER.warn("Could not save protected chunks to {}", file, e);
        }
    }

    private static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
