package dev.dradanor.util.playerbypass;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.file.Path;

import net.minecraft.class_1132;
import net.minecraft.class_1923;
import net.minecraft.class_2596;
import net.minecraft.class_2672;
import net.minecraft.class_2676;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_6606;
import net.minecraft.class_746;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classifies the light received in chunk and light-update packets into per-section
 * snapshots and flags chunks whose sky light shows dark sections. It is driven from the
 * client tick and from applied packets.
 */
public final class PlayerBypassLightTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("dradanor");

    private static final Long2ObjectOpenHashMap<ChunkLightSnapshot> SNAPSHOTS = new Long2ObjectOpenHashMap<>();
    /**
     * Chunks already reported to the spotted listener; they stay flagged until the level changes.
     */
    private static final LongOpenHashSet ALERTED = new LongOpenHashSet();
    /**
     * Flagged chunks whose dark sections look suspicious; these are not reported to the
     * spotted listener.
     */
    private static final LongOpenHashSet SUSPECT = new LongOpenHashSet();

    /**
     * Why a chunk is suspect: a dark section the server earlier sent as not dark, or a dark
     * section whose surroundings are all airless.
     */
    static final int SUSPECT_TURNED_DARK = 0b01;
    static final int SUSPECT_AIRLESS = 0b10;

    /**
     * Per chunk, the bits of the sections the server has sent as not dark.
     */
    private static final Long2IntOpenHashMap SENT_NOT_DARK = new Long2IntOpenHashMap();
    private static final int MAX_REMEMBERED_CHUNKS = 250_000;

    /**
     * Which world and dimension SENT_NOT_DARK describes. Returning to the same place keeps
     * it; moving to another one clears it.
     */
    private static String sentPlace;

    /**
     * Light that arrived while the local player was below y 0, kept apart from the tracked
     * snapshots.
     */
    private static final Long2ObjectOpenHashMap<ChunkLightSnapshot> HELD = new Long2ObjectOpenHashMap<>();
    private static final ChunkEntryGuard ENTRY_GUARD = new ChunkEntryGuard();
    private static final ProtectedChunkStore PROTECTED_CHUNKS = ProtectedChunkStore.get();

    private static class_638 lastLevel;
    private static SpottedListener spottedListener;

    private PlayerBypassLightTracker() {
    }

    public static void onTick() {
        class_310 mc = class_310.method_1551();
        syncLevel(mc);
        class_746 player = mc.field_1724;
        if (lastLevel != null && player != null) {
            ENTRY_GUARD.update(V.chunkKey(player.method_31476()), PlayerBypassLightTracker::isLoaded, PlayerBypassLightTracker::isFlaggedOrHeld, PROTECTED_CHUNKS);
        }
        PROTECTED_CHUNKS.tickAutosave();
    }

    public static void onPacketApplied(class_2596<?> packet) {
        int chunkX;
        int chunkZ;
        class_6606 data;
        if (packet instanceof class_2672 chunk) {
            chunkX = V.x(chunk);
            chunkZ = V.z(chunk);
            data = V.light(chunk);
        } else if (packet instanceof class_2676 light) {
            chunkX = V.x(light);
            chunkZ = V.z(light);
            data = V.light(light);
        } else {
            return;
        }

        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        syncLevel(mc);
        if (level == null || data == null) {
            return;
        }
        if (mc.field_1724 != null && mc.field_1724.method_23318() < 0.0) {
            hold(chunkX, chunkZ, data, level.method_32890(), level.method_32891());
        } else {
            ingest(chunkX, chunkZ, data, level.method_32890(), level.method_32891());
        }
        rememberNotDark(chunkX, chunkZ, data, level.method_32890(), level.method_32891());
        visibilityRevision++;
    }

    private static void rememberNotDark(int chunkX, int chunkZ, class_6606 data, int sectionCount, int bottomSectionY) {
        int bits = LightDataClassifier.sentNotDark(data, sectionCount, bottomSectionY);
        if (bits == 0) {
            return;
        }
        if (SENT_NOT_DARK.size() >= MAX_REMEMBERED_CHUNKS) {
            // Bounds the memory; the earlier not-dark bits of every chunk are forgotten.
            SENT_NOT_DARK.clear();
        }
        long key = V.chunkKey(chunkX, chunkZ);
        SENT_NOT_DARK.put(key, SENT_NOT_DARK.get(key) | bits);
    }

    private static void syncLevel(class_310 mc) {
        class_638 level = mc.field_1687;
        if (level != lastLevel) {
            visibilityRevision++;
            SNAPSHOTS.clear();
            ALERTED.clear();
            SUSPECT.clear();
            HELD.clear();
            ENTRY_GUARD.reset();
            lastLevel = level;
            PROTECTED_CHUNKS.flush();
            if (level == null) {
                PROTECTED_CHUNKS.select(null, null);
            } else {
                String world = worldKey(mc);
                String dimension = level.method_27983().method_29177().toString();
                String place = world + '\n' + dimension;
                if (!place.equals(sentPlace)) {
                    SENT_NOT_DARK.clear();
                    sentPlace = place;
                }
                PROTECTED_CHUNKS.select(world, dimension);
            }
        }
    }

    private static String worldKey(class_310 mc) {
        class_1132 local = mc.method_1576();
        if (local != null) {
            Path folder = local.method_27050(class_5218.field_24188).normalize().getFileName();
            return ProtectedChunkStore.singleplayerKey(folder == null ? "world" : folder.toString());
        }
        class_642 server = mc.method_1558();
        return ProtectedChunkStore.serverKey(server == null ? null : server.field_3761);
    }

    private static void ingest(int chunkX, int chunkZ, class_6606 data, int sectionCount, int bottomSectionY) {
        long key = V.chunkKey(chunkX, chunkZ);
        if (HELD.containsKey(key)) {
            hold(chunkX, chunkZ, data, sectionCount, bottomSectionY);
        }
        ChunkLightSnapshot snapshot = SNAPSHOTS.get(key);
        boolean wasFlagged = snapshot != null && isFlagged(key, snapshot);
        if (snapshot == null || snapshot.sectionCount != sectionCount || snapshot.bottomSectionY != bottomSectionY) {
            snapshot = new ChunkLightSnapshot(sectionCount, bottomSectionY);
            SNAPSHOTS.put(key, snapshot);
        }
        // A malformed update is logged and skipped.
        try {
            LightDataClassifier.apply(data, snapshot);
        } catch (Throwable t) {
            LOGGER.error("Player Bypass light ingest failed for chunk {}, {}", chunkX, chunkZ, t);
            return;
        }

        boolean suspicious = snapshot.hasBaseSignal();
        if (suspicious && !PROTECTED_CHUNKS.flagAllowed(key, wasFlagged)) {
            // A protected chunk keeps no light state.
            SNAPSHOTS.remove(key);
        } else {
            int suspect = suspicious ? suspicion(key, chunkX, chunkZ, snapshot) : 0;
            if (suspicious && suspect != 0) {
                SUSPECT.add(key);
            } else if (suspicious) {
                SUSPECT.remove(key);
                if (spottedListener != null && ALERTED.add(key)) {
                    spottedListener.onChunkSpotted(chunkX, chunkZ);
                }
            } else if (!ALERTED.contains(key)) {
                SNAPSHOTS.remove(key);
                SUSPECT.remove(key);
            }
        }
    }

    /**
     * The SUSPECT_* reasons found among the chunk's dark candidate sections, or 0 as soon as
     * one of them neither was sent as not dark nor has airless surroundings.
     */
    private static int suspicion(long key, int chunkX, int chunkZ, ChunkLightSnapshot snapshot) {
        int sentNotDark = SENT_NOT_DARK.get(key);
        int why = 0;
        for (int i = 1; i < snapshot.sectionCount + 1; i++) {
            if (ChunkLightSnapshot.candidate(i, snapshot.bottomSectionY) && snapshot.sky[i] == LightSectionStatus.ZEROED_PRESENT) {
                if (i < 32 && (sentNotDark >>> i & 1) != 0) {
                    // The server sent this section as not dark before.
                    why |= SUSPECT_TURNED_DARK;
                } else if (lastLevel != null && DarkSectionCheck.airlessAround(lastLevel, chunkX, snapshot.bottomSectionY + i - 1, chunkZ)) {
                    // The section and all its neighbours hold no air.
                    why |= SUSPECT_AIRLESS;
                } else {
                    // Air nearby, or no level to check against.
                    return 0;
                }
            }
        }
        return why;
    }

    /**
     * Applies light received while the player is below y 0 to the held snapshot of the chunk.
     */
    private static void hold(int chunkX, int chunkZ, class_6606 data, int sectionCount, int bottomSectionY) {
        long key = V.chunkKey(chunkX, chunkZ);
        ChunkLightSnapshot snapshot = HELD.get(key);
        if (snapshot == null || snapshot.sectionCount != sectionCount || snapshot.bottomSectionY != bottomSectionY) {
            snapshot = new ChunkLightSnapshot(sectionCount, bottomSectionY);
        }
        try {
            LightDataClassifier.apply(data, snapshot);
        } catch (Throwable t) {
            LOGGER.error("Player Bypass light hold failed for chunk {}, {}", chunkX, chunkZ, t);
            return;
        }
        if (!snapshot.hasBaseSignal() || !PROTECTED_CHUNKS.flagAllowed(key, false)) {
            HELD.remove(key);
            return;
        }
        HELD.put(key, snapshot);
    }

    @FunctionalInterface
    public interface SpottedListener {

        void onChunkSpotted(int chunkX, int chunkZ);
    }

    public static void setSpottedListener(SpottedListener listener) {
        spottedListener = listener;
    }

    /** The live map; callers must copy the entries they keep before the next packet lands. */
    public static Long2ObjectMap<ChunkLightSnapshot> snapshots() {
        return SNAPSHOTS;
    }

    /** Bumped on every applied light packet and on every level change. */
    public static long visibilityRevision() {
        return visibilityRevision;
    }

    public static boolean isSuspect(long chunkKey) {
        return SUSPECT.contains(chunkKey);
    }

    public static boolean isFlagged(long chunkKey, ChunkLightSnapshot snapshot) {
        return ALERTED.contains(chunkKey) || snapshot.hasBaseSignal();
    }

    public static boolean isFlagged(long chunkKey) {
        ChunkLightSnapshot snapshot = SNAPSHOTS.get(chunkKey);
        return snapshot != null && isFlagged(chunkKey, snapshot);
    }

    private static boolean isFlaggedOrHeld(long chunkKey) {
        return isFlagged(chunkKey) || HELD.containsKey(chunkKey);
    }

    private static boolean isLoaded(long chunkKey) {
        return lastLevel != null && lastLevel.method_2935().method_12123(class_1923.method_8325(chunkKey), class_1923.method_8332(chunkKey));
    }

    private static long visibilityRevision;
}
