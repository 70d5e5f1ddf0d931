package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_2404;
import net.minecraft.class_2488;
import net.minecraft.class_2672;
import net.minecraft.class_2678;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2804;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3558;
import net.minecraft.class_3612;
import net.minecraft.class_4076;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_7115;

public final class BetterSusChunkModule extends Module {

    private static final String DONUT_BRAND = "DonutFolia";

    private static final int KELP = 0;
    private static final int CAVE_VINES = 1;
    private static final int WEEPING_VINES = 2;
    private static final int BAMBOO = 3;
    private static final int SUGAR_CANE = 4;
    private static final int CACTUS = 5;
    private static final int COCOA = 6;
    private static final int BERRY = 7;
    private static final int NETHER_WART = 8;
    private static final int CROP = 9;
    private static final int STEM = 10;
    private static final int AMETHYST = 11;
    private static final int VINE = 12;
    private static final int LEAVES = 13;
    private static final int SOIL = 14;
    private static final int PROPAGULE = 15;
    private static final int EYEBLOSSOM = 16;
    private static final int SNOW = 17;
    private static final int ICE = 18;
    private static final int EVIDENCE_KINDS = 19;

    /** Minimum light at which growth is treated as owed. */
    private static final int GROWTH_LIGHT = 9;
    /** Light level that counts as full. */
    private static final int FULL_LIGHT = 15;
    /** Light reaching a block at which snow and ice are no longer owed there. */
    private static final int MELT_LIGHT = 10;
    /** Bamboo height at which it is no longer expected to grow. */
    private static final int BAMBOO_LIMIT = 16;
    /** Columns shorter than this are still expected to grow. */
    private static final int SHORT_COLUMN = 3;
    /** Plain kelp only grows while the age property is below this. */
    private static final int KELP_MAX_AGE = 25;
    /** Ticks in a full in-game day. */
    private static final int DAY_TICKS = 24_000;
    /** Opening and closing times and the observation lag. */
    private static final int EYEBLOSSOM_OPENS = 12_600;
    private static final int EYEBLOSSOM_CLOSES = 23_401;
    private static final int EYEBLOSSOM_SETTLE = 4_000;
    /** Late eyeblossoms needed before they count. */
    private static final int EYEBLOSSOM_MIN = 3;
    /** Minimum shaft depth that counts as a hole. */
    private static final int HOLE_DEPTH = 2;
    /** Sides that must have cleared chunks nearby. */
    private static final int ENCLOSED_SIDES = 3;
    /** Primary set is recomputed every so many ticks; rendering reads it in between. */
    private static final int REFRESH_TICKS = 20;
    /** Extra chunks past the view distance to rescan. */
    private static final int LOADED_MARGIN = 3;

    private static final class_2350[] DIRECTIONS = class_2350.values();
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int FILL_ALPHA = 100;

    private final NumberSetting simDistance = add(new NumberSetting(
            "Simulation Distance", "Simulation Distance", 4.0, 2.0, 16.0, 1.0));
    private final NumberSetting yLimit = add(new NumberSetting(
            "Max Y", "Only flag things below this height (bases hide under y 0)",
            0.0, -64.0, 320.0, 1.0));
    private final ColorSetting chunkColor = add(new ColorSetting(
            "Chunk Color", "Chunk Color", 0xFFFF0000));
    private final NumberSetting sensitivity = add(new NumberSetting(
            "Sensitivity", "Sensitivity", 40.0, 1.0, 500.0, 1.0));
    private final BoolSetting holeFilter = add(new BoolSetting(
            "Hole Filter", "Hole Filter", false));
    /** Chunks around a candidate in which a hole rules it out. */
    private final NumberSetting holeDistance = add(new NumberSetting(
            "Hole Distance", "Hole Distance", 2.0, 0.0, 8.0, 1.0));
    /** When on, only the ticked evidence kinds count. */
    private final BoolSetting customEvidence = add(new BoolSetting(
            "Custom Flags", "Custom Flags", false));
    private final BoolSetting[] evidence = {
            evidence("count-kelp", "Kelp"),
            evidence("count-cave-vines", "Cave Vines"),
            evidence("count-weeping-vines", "Weeping Vines"),
            evidence("count-bamboo", "Bamboo"),
            evidence("count-sugar-cane", "Sugar Cane"),
            evidence("count-cactus", "Cactus"),
            evidence("count-cocoa", "Cocoa"),
            evidence("count-sweet-berries", "Sweet Berries"),
            evidence("count-nether-wart", "Nether Wart"),
            evidence("count-crops", "Crops"),
            evidence("count-stems", "Stems"),
            evidence("count-amethyst", "Amethyst"),
            evidence("count-vines", "Vines"),
            evidence("count-leaves", "Leaves"),
            evidence("count-grass-dirt", "Grass & Dirt"),
            evidence("count-propagules", "Mangrove Propagules"),
            evidence("count-eyeblossoms", "Eyeblossoms"),
            evidence("count-snow", "Snow"),
            evidence("count-ice", "Ice"),
    };

    /** Guards everything the worker thread touches. */
    private final Object lock = new Object();
    private final Long2ObjectOpenHashMap<Record> records = new Long2ObjectOpenHashMap<>();
    private final Long2IntOpenHashMap clearCoverage = new Long2IntOpenHashMap();
    private final Long2IntOpenHashMap support = new Long2IntOpenHashMap();
    private final LongOpenHashSet scanned = new LongOpenHashSet();
    private final LongArrayList distant = new LongArrayList();
    private final Set<Long> pending = ConcurrentHashMap.newKeySet();
    private final Set<Long> kelpChunks = ConcurrentHashMap.newKeySet();
    private final Set<Long> seenKelp = ConcurrentHashMap.newKeySet();
    /** Recomputed on the client thread, read during rendering. */
    private volatile LongSet primary = LongSets.EMPTY_SET;
    /**
     * Bumped on every reset. A scan carries the generation it started under,
     * so a scan outliving the state it was reading cannot write into the new
     * state.
     */
    private volatile int generation;
    /** Set when the evidence settings change, honoured on the next tick. */
    private volatile boolean dirty;
    /** Which evidence counts, index-aligned with {@link #evidence}. */
    private volatile boolean[] counted = new boolean[EVIDENCE_KINDS];
    private ExecutorService executor;
    private class_5321<class_1937> worldKey;
    private int tickCounter;

    public BetterSusChunkModule() {
        super("Better Sus Chunk", "Marks chunks no player has been near: areas with overdue natural growth rule themselves out.", Category.ESP);
        holeDistance.visibleWhen(holeFilter::get);
        for (BoolSetting kind : evidence) {
            kind.visibleWhen(customEvidence::get);
        }
        refreshEvidence();
    }

    private BoolSetting evidence(String id, String name) {
        return add(new BoolSetting(name, "Count " + name + " as a sign someone was here", true));
    }

    /**
     * Copies the evidence switches into the array the scan thread reads and
     * requests a rescan.
     */
    private void refreshEvidence() {
        boolean custom = customEvidence.get();
        boolean[] next = new boolean[EVIDENCE_KINDS];
        for (int i = 0; i < next.length; i++) {
            next[i] = !custom || evidence[i].get().booleanValue();
        }
        counted = next;
        dirty = true;
    }

    @Override
    protected void onEnable() {
        resetState();
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "dradanor Better Sus Chunk");
            thread.setDaemon(true);
            return thread;
        });
        class_638 level = class_310.method_1551().field_1687;
        worldKey = level == null ? null : level.method_27983();
        dirty = false;
        rescanLoadedChunks();
    }

    @Override
    protected void onDisable() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        resetState();
        worldKey = null;
    }

    private void resetState() {
        synchronized (lock) {
            generation++;
            clearCoverage.clear();
            support.clear();
            records.clear();
            scanned.clear();
            pending.clear();
            kelpChunks.clear();
            seenKelp.clear();
        }
        primary = LongSets.EMPTY_SET;
        tickCounter = 0;
    }

    private void rescanLoadedChunks() {
        class_638 level = mc.field_1687;
        if (!(isEnabled() && mc.field_1724 != null && level != null)) {
            return;
        }
        resetState();
        int radius = mc.field_1690.method_38521() + LOADED_MARGIN;
        class_1923 center = mc.field_1724.method_31476();
        for (int x = (center.method_8326() >> 4) - radius; x <= (center.method_8326() >> 4) + radius; x++) {
            for (int z = (center.method_8328() >> 4) - radius; z <= (center.method_8328() >> 4) + radius; z++) {
                if (level.method_8393(x, z)) {
                    scheduleScan(chunkKey(x, z));
                }
            }
        }
    }

    private void scheduleScan(long key) {
        ExecutorService worker = executor;
        if (worker == null || worker.isShutdown() || !pending.add(key)) {
            return;
        }
        int expected = generation;
        worker.submit(() -> runScan(key, expected));
    }

    private void runScan(long key, int expected) {
        pending.remove(key);
        if (expected != generation || !isEnabled()) {
            return;
        }
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return;
        }
        int cx = class_1923.method_8325(key);
        int cz = class_1923.method_8332(key);
        if (!level.method_8393(cx, cz)) {
            return;
        }
        class_2818 chunk = level.method_8497(cx, cz);
        if (chunk != null) {
            rescan(level, key, chunk, expected);
        }
    }

    private void rescan(class_638 level, long key, class_2818 chunk, int expected) {
        Record old = removeRecord(key);
        Source fresh = scanChunk(level, key, chunk);
        synchronized (lock) {
            if (expected != generation) {
                return;
            }
            Record merged = new Record(
                    fresh.clears() || (old != null && old.clears()),
                    simDistance.get().intValue(),
                    fresh.hole() || (old != null && old.hole()),
                    Math.max(fresh.weight(), old == null ? 0 : old.weight()));
            scanned.add(key);
            records.put(key, merged);
            if (merged.clears()) {
                int cx = class_1923.method_8325(key);
                int cz = class_1923.method_8332(key);
                int reach = 2 * merged.radius() + 2;
                for (int dx = -merged.radius(); dx <= merged.radius(); dx++) {
                    for (int dz = -merged.radius(); dz <= merged.radius(); dz++) {
                        clearCoverage.addTo(chunkKey(cx + dx, cz + dz), 1);
                    }
                }
                for (int dx = -reach; dx <= reach; dx++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        support.addTo(chunkKey(cx + dx, cz + dz), merged.weight());
                    }
                }
            }
        }
    }

    private Record removeRecord(long key) {
        synchronized (lock) {
            Record old = records.remove(key);
            scanned.remove(key);
            if (old != null && old.clears()) {
                int cx = class_1923.method_8325(key);
                int cz = class_1923.method_8332(key);
                int reach = 2 * old.radius() + 2;
                for (int dx = -old.radius(); dx <= old.radius(); dx++) {
                    for (int dz = -old.radius(); dz <= old.radius(); dz++) {
                        subtract(clearCoverage, chunkKey(cx + dx, cz + dz), 1);
                    }
                }
                for (int dx = -reach; dx <= reach; dx++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        subtract(support, chunkKey(cx + dx, cz + dz), old.weight());
                    }
                }
                return old;
            }
            return old;
        }
    }

    private static void subtract(Long2IntOpenHashMap map, long key, int amount) {
        if (!map.containsKey(key)) {
            return;
        }
        int value = map.get(key);
        if (value <= amount) {
            map.remove(key);
        } else {
            map.put(key, value - amount);
        }
    }

    /**
     * Counts the overdue growth below the height limit in a chunk and, when
     * the hole filter is on, checks the chunk for holes.
     */
    private Source scanChunk(class_638 level, long key, class_2818 chunk) {
        boolean donut = donutServer();
        boolean[] counts = counted;
        int count = donut && counts[KELP] && yLimit.getInt() > level.method_8615()
                && kelpChunks.contains(Long.valueOf(key)) ? 1 : 0;
        BlockReader blocks = new BlockReader(level);
        class_1923 pos = chunk.method_12004();
        int minX = pos.method_8326();
        int minZ = pos.method_8328();
        Boolean bloomsOpen = eyeblossomsOpen(level);
        int lateBlooms = 0;
        int settledBlooms = 0;
        class_2826[] sections = chunk.method_12006();
        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];
            if (section == null || section.method_38292() || !section.method_19523(state -> kindOf(state, counts) >= 0)) {
                continue;
            }
            int baseY = chunk.method_31607() + (i << 4);
            if (baseY >= yLimit.getInt()) {
                continue;
            }
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);
                        int kind = kindOf(state, counts);
                        if (kind < 0) {
                            continue;
                        }
                        if (kind == PROPAGULE) {
                            if (state.method_11654(class_7115.field_37588) < 4) {
                                count++;
                            }
                        } else if (kind == EYEBLOSSOM) {
                            if (bloomsOpen != null) {
                                if (state.method_27852(class_2246.field_55060) == bloomsOpen) {
                                    settledBlooms++;
                                } else {
                                    lateBlooms++;
                                }
                            }
                        } else if (owed(blocks, minX + x, baseY + y, minZ + z, state, kind, donut)) {
                            count++;
                        }
                    }
                }
            }
        }
        if (settledBlooms == 0 && lateBlooms >= EYEBLOSSOM_MIN) {
            count += lateBlooms;
        }
        if ((counts[SNOW] || counts[ICE]) && chunk.method_39295(class_2902.class_2903.field_13197)) {
            class_2902 heightmap = chunk.method_12032(class_2902.class_2903.field_13197);
            int seaLevel = level.method_8615();
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    int y = heightmap.method_12603(x, z);
                    if (y < yLimit.getInt() && surfaceOwed(level, blocks, minX + x, y, minZ + z, seaLevel, donut, counts)) {
                        count++;
                    }
                }
            }
        }
        boolean hole = holeFilter.get() && hasHole(level, pos);
        return new Source(count > 0, hole, count);
    }

    /** Maps a block to its evidence kind when that kind is switched on, else -1. */
    private static int kindOf(class_2680 state, boolean[] counts) {
        int kind = classify(state);
        return kind >= 0 && counts[kind] ? kind : -1;
    }

    /** Evidence kind of a block regardless of settings, or -1. */
    private static int classify(class_2680 state) {
        class_2248 block = state.method_26204();
        if (block == class_2246.field_9993) {
            return KELP;
        }
        if (block == class_2246.field_28675) {
            return CAVE_VINES;
        }
        if (block == class_2246.field_22123) {
            return WEEPING_VINES;
        }
        if (block == class_2246.field_10211) {
            return BAMBOO;
        }
        if (block == class_2246.field_10424) {
            return SUGAR_CANE;
        }
        if (block == class_2246.field_10029) {
            return CACTUS;
        }
        if (block == class_2246.field_10302) {
            return COCOA;
        }
        if (block == class_2246.field_16999) {
            return BERRY;
        }
        if (block == class_2246.field_9974) {
            return NETHER_WART;
        }
        if (block == class_2246.field_46286 || block == class_2246.field_46287) {
            return STEM;
        }
        if (block == class_2246.field_10597) {
            return VINE;
        }
        if (block == class_2246.field_27160 || block == class_2246.field_27161 || isBud(state)) {
            return AMETHYST;
        }
        if (block == class_2246.field_37544) {
            return state.method_11654(class_7115.field_37591) ? PROPAGULE : -1;
        }
        if (block == class_2246.field_55060 || block == class_2246.field_55061) {
            return EYEBLOSSOM;
        }
        if (block instanceof class_2302) {
            return CROP;
        }
        if (block instanceof class_2397) {
            return LEAVES;
        }
        if (isGrass(state) || state.method_27852(class_2246.field_10566)) {
            return SOIL;
        }
        return -1;
    }

    /**
     * Which state overworld eyeblossoms should have settled into by now.
     *
     * @return {@code true} when they should be open, {@code false} when closed, {@code null} when
     * unknown and no evidence is safe to draw.
     */
    private static Boolean eyeblossomsOpen(class_638 level) {
        if (level.method_27983() != class_1937.field_25179 || level.method_8597().comp_5219()) {
            return null;
        }
        int time = Math.floorMod(Mc.dayTime(), DAY_TICKS);
        boolean open = time >= EYEBLOSSOM_OPENS && time < EYEBLOSSOM_CLOSES;
        int since = open ? time - EYEBLOSSOM_OPENS : Math.floorMod(time - EYEBLOSSOM_CLOSES, DAY_TICKS);
        return since >= EYEBLOSSOM_SETTLE ? Boolean.valueOf(open) : null;
    }

    private static boolean owed(BlockReader blocks, int x, int y, int z, class_2680 state, int kind, boolean donut) {
        if (kind == SOIL) {
            return soilOwed(blocks, x, y, z, state);
        }
        if (donut) {
            if (kind == KELP) {
                return blocks.state(x, y + 1, z).method_27852(class_2246.field_10382)
                        && column(blocks, x, y, z, class_2246.field_10463, SHORT_COLUMN) < SHORT_COLUMN;
            }
            if (kind == AMETHYST) {
                return isBud(state);
            }
            if (kind == CAVE_VINES) {
                return false;
            }
        }
        return growthOwed(blocks, x, y, z, state);
    }

    /** Whether {@code state} still lacks growth it should already have had. */
    private static boolean growthOwed(BlockReader blocks, int x, int y, int z, class_2680 state) {
        class_2248 block = state.method_26204();
        if (block == class_2246.field_9993) {
            return state.method_11654(class_2741.field_12517) < KELP_MAX_AGE
                    && blocks.state(x, y + 1, z).method_27852(class_2246.field_10382);
        }
        if (block == class_2246.field_28675 || block == class_2246.field_22123) {
            return state.method_11654(class_2741.field_12517) < 25 && blocks.state(x, y - 1, z).method_26215();
        }
        if (block == class_2246.field_10211) {
            return state.method_11654(class_2741.field_12549) == 0
                    && blocks.state(x, y + 1, z).method_26215()
                    && bambooBelow(blocks, x, y, z) + 1 < BAMBOO_LIMIT
                    && blocks.light(x, y + 1, z) >= GROWTH_LIGHT;
        }
        if (block == class_2246.field_10424) {
            return blocks.state(x, y + 1, z).method_26215()
                    && column(blocks, x, y, z, class_2246.field_10424, SHORT_COLUMN) < SHORT_COLUMN;
        }
        if (block == class_2246.field_10029) {
            return blocks.state(x, y + 1, z).method_26215()
                    && (state.method_11654(class_2741.field_12498) < 15
                            || column(blocks, x, y, z, class_2246.field_10029, SHORT_COLUMN) < SHORT_COLUMN);
        }
        if (block == class_2246.field_10302) {
            return state.method_11654(class_2741.field_12556) < 2;
        }
        if (block == class_2246.field_9974) {
            return state.method_11654(class_2741.field_12497) < 3;
        }
        if (block == class_2246.field_16999) {
            return state.method_11654(class_2741.field_12497) < 3 && blocks.light(x, y + 1, z) >= GROWTH_LIGHT;
        }
        if (block == class_2246.field_46286 || block == class_2246.field_46287) {
            return state.method_11654(class_2741.field_12550) < 7 && blocks.light(x, y, z) >= GROWTH_LIGHT;
        }
        if (block instanceof class_2302 crop) {
            return !crop.method_9825(state) && blocks.light(x, y, z) >= GROWTH_LIGHT;
        }
        if (block == class_2246.field_10597) {
            return blocks.state(x, y - 1, z).method_26215()
                    && (state.method_11654(class_2741.field_12489)
                            || state.method_11654(class_2741.field_12487)
                            || state.method_11654(class_2741.field_12540)
                            || state.method_11654(class_2741.field_12527));
        }
        if (block instanceof class_2397) {
            return state.method_28498(class_2741.field_12541)
                    && state.method_28498(class_2741.field_12514)
                    && state.method_11654(class_2741.field_12541) == 7
                    && !state.method_11654(class_2741.field_12514);
        }
        return amethystOwed(blocks, x, y, z, state);
    }

    /**
     * A cluster is owed when a neighbour is air or full water; a bud is owed when the block it
     * hangs from is a cluster.
     */
    private static boolean amethystOwed(BlockReader blocks, int x, int y, int z, class_2680 state) {
        if (state.method_27852(class_2246.field_27160)) {
            for (class_2350 direction : DIRECTIONS) {
                class_2680 near = blocks.state(x + direction.method_10148(), y + direction.method_10164(), z + direction.method_10165());
                if (near.method_26215()) {
                    return true;
                }
                if (near.method_27852(class_2246.field_10382) && near.method_26227().method_15761() == 8) {
                    return true;
                }
            }
            return false;
        }
        if (isBud(state) && state.method_28498(class_2741.field_12525)) {
            class_2350 facing = state.method_11654(class_2741.field_12525);
            return blocks.state(x - facing.method_10148(), y - facing.method_10164(), z - facing.method_10165())
                    .method_27852(class_2246.field_27160);
        }
        return false;
    }

    private static int column(BlockReader blocks, int x, int y, int z, class_2248 block, int limit) {
        int length = 1;
        while (length < limit && blocks.state(x, y - length, z).method_27852(block)) {
            length++;
        }
        return length;
    }

    /** Bamboo blocks directly below, counted up to the limit. */
    private static int bambooBelow(BlockReader blocks, int x, int y, int z) {
        int below = 0;
        while (below < BAMBOO_LIMIT && blocks.state(x, y - below - 1, z).method_27852(class_2246.field_10211)) {
            below++;
        }
        return below;
    }

    /**
     * Grass is owed when it is smothered; dirt is owed when it is uncovered, dry and has lit,
     * unsmothered grass close by to spread from.
     */
    private static boolean soilOwed(BlockReader blocks, int x, int y, int z, class_2680 state) {
        class_2680 upper = blocks.state(x, y + 1, z);
        if (isGrass(state)) {
            return smothers(upper);
        }
        if (!state.method_27852(class_2246.field_10566) || smothers(upper)
                || upper.method_26227().method_15767(class_3486.field_15517)) {
            return false;
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int ny = y - 1; ny <= y + 3; ny++) {
                    if ((dx == 0 && dz == 0 && ny == y) || !isGrass(blocks.state(x + dx, ny, z + dz))) {
                        continue;
                    }
                    if (!smothers(blocks.state(x + dx, ny + 1, z + dz))
                            && blocks.light(x + dx, ny + 1, z + dz) >= GROWTH_LIGHT) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean smothers(class_2680 upper) {
        // A single snow layer does not smother grass.
        if (upper.method_27852(class_2246.field_10477) && upper.method_11654(class_2488.field_11518) == 1) {
            return false;
        }
        if (upper.method_26227().method_15761() == 8) {
            return true;
        }
        return lightInto(class_2246.field_10219.method_9564(), upper, class_2350.field_11036,
                lightBlock(upper)) >= FULL_LIGHT;
    }

    /** Whether snow or ice is owed at this surface block, for the kinds switched on. */
    private static boolean surfaceOwed(class_638 level, BlockReader blocks, int x, int y, int z,
                                       int seaLevel, boolean donut, boolean[] counts) {
        boolean snow = counts[SNOW]
                && !(donut && blocks.state(x, y - 1, z).method_27852(class_2246.field_28888));
        return snow && snowOwed(level, blocks, x, y, z, seaLevel)
                || counts[ICE] && iceOwed(level, blocks, x, y, z, seaLevel);
    }

    /**
     * Whether snow should have formed in this air block: it rests on something that holds snow,
     * the biome snows here and no nearby light prevents it.
     */
    private static boolean snowOwed(class_638 level, BlockReader blocks, int x, int y, int z, int seaLevel) {
        if (level.method_31601(y) || !blocks.state(x, y, z).method_26215()) {
            return false;
        }
        if (!holdsSnow(level, blocks.state(x, y - 1, z), new class_2338(x, y - 1, z))) {
            return false;
        }
        class_2338 pos = new class_2338(x, y, z);
        class_1959 biome = level.method_23753(pos).comp_349();
        if (biome.method_48162(pos, seaLevel) != class_1959.class_1963.field_9383) {
            return false;
        }
        return calmLight(level, blocks, x, y, z);
    }

    /** Whether snow can rest on {@code below}: by block tag, on a full snow block, or on a full top face. */
    private static boolean holdsSnow(class_638 level, class_2680 below, class_2338 pos) {
        if (below.method_26164(SNOW_CANNOT_SURVIVE)) {
            return false;
        }
        if (below.method_26164(SNOW_CAN_SURVIVE)) {
            return true;
        }
        if (below.method_27852(class_2246.field_10477) && below.method_11654(class_2488.field_11518) == 8) {
            return true;
        }
        return class_2248.method_9501(below.method_26220(level, pos), class_2350.field_11036);
    }

    private static final class_6862<class_2248> SNOW_CANNOT_SURVIVE = class_3481.field_39104;
    private static final class_6862<class_2248> SNOW_CAN_SURVIVE = class_3481.field_39105;

    /**
     * Whether the still water just below this surface block should have frozen: it has a loaded,
     * not fully watered edge, the biome freezes it and no nearby light prevents it.
     */
    private static boolean iceOwed(class_638 level, BlockReader blocks, int x, int y, int z, int seaLevel) {
        int water = y - 1;
        if (level.method_31601(water)) {
            return false;
        }
        class_2680 state = blocks.state(x, water, z);
        if (!(state.method_26204() instanceof class_2404)
                || state.method_26227().method_15772() != class_3612.field_15910) {
            return false;
        }
        if (!level.method_8393(x - 1 >> 4, z >> 4) || !level.method_8393(x + 1 >> 4, z >> 4)
                || !level.method_8393(x >> 4, z - 1 >> 4) || !level.method_8393(x >> 4, z + 1 >> 4)) {
            return false;
        }
        if (isWater(blocks, x - 1, water, z) && isWater(blocks, x + 1, water, z)
                && isWater(blocks, x, water, z - 1) && isWater(blocks, x, water, z + 1)) {
            return false;
        }
        class_1959 biome = level.method_23753(new class_2338(x, y, z)).comp_349();
        if (biome.method_39927(new class_2338(x, water, z), seaLevel)) {
            return false;
        }
        return calmLight(level, blocks, x, water, z);
    }

    private static boolean isWater(BlockReader blocks, int x, int y, int z) {
        return blocks.state(x, y, z).method_26227().method_15767(class_3486.field_15517);
    }

    /**
     * Whether all chunks within five blocks are loaded and no light source within that
     * distance is bright enough at this block to stop snow or ice.
     */
    private static boolean calmLight(class_638 level, BlockReader blocks, int x, int y, int z) {
        int radius = 5;
        for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++) {
            for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++) {
                if (!level.method_8393(cx, cz)) {
                    return false;
                }
            }
        }
        for (int dx = -radius; dx <= radius; dx++) {
            int restY = radius - Math.abs(dx);
            for (int dy = -restY; dy <= restY; dy++) {
                int restZ = restY - Math.abs(dy);
                for (int dz = -restZ; dz <= restZ; dz++) {
                    // Manhattan falloff from the source is a lower bound of the light reaching there.
                    int emission = blocks.state(x + dx, y + dy, z + dz).method_26213();
                    if (emission != 0 && emission - Math.abs(dx) - Math.abs(dy) - Math.abs(dz) >= MELT_LIGHT) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Scans every column of the chunk for vertical shafts of open space walled
     * in on the sides, one block wide or three blocks wide along X or Z, that
     * end above solid ground.
     */
    private static boolean hasHole(class_638 level, class_1923 pos) {
        BlockReader blocks = new BlockReader(level);
        int bottom = level.method_31607();
        int top = bottom + level.method_31605();
        int minX = pos.method_8326();
        int minZ = pos.method_8328();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int single = 0;
                int alongX = 0;
                int alongZ = 0;
                for (int y = bottom; y < top; y++) {
                    if (singleShaft(level, blocks, x, y, z)) {
                        single++;
                    } else {
                        if (shaftEnds(level, blocks, x, y, z, single)) {
                            return true;
                        }
                        single = 0;
                    }
                    if (wideShaft(level, blocks, x, y, z, 1, 0)) {
                        alongX++;
                    } else {
                        if (shaftEnds(level, blocks, x, y, z, alongX)) {
                            return true;
                        }
                        alongX = 0;
                    }
                    if (wideShaft(level, blocks, x, y, z, 0, 1)) {
                        alongZ++;
                    } else {
                        if (shaftEnds(level, blocks, x, y, z, alongZ)) {
                            return true;
                        }
                        alongZ = 0;
                    }
                }
            }
        }
        return false;
    }

    /** Open space with walls on all four horizontal sides. */
    private static boolean singleShaft(class_638 level, BlockReader blocks, int x, int y, int z) {
        return open(level, blocks, x, y, z)
                && !open(level, blocks, x - 1, y, z)
                && !open(level, blocks, x + 1, y, z)
                && !open(level, blocks, x, y, z - 1)
                && !open(level, blocks, x, y, z + 1);
    }

    private static boolean wideShaft(class_638 level, BlockReader blocks, int x, int y, int z, int stepX, int stepZ) {
        for (int i = 0; i < 3; i++) {
            if (!open(level, blocks, x + stepX * i, y, z + stepZ * i)) {
                return false;
            }
        }
        if (open(level, blocks, x - stepX, y, z - stepZ)
                || open(level, blocks, x + stepX * 3, y, z + stepZ * 3)) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            int wx = x + stepX * i;
            int wz = z + stepZ * i;
            if (open(level, blocks, wx - stepZ, y, wz - stepX)
                    || open(level, blocks, wx + stepZ, y, wz + stepX)) {
                return false;
            }
        }
        return true;
    }

    /** A run deep enough that opens out at this block and has solid ground beneath it. */
    private static boolean shaftEnds(class_638 level, BlockReader blocks, int x, int y, int z, int run) {
        return run >= HOLE_DEPTH && open(level, blocks, x, y, z) && !open(level, blocks, x, y - run - 1, z);
    }

    private static boolean open(class_638 level, BlockReader blocks, int x, int y, int z) {
        return blocks.state(x, y, z).method_26220(level, class_2338.field_10980).method_1110();
    }

    private static boolean isBud(class_2680 state) {
        class_2248 block = state.method_26204();
        return block == class_2246.field_27164
                || block == class_2246.field_27163
                || block == class_2246.field_27162;
    }

    private static boolean isGrass(class_2680 state) {
        return state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10402);
    }

    private static long chunkKey(int x, int z) {
        return class_1923.method_8331(x, z);
    }

    private static int lightBlock(class_2680 state) {
        return state.method_26193();
    }

    private static int lightInto(class_2680 from, class_2680 to, class_2350 direction, int light) {
        return class_3558.method_20049(from, to, direction, light);
    }

    private static boolean donutServer() {
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) {
            return false;
        }
        String brand = connection.method_52790();
        return brand != null && brand.contains(DONUT_BRAND);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (event.getPacket() instanceof class_2672 packet) {
            long key = chunkKey(packet.method_11523(), packet.method_11524());
            mc.execute(() -> scheduleScan(key));
        } else if (event.getPacket() instanceof class_2678) {
            mc.execute(() -> {
                resetState();
                worldKey = null;
            });
        }
    }

    /** Last settings string seen; a change refreshes the evidence switches and rescans. */
    private String settingsKey;

    private String settingsKey() {
        StringBuilder key = new StringBuilder()
                .append(simDistance.get())
                .append(holeFilter.get())
                .append(holeDistance.get())
                .append(customEvidence.get());
        for (BoolSetting kind : evidence) {
            key.append(kind.get() ? '1' : '0');
        }
        return key.toString();
    }

    @Override
    public void onBlockUpdate(class_2338 pos, class_2680 newState) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null || !counted[KELP] || !newState.method_27852(class_2246.field_9993) || !donutServer()) {
            return;
        }
        int age = newState.method_11654(class_2741.field_12517);
        if (seenKelp.add(pos.method_10063()) && age > 0 && age < KELP_MAX_AGE
                && level.method_8320(pos.method_10084()).method_27852(class_2246.field_10382)) {
            long key = chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4);
            if (kelpChunks.add(key)) {
                scheduleScan(key);
            }
        }
    }

    @Override
    public void onTick() {
        String settings = settingsKey();
        if (!settings.equals(settingsKey)) {
            if (settingsKey != null) {
                refreshEvidence();
            }
            settingsKey = settings;
        }
        class_638 level = mc.field_1687;
        if (level == null || mc.field_1724 == null) {
            return;
        }
        class_5321<class_1937> dimension = level.method_27983();
        if (dimension != worldKey) {
            // Another dimension: nothing gathered so far applies.
            resetState();
            worldKey = dimension;
        }
        if (dirty) {
            dirty = false;
            rescanLoadedChunks();
        }
        pruneDistant(mc);
        if (++tickCounter >= REFRESH_TICKS) {
            tickCounter = 0;
            rebuildDisplaySets(level);
        }
    }

    /**
     * Drops records and kelp memory farther from the player than the view distance plus the
     * reach of a record's support.
     */
    private void pruneDistant(class_310 mc) {
        int reach = mc.field_1690.method_38521() + 2 * simDistance.get().intValue() + 2;
        int px = mc.field_1724.method_31477() >> 4;
        int pz = mc.field_1724.method_31479() >> 4;
        synchronized (lock) {
            // Collected first: removeRecord changes `records`, which would break the iteration.
            distant.clear();
            for (long key : records.keySet()) {
                if (Math.abs(class_1923.method_8325(key) - px) <= reach
                        && Math.abs(class_1923.method_8332(key) - pz) <= reach) {
                    continue;
                }
                distant.add(key);
            }
            for (int i = 0; i < distant.size(); i++) {
                removeRecord(distant.getLong(i));
            }
        }
        kelpChunks.removeIf(key -> Math.abs(class_1923.method_8325(key) - px) > reach
                || Math.abs(class_1923.method_8332(key) - pz) > reach);
        seenKelp.removeIf(packed -> Math.abs((class_2338.method_10061(packed) >> 4) - px) > reach
                || Math.abs((class_2338.method_10083(packed) >> 4) - pz) > reach);
    }

    private void rebuildDisplaySets(class_638 level) {
        boolean holes = holeFilter.get();
        int threshold = sensitivity.get().intValue();
        int holeReach = holeDistance.get().intValue();
        int reach = 2 * simDistance.get().intValue() + 2;
        LongOpenHashSet nextPrimary = new LongOpenHashSet();
        synchronized (lock) {
            for (long key : scanned) {
                int cx = class_1923.method_8325(key);
                int cz = class_1923.method_8332(key);
                if (!level.method_8393(cx, cz)) {
                    continue;
                }
                if (clearCoverage.containsKey(key)
                        || (holes && holeNearby(cx, cz, holeReach))) {
                    continue;
                }
                if (support.get(key) >= threshold && coveredSides(cx, cz, reach) >= ENCLOSED_SIDES) {
                    nextPrimary.add(key);
                }
            }
        }
        primary = nextPrimary;
    }

    private boolean holeNearby(int cx, int cz, int distance) {
        for (int dx = -distance; dx <= distance; dx++) {
            for (int dz = -distance; dz <= distance; dz++) {
                Record record = records.get(chunkKey(cx + dx, cz + dz));
                if (record != null && record.hole()) {
                    return true;
                }
            }
        }
        return false;
    }

    private int coveredSides(int cx, int cz, int reach) {
        int sides = 0;
        for (int[] side : SIDES) {
            if (stripCleared(cx, cz, side[0], side[1], reach)) {
                sides++;
            }
        }
        return sides;
    }

    private boolean stripCleared(int cx, int cz, int dx, int dz, int reach) {
        for (int depth = 1; depth <= reach; depth++) {
            for (int lateral = -reach; lateral <= reach; lateral++) {
                long key = chunkKey(cx + dx * depth + dz * lateral, cz + dz * depth + dx * lateral);
                if (clearCoverage.containsKey(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public LongSet flaggedChunks() {
        return LongSets.unmodifiable(primary);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1687 == null) {
            return;
        }
        int c = chunkColor.get();
        int fill = (c & 0x00FFFFFF) | (FILL_ALPHA << 24);
        int edge = c | 0xFF000000;
        for (long key : primary) {
            int x = class_1923.method_8325(key) << 4;
            int z = class_1923.method_8332(key) << 4;
            RenderUtil.drawBox(event, new class_238(x, 63.0, z, x + 16, 63.05, z + 16), fill, edge, 1.5f, true);
        }
    }

    @Override
    public String getInfo() {
        int n = primary.size();
        return n == 0 ? null : Integer.toString(n);
    }

    /**
     * Reads block states and light straight from the loaded chunks, remembering the last
     * chunk it looked up.
     */
    private static final class BlockReader {
        private final class_638 level;
        private class_2818 chunk;

        private BlockReader(class_638 level) {
            this.level = level;
        }

        private class_2680 state(int x, int y, int z) {
            if (level.method_31601(y)) {
                return class_2246.field_10243.method_9564();
            }
            class_2818 at = chunkAt(x >> 4, z >> 4);
            if (at == null) {
                return class_2246.field_10243.method_9564();
            }
            class_2826 section = at.method_12006()[at.method_31602(y)];
            return section == null ? class_2246.field_10243.method_9564() : section.method_12254(x & 15, y & 15, z & 15);
        }

        /** Whether the section at {@code y} is missing or empty; unloaded chunks count as empty. */
        private boolean emptySection(int x, int y, int z) {
            class_2818 at = chunkAt(x >> 4, z >> 4);
            if (at == null) {
                return true;
            }
            class_2826 section = at.method_12006()[at.method_31602(y)];
            return section == null || section.method_38292();
        }

        private class_2818 chunkAt(int cx, int cz) {
            if (chunk != null && chunk.method_12004().method_8326() >> 4 == cx && chunk.method_12004().method_8328() >> 4 == cz) {
                return chunk;
            }
            class_2818 loaded = level.method_2935().method_21730(cx, cz);
            if (loaded != null) {
                chunk = loaded;
            }
            return loaded;
        }

        /**
         * The brighter of block and sky light; in dimensions with sky light a block with
         * nothing light-blocking above it counts as fully lit.
         */
        private int light(int x, int y, int z) {
            int value = Math.max(rawLight(class_1944.field_9282, x, y, z), rawLight(class_1944.field_9284, x, y, z));
            if (value < FULL_LIGHT && level.method_8597().comp_642()) {
                return openSky(x, y, z) ? FULL_LIGHT : value;
            }
            return value;
        }

        private int rawLight(class_1944 layer, int x, int y, int z) {
            class_2804 data = level.method_22336().method_15562(layer)
                    .method_15544(class_4076.method_18676(x >> 4, y >> 4, z >> 4));
            return data == null || data.method_51380() ? 0 : data.method_12139(x & 15, y & 15, z & 15);
        }

        private boolean openSky(int x, int y, int z) {
            int top = level.method_31600();
            for (int ny = y + 1; ny <= top; ny++) {
                if (emptySection(x, ny, z)) {
                    ny |= 15;
                } else if (lightBlock(state(x, ny, z)) > 0) {
                    return false;
                }
            }
            return true;
        }
    }

    private record Source(boolean clears, boolean hole, int weight) {}

    private record Record(boolean clears, int radius, boolean hole, int weight) {}
}
