/*
 * Scans loaded chunks for vertical runs of stacked stone patches, each walled by a single kind of
 * blob block and capped above and below by stone-carrying blocks, and marks the chunks that hold
 * them. Packets and block changes feed chunk keys into a deduplicated queue. onTick drains that
 * queue within a time budget, and scan resolves each chunk through isArea, stack, keep and kind,
 * all of which share per-scan fields and the around ring of neighbour chunks. Results go into
 * flagged, and every change passes through refile, which keeps heat in step. The shown set is
 * derived from heat and drawn by onRender3D. An anti-xray probe runs alongside the scan, counting
 * chunks that have blob blocks until one of those blocks is found fully enclosed.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Toasts;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3417;
import net.minecraft.class_634;
import net.minecraft.class_638;

/**
 * Looks for filled-in mine shafts: a vertical run of stone patches, one or
 * two blocks across, set in a blob of another block (see {@link #isBlob})
 * and capped at both ends by blocks that carry stone. Chunks holding such a
 * run are marked, optionally together with the chunks around them.
 */
public class ChunkScannerModule extends Module {

    /** Chunks holding blob blocks, none of them fully enclosed, after which
     *  the server is taken to use anti-xray. */
    private static final int PROBE_CHUNKS = 48;

    /** The four side neighbours of a column. */
    private static final int[] SIDE_X = {1, -1, 0,  0};
    /**
     * Paired with SIDE_X by index, so entry i is the offset (SIDE_X[i], SIDE_Z[i]). isArea grows
     * patches along these offsets, and hottestPerPatch links chunks along them.
     */
    private static final int[] SIDE_Z = {0,  0, 1, -1};

    /** The four diagonal neighbours of a column. */
    private static final int[] CORNER_X = {1,  1, -1, -1};
    /**
     * Used only by isArea, which needs every diagonal column around a patch that isn't part of the
     * patch to be wall.
     */
    private static final int[] CORNER_Z = {1, -1,  1, -1};

    /** Highest Y that is scanned. */
    private static final int MAX_Y = 32;

    /** How much of each tick is spent checking chunks. */
    private static final long BUDGET_NANOS = 2_000_000L;

    /**
     * Read each tick through currentConfig, so changing it requeues every loaded chunk. Its value
     * becomes keepHeight, the shortest run keep will accept.
     */
    private final NumberSetting stackHeight =
        add(new NumberSetting("Sensitivity",
            "How many filled-in blocks tall a shaft must be (lower finds more,"
                + " with more false flags)", 2, 2, 5, 1));
    /**
     * Changing it makes onTick rebuild heat from flagged with the new radius. At zero,
     * computeShown skips the per-patch thinning.
     */
    private final NumberSetting spreadRadius =
        add(new NumberSetting("Spread Radius",
            "Also mark chunks this far around a find, keeping the hottest of each patch", 1, 0, 16, 1));
    /**
     * Only the colour bits are used for fills, whose alpha is replaced at draw time. Lines are
     * forced fully opaque.
     */
    private final ColorSetting chunkColor =
        add(new ColorSetting("Chunk Color", "Colour of marked chunks", 0x60FFFFFF));
    private final BoolSetting tracers =
        add(new BoolSetting("Tracers", "Lines to marked chunks", true));
    private final BoolSetting notify =
        add(new BoolSetting("Notify", "A toast when a suspect chunk is found", true));
    private final BoolSetting sound =
        add(new BoolSetting("Sound", "Play a sound with the toast", true));

    /** One flagged chunk: the bottom block of its tallest shaft, that shaft's
     *  height, and the bottom block of every shaft kept there. */
    private record Find(long pos, int height, long[] stacks) {
        /**
         * Records compare array components by reference, so stacks is compared by content here.
         * onTick relies on this to ignore rescans that find the same shafts.
         */
        boolean sameAs(Find other) {
            return pos == other.pos && height == other.height
                && java.util.Arrays.equals(stacks, other.stacks);
        }
    }

    /** What it decided about one chunk. {@code null} means read it, nothing found. */
    private static final Find UNDECIDED = new Find(0, 0, new long[0]);

    /** Chunk key to whatever the last scan found there. A rescan that finds
     *  the same thing changes nothing, so it isn't redrawn or announced again. */
    private final it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<Find> flagged =
        new it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<>();

    /** Chunks waiting to be read, so a burst of block changes never queues
     *  a chunk more than once. */
    private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();

    /**
     * Mirrors the contents of queue. enqueue adds a key only if it is new here, and onTick removes
     * a key as it is dequeued, so a later change can queue that chunk again.
     */
    private final LongOpenHashSet queued = new LongOpenHashSet();

    /** Found since the last notification. */
    private final List<Find> fresh = new ArrayList<>();

    /** Shaft count spread around each flagged chunk for {@link #appliedRadius}
     *  rings; overlapping finds add, so a chunk bordered by two of them reads
     *  as hotter than one with either alone. */
    private final it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap heat =
        new it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap();

    /** The Spread Radius {@link #heat} was computed with, re-spread from
     *  {@link #flagged} whenever the setting no longer matches it. */
    private int appliedRadius;

    /** The loaded chunks that get drawn, recomputed as finds change or
     *  chunks load rather than every frame. */
    private it.unimi.dsi.fastutil.longs.LongOpenHashSet shown =
        new it.unimi.dsi.fastutil.longs.LongOpenHashSet();

    /** Whether {@link #shown} has gone stale since it last recomputed. */
    private boolean shownDirty = true;

    /** Ticks since {@link #shown} last recomputed; loaded chunks change as
     *  you move, so it is recomputed every few ticks anyway. */
    private int shownRefreshTicks;

    /** The level being scanned, so a new world starts clean. */
    private class_638 lastLevel;
    /**
     * False when there is no level or in either of the two excluded dimensions. While it is false,
     * enqueue drops every key and onTick returns before doing any work.
     */
    private boolean scanning;

    /** What the heights were when the queue last filled, so changing one
     *  refills it without a new chunk having to arrive first. */
    private ScanConfig appliedConfig;

    /** The connection the anti-xray check last started for, whether it is
     *  still running, and the chunks it has counted so far. */
    private WeakReference<class_634> probeServer = new WeakReference<class_634>(null);
    /**
     * Switched off once an enclosed blob block is seen or PROBE_CHUNKS chunks have been counted.
     * Only a different connection in startLevel turns it back on.
     */
    private boolean probing;
    private final LongOpenHashSet probed = new LongOpenHashSet();

    /** The chunk being scanned and its eight neighbours, the scanned one at index 4. */
    private final class_2818[] around = new class_2818[9];

    /** Columns of the stone patch {@link #isArea} last accepted. */
    private final int[] groupX = new int[4];
    private final int[] groupZ = new int[4];
    /**
     * Number of valid entries in groupX and groupZ, from 1 to 4, since isArea rejects any patch
     * that spans more than two columns in either direction.
     */
    private int groupSize;

    /** Whether {@link #isArea} had to count an unloaded neighbour as wall. */
    private boolean guessed;

    /** The blob block around the current patch, {@code null} until one is seen. */
    private class_2248 wall;

    /** What the last {@link #kind} call found, {@code null} where no block was read. */
    private class_2248 lastBlock;

    /** Per column of the chunk ({@code z << 4 | x}): the run of patches
     *  being stacked there, its top Y, shape, wall, height and whether any
     *  of it was guessed. */
    private final int[] stackTop = new int[256];
    private final int[] stackShape = new int[256];
    private final int[] stackAreas = new int[256];
    private final boolean[] stackGuessed = new boolean[256];
    private final class_2248[] stackWall = new class_2248[256];

    /** Whether the last scan met a blob block while the anti-xray check was running. */
    private boolean sawBlob;

    /** Block coordinates of the scanned chunk's corner. */
    private int scanX;
    private int scanZ;

    /** The current scan's results: the height a shaft needs, the bottoms of
     *  the shafts kept, the tallest one and its bottom, and whether a shaft
     *  rested on guessed blocks. */
    private int keepHeight;
    /**
     * Doubles in keep when full and never shrinks. scan copies only the used part into the Find,
     * so this buffer can be reused for the next chunk.
     */
    private long[] keptStacks = new long[16];
    private int keptStackCount;
    /**
     * Among runs of equal height, bottom keeps the one that before orders first. That way the same
     * shafts always yield the same Find whatever order the columns close in, and sameAs stays
     * reliable.
     */
    private int tallest;
    private long bottom;
    private boolean unsure;

    public ChunkScannerModule() {
        super("Chunk Scanner",
            "Marks chunks with filled-in mine shafts (signs of player activity)", Category.ESP);
        // The Sound option is listed only while Notify is on.
        sound.visibleWhen(notify::get);
    }

    /**
     * Packs chunk coordinates into the long key used by every map, set and queue here.
     * class_1923.method_8325 and method_8332 unpack the X and Z again.
     */
    private static long key(int x, int z) {
        return class_1923.method_8331(x, z);
    }

    @Override
    protected void onEnable() {
        // Resets all state for the current level and queues every loaded chunk around the player.
        startLevel(mc.field_1687);
    }

    @Override
    protected void onDisable() {
        // A null level clears everything and turns scanning off, so nothing stays drawn or queued.
        startLevel(null);
    }

    /**
     * Called on enable, on disable, and from onTick whenever the level object changes. Every level
     * therefore starts with empty finds, heat and queue.
     */
    private void startLevel(class_638 level) {
        flagged.clear();
        heat.clear();
        appliedRadius = spreadRadius.getInt();
        queue.clear();
        queued.clear();
        fresh.clear();
        shown = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
        shownDirty = true;
        shownRefreshTicks = 0;
        lastLevel = level;
        // The two excluded dimension keys leave scanning off, so startLevel returns before the
        // probe or the queue is touched.
        scanning = level != null
            && level.method_27983() != class_1937.field_25180
            && level.method_27983() != class_1937.field_25181;
        if (!scanning) return;

        class_634 connection = mc.method_1562();
        // Probe state resets only for a different connection, so a level change on the same
        // connection keeps a conclusion already reached. The weak reference doesn't keep an old
        // connection alive.
        if (connection != probeServer.get()) {
            probeServer = new WeakReference<class_634>(connection);
            probing = true;
            probed.clear();
        }
        // Recorded here so the first tick's comparison in onTick matches and doesn't queue the
        // same chunks a second time.
        appliedConfig = currentConfig(level);
        queueLoadedChunks(level);
    }

    private ScanConfig currentConfig(class_638 level) {
        return new ScanConfig(
            Math.max(level.method_31607(), 0), Math.min(level.method_31600(), MAX_Y), stackHeight.getInt());
    }

    private void queueLoadedChunks(class_638 level) {
        if (mc.field_1724 == null) return;
        // Covers a square of option value plus one ring around the player's chunk. For example,
        // with a value of 8 and the player at block X 100 (chunk 6), chunks -3 to 15 are tried
        // along X. Only the loaded ones are queued.
        int radius = mc.field_1690.method_42503().method_41753() + 1;
        int cx = mc.field_1724.method_31477() >> 4;
        int cz = mc.field_1724.method_31479() >> 4;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                if (level.method_8393(x, z)) enqueue(key(x, z));
            }
        }
    }

    private void enqueue(long key) {
        // Deduplication goes through queued, so the FIFO holds each chunk at most once. Any call
        // made while scanning is off is ignored.
        if (scanning && queued.add(key)) queue.enqueue(key);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        // Queues the arriving chunk and its eight neighbours, because scanning a chunk reads one
        // ring of blocks from its neighbours, and those may only now be decidable. shownDirty is
        // set because the set of loaded chunks changed.
        if (event.getPacket() instanceof class_2672 packet) {
            int x = packet.method_11523();
            int z = packet.method_11524();
            // Deferred twice so the chunk is in the level before it and its
            // neighbours are queued.
            mc.execute(() -> mc.execute(() -> {
                shownDirty = true;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) enqueue(key(x + dx, z + dz));
                }
            }));
            return;
        }
    }

    @Override
    public void onBlockChange(class_2338 pos, class_2680 previous, class_2680 state) {
        // appliedConfig is null until a level with scanning on has started.
        if (!scanning || appliedConfig == null) return;
        int y = pos.method_10264();
        // One block beyond the range still counts, because the caps sit one above the top of a run
        // and one below its bottom, and isArea checks the blocks directly above and below each
        // patch.
        if (y < appliedConfig.minY() - 1 || y > appliedConfig.maxY() + 1) return;
        // Only worth rereading if something that could be part of a shaft is involved.
        if (!matters(previous) && !matters(state)) return;

        // Every chunk with a column that could read this block as a neighbour.
        int x = pos.method_10263();
        int z = pos.method_10260();
        // A patch corner at x0 reads columns x0-1 to x0+2, and in Z it reads up to two either
        // side. A block at X therefore matters to corners from X-2 to X+1 and from Z-2 to Z+2. For
        // example, X = 16 gives chunk X from 14>>4 = 0 to 17>>4 = 1.
        for (int cx = (x - 2) >> 4; cx <= (x + 1) >> 4; cx++) {
            for (int cz = (z - 2) >> 4; cz <= (z + 2) >> 4; cz++) enqueue(key(cx, cz));
        }
    }

    @Override
    public void onTick() {
        class_638 level = mc.field_1687;
        // Catches a level switch even though the module was never disabled.
        if (level != lastLevel) startLevel(level);
        if (!scanning) return;

        ScanConfig config = currentConfig(level);
        // A change in height range or Sensitivity requeues every loaded chunk, so old verdicts are
        // redone under the new settings.
        if (!config.equals(appliedConfig)) {
            appliedConfig = config;
            queueLoadedChunks(level);
        }

        int radius = spreadRadius.getInt();
        // heat depends on appliedRadius, so it is cleared and re-spread from every flagged chunk.
        // spread reads appliedRadius, so it has to be updated first.
        if (radius != appliedRadius) {
            appliedRadius = radius;
            heat.clear();
            shownDirty = true;
            var it = flagged.long2ObjectEntrySet().fastIterator();
            while (it.hasNext()) {
                var e = it.next();
                spread(e.getLongKey(), e.getValue(), 1);
            }
        }

        // Roughly two milliseconds of scanning per tick. Whatever is left stays queued for later
        // ticks.
        long deadline = System.nanoTime() + BUDGET_NANOS;
        while (!queue.isEmpty() && System.nanoTime() < deadline) {
            long key = queue.dequeueLong();
            // Removed before scanning so that a block change during or after this scan can queue
            // the chunk again.
            queued.remove(key);
            int cx = class_1923.method_8325(key);
            int cz = class_1923.method_8332(key);
            // An unloaded chunk is dropped. The packet that loads it later queues it again.
            if (!level.method_8393(cx, cz)) continue;

            Find find = scan(level, cx, cz, config);
            // Chunks with blob blocks count towards the anti-xray check.
            if (sawBlob) probe(key);

            // A chunk that couldn't be decided gets revisited on the next
            // change that reaches it, and holds onto whatever it found until then.
            if (find == UNDECIDED) continue;

            Find was = flagged.get(key);
            // Skips the update when both the old and new verdicts are clean, or when both are the
            // same find.
            if (find == null ? was == null : was != null && was.sameAs(find)) continue;

            refile(key, was, find);
            // Only a chunk that wasn't flagged before counts as fresh. A changed find in a known
            // chunk is redrawn without a new announcement.
            if (was == null) fresh.add(find);
        }

        announce(fresh);
        fresh.clear();

        // Recompute when something changed, and every five ticks anyway
        // since chunks load and unload on their own.
        if (shownDirty || ++shownRefreshTicks >= 5) {
            // Because the condition short-circuits, the counter advances only on ticks that
            // weren't already dirty. Either way it restarts at zero here.
            shown = computeShown(level);
            shownDirty = false;
            shownRefreshTicks = 0;
        }
    }

    /** The one place {@link #flagged} changes, so the spread can never get
     *  out of step with it. */
    private void refile(long key, Find was, Find find) {
        shownDirty = true;
        // The old find's heat is taken off before the new one's is added, so heat always equals
        // the sum over the current contents of flagged.
        if (was != null) spread(key, was, -1);
        if (find == null) {
            flagged.remove(key);
        } else {
            flagged.put(key, find);
            spread(key, find, 1);
        }
    }

    private void spread(long key, Find find, int sign) {
        // Adds or removes the shaft count over a (2r+1) by (2r+1) square of chunks. For example, a
        // find with 3 shafts at radius 1 adds 3 to nine chunks.
        int amount = sign * find.stacks().length;
        int r = appliedRadius;
        int cx = class_1923.method_8325(key);
        int cz = class_1923.method_8332(key);
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                long k = key(x, z);
                // addTo returns the previous value, so previous + amount is the new value. An
                // entry that reaches zero is removed, which keeps heat free of dead keys. For
                // example, 3 with -3 added gives 0, and the key is removed.
                if (heat.addTo(k, amount) + amount == 0) heat.remove(k);
            }
        }
    }

    /** The loaded chunks with heat, thinned to the hottest of each patch
     *  when there is a spread. */
    private it.unimi.dsi.fastutil.longs.LongOpenHashSet computeShown(class_638 level) {
        it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap candidates =
            new it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap();
        // Only loaded chunks are drawn, so heat on unloaded chunks stays in the map but is
        // filtered out here.
        for (it.unimi.dsi.fastutil.longs.Long2IntMap.Entry e :
                it.unimi.dsi.fastutil.longs.Long2IntMaps.fastIterable(heat)) {
            long k = e.getLongKey();
            if (level.method_8393(class_1923.method_8325(k), class_1923.method_8332(k))) {
                candidates.put(k, e.getIntValue());
            }
        }

        // With no Spread Radius every candidate is a flagged chunk itself,
        // so there's nothing to thin out.
        if (appliedRadius == 0) return new it.unimi.dsi.fastutil.longs.LongOpenHashSet(candidates.keySet());

        // Patches are formed among the loaded candidates only.
        return hottestPerPatch(candidates);
    }

    /** Flood-fills each patch of side-connected candidates and keeps every
     *  chunk in it that ties the patch's highest heat. */
    private static it.unimi.dsi.fastutil.longs.LongOpenHashSet hottestPerPatch(
            it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap candidates) {
        it.unimi.dsi.fastutil.longs.LongOpenHashSet kept = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
        it.unimi.dsi.fastutil.longs.LongOpenHashSet seen = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
        it.unimi.dsi.fastutil.longs.LongArrayList patch = new it.unimi.dsi.fastutil.longs.LongArrayList();
        LongArrayFIFOQueue frontier = new LongArrayFIFOQueue();

        for (long start : candidates.keySet()) {
            // seen covers every chunk already put into some patch, so each patch is filled exactly
            // once, starting from whichever of its members is met first.
            if (!seen.add(start)) continue;

            patch.clear();
            frontier.enqueue(start);
            int maxHeat = 0;
            while (!frontier.isEmpty()) {
                long cur = frontier.dequeueLong();
                patch.add(cur);
                // Heat values are positive sums of shaft counts, so starting the maximum at zero
                // is enough.
                maxHeat = Math.max(maxHeat, candidates.get(cur));

                int cx = class_1923.method_8325(cur);
                int cz = class_1923.method_8332(cur);
                for (int i = 0; i < 4; i++) {
                    long next = key(cx + SIDE_X[i], cz + SIDE_Z[i]);
                    // Marking a chunk in seen when it is queued, not when it is dequeued, stops a
                    // chunk from entering the frontier twice.
                    if (candidates.containsKey(next) && seen.add(next)) frontier.enqueue(next);
                }
            }

            // Every chunk in the patch tying the max is kept, not just the
            // first one encountered.
            for (int i = 0; i < patch.size(); i++) {
                if (candidates.get(patch.getLong(i)) == maxHeat) kept.add(patch.getLong(i));
            }
        }
        return kept;
    }

    /**
     * Reads the chunk's sections in the configured height range and stacks
     * every stone patch {@link #isArea} accepts into its column. Returns the
     * find, {@code null} if the chunk is clean, or {@link #UNDECIDED} if it
     * was empty or a shaft rested on guessed blocks.
     */
    private Find scan(class_638 level, int chunkX, int chunkZ, ScanConfig config) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Layout is index (dx+1)*3 + dz+1, with the scanned chunk at 4. A neighbour that
                // isn't loaded stays null, and kind then reports 4 for its blocks.
                around[(dx + 1) * 3 + dz + 1] = level.method_2935().method_21730(chunkX + dx, chunkZ + dz);
            }
        }
        // Resets all per-scan fields, since keep and isArea write into them while the columns are
        // walked.
        sawBlob = false;
        scanX = chunkX << 4;
        scanZ = chunkZ << 4;
        keepHeight = config.stackHeight();
        keptStackCount = 0;
        tallest = 0;
        bottom = 0;
        unsure = false;

        try {
            class_2818 chunk = around[4];
            class_2826[] sections = chunk.method_12006();
            int minSectionY = chunk.method_32891();
            // MIN_VALUE marks a column with no open run. stack's onTop test can't match it, and
            // keep returns at once.
            java.util.Arrays.fill(stackTop, Integer.MIN_VALUE);
            boolean blank = true;
            for (int i = 0; i < sections.length; i++) {
                class_2826 section = sections[i];
                // Null and empty sections hold no blocks worth reading.
                if (section == null || section.method_38292()) continue;

                // For example, with a lowest section of -4, i = 5 is section 1, so baseY is 16.
                // With a range of 0 to 32 this gives fromY 0 and toY min(16, 15) = 15.
                int baseY = (minSectionY + i) << 4;
                if (baseY + 15 < config.minY() || baseY > config.maxY()) continue;
                // Only the part of the section inside the configured range.
                int fromY = Math.max(config.minY() - baseY, 0);
                int toY = Math.min(config.maxY() - baseY, 15);

                // blank stays true only while every section read so far has nothing but air in
                // range, which scan treats as not yet decidable.
                if (blank) blank = !hasBlocks(section, fromY, toY);
                // Palette checks skip any section that lacks stone or blob blocks entirely. Such a
                // section can't hold a patch, and it isn't probed either.
                if (!section.method_19523(s -> s.method_27852(class_2246.field_10340))) continue;
                if (!section.method_19523(s -> isBlob(s.method_26204()))) continue;
                for (int y = fromY; y <= toY; y++) {
                    for (int z = 0; z < 16; z++) {
                        // Stone that directly follows stone along X has stone on its -X side,
                        // which isArea rejects in its first test, so the call is skipped.
                        boolean afterStone = false;
                        for (int x = 0; x < 16; x++) {
                            class_2248 block = section.method_12254(x, y, z).method_26204();
                            boolean stone = block == class_2246.field_10340;
                            if (stone) {
                                if (!afterStone && isArea(x, baseY + y, z)) stack(x, baseY + y, z);
                            } else if (probing && isBlob(block)) {
                                // A fully enclosed blob block is still visible,
                                // so the server doesn't hide blocks.
                                sawBlob = true;
                                // An enclosed blob block means the server sends hidden blocks, so
                                // probing stops for this connection without a message.
                                if (enclosed(x, baseY + y, z)) {
                                    probing = false;
                                    probed.clear();
                                }
                            }
                            afterStone = stone;
                        }
                    }
                }
            }

            // Close the runs still open in every column.
            for (int i = 0; i < 256; i++) keep(i);
            // A run at least as tall as required gives a Find. Otherwise a guessed run or an
            // all-air range gives UNDECIDED, and anything else is clean.
            return tallest >= config.stackHeight()
                ? new Find(bottom, tallest, java.util.Arrays.copyOf(keptStacks, keptStackCount))
                : unsure || blank ? UNDECIDED : null;
        } finally {
            // Clears the ring even if an exception is thrown, so chunk references aren't kept
            // between scans and a stale ring is never read.
            java.util.Arrays.fill(around, null);
        }
    }

    /**
     * Adds the patch just accepted at this block to its column's run, which
     * continues only if the patch sits right on top of the last one with the
     * same shape and wall; otherwise the old run is closed first.
     */
    private void stack(int x, int y, int z) {
        // Column index z*16 + x. For example, x = 3 and z = 2 give 35.
        int i = (z << 4) | x;
        int shape = shape(x, z);
        // A run continues only when this patch lies exactly one block above the run's top and has
        // the same shape and wall. Any gap, shape change or wall change starts a new run.
        boolean onTop = stackTop[i] == y - 1 && stackShape[i] == shape && stackWall[i] == wall;
        // The old run has to be closed before its top, shape and height are overwritten.
        if (!onTop) keep(i);
        stackTop[i] = y;
        stackShape[i] = shape;
        stackWall[i] = wall;
        stackAreas[i] = onTop ? stackAreas[i] + 1 : 1;
        // Once any patch in a run was guessed, the whole run stays guessed.
        stackGuessed[i] = guessed || onTop && stackGuessed[i];
    }

    /** Keeps column {@code i}'s run as a shaft if it is tall enough and
     *  capped above and below; a run resting on guessed blocks only marks
     *  the scan as unsure. */
    private void keep(int i) {
        int height = stackAreas[i];
        int top = stackTop[i];
        // Also called for columns that never held a run, and for runs already replaced, which this
        // guard skips.
        if (top == Integer.MIN_VALUE || height < keepHeight) return;

        int shape = stackShape[i];
        int x0 = i & 15;
        int z0 = i >> 4;
        // The run covers top-height+1 to top, so the caps are checked at top+1 and at top-height,
        // under every column of the patch's shape.
        if (!goesOn(x0, top + 1, z0, shape) || !goesOn(x0, top - height, z0, shape)) return;

        // A guessed run is never kept. It only makes the scan UNDECIDED, and only if no kept shaft
        // is tall enough.
        if (stackGuessed[i]) unsure = true;
        else {
            int x = scanX + (i & 15);
            int z = scanZ + (i >> 4);
            // Packs the run's lowest block in world coordinates. Both Find.pos and the stacks use
            // this format.
            long lowest = class_2338.method_10064(x, top - height + 1, z);
            if (height > tallest || height == tallest && before(lowest, bottom)) {
                tallest = height;
                bottom = lowest;
            }
            if (keptStackCount == keptStacks.length) {
                keptStacks = java.util.Arrays.copyOf(keptStacks, keptStacks.length * 2);
            }
            keptStacks[keptStackCount++] = lowest;
        }
    }

    /** Whether every column of {@code shape} holds a block that carries
     *  stone at height {@code y}. */
    private boolean goesOn(int x0, int y, int z0, int shape) {
        // Bit i stands for column offset dx = i/3, dz = i%3 - 1. For example, bit 4 is dx 1, dz 0,
        // the column just +X of the corner.
        for (int i = 0; i < 6; i++) {
            if ((shape >> i & 1) == 0) continue;
            kind(x0 + i / 3, y, z0 + i % 3 - 1);
            // An unloaded cap leaves lastBlock null, which carriesStone rejects, so a run next to
            // an unloaded chunk is never capped.
            if (!carriesStone(lastBlock)) return false;
        }
        return true;
    }

    /** Orders packed positions by Y, then Z, then X. */
    private static boolean before(long a, long b) {
        // Compares packed positions in world coordinates, giving keep a fixed tie-break.
        int topA = class_2338.method_10071(a);
        int topB = class_2338.method_10071(b);
        if (topA != topB) return topA < topB;
        int zA = class_2338.method_10083(a);
        int zB = class_2338.method_10083(b);
        if (zA != zB) return zA < zB;
        return class_2338.method_10061(a) < class_2338.method_10061(b);
    }

    /** The patch's columns relative to its corner, one bit each in a
     *  two-by-three grid. */
    private int shape(int x0, int z0) {
        int shape = 0;
        for (int i = 0; i < groupSize; i++) {
            // For a corner at (5, 7) and a patch of (5, 7) and (6, 7), the bits are 0*3+0+1 = 1
            // and 1*3+0+1 = 4, so the shape is 18. Z may extend to either side of the corner,
            // which is why three rows are needed.
            shape |= 1 << ((groupX[i] - x0) * 3 + groupZ[i] - z0 + 1);
        }
        return shape;
    }

    /**
     * Whether the stone at this block is the corner of a patch at most two
     * columns across, surrounded on every side and corner by one kind of
     * blob block, with no air directly above or below it.
     */
    private boolean isArea(int x0, int y, int z0) {
        // guessed and wall are reset so sameWall takes the first blob block read as this patch's
        // wall.
        guessed = false;
        wall = null;
        // Quick rejection: the -X and -Z neighbours of a corner must be wall, and of the same
        // kind.
        if (seen(x0 - 1, y, z0) != 2 || !sameWall()
                || seen(x0, y, z0 - 1) != 2 || !sameWall()) return false;
        groupX[0] = x0;
        groupZ[0] = z0;
        int size = 1;
        int maxX = x0;
        int minZ = z0;
        int maxZ = z0;

        // size grows inside the loop, so columns added during the fill are visited in turn. This
        // is a breadth-first fill of side-connected stone.
        for (int i = 0; i < size; i++) {
            for (int side = 0; side < 4; side++) {
                int x = groupX[i] + SIDE_X[side];
                int z = groupZ[i] + SIDE_Z[side];
                if (inGroup(x, z, size)) continue;
                byte kind = seen(x, y, z);
                if (kind == 2) {
                    if (!sameWall()) return false;
                    continue;
                }
                // Air, other blocks and positions outside the sections all end the patch as not
                // enclosed.
                if (kind != 1) return false;
                // Only the patch's first column in scan order is its corner.
                if (x < x0 || x == x0 && z < z0) return false;

                maxX = Math.max(maxX, x);
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
                // X may grow only one past the corner, and Z may span only two columns, so patches
                // stay within 2 by 2.
                if (maxX - x0 > 1 || maxZ - minZ > 1) return false;
                groupX[size] = x;
                groupZ[size] = z;
                size++;
            }
        }

        for (int i = 0; i < size; i++) {
            for (int corner = 0; corner < 4; corner++) {
                int x = groupX[i] + CORNER_X[corner];
                int z = groupZ[i] + CORNER_Z[corner];
                if (inGroup(x, z, size)) continue;
                // Every diagonal neighbour not in the patch must also be wall of the same kind.
                if (seen(x, y, z) != 2 || !sameWall()) return false;
            }
        }

        for (int i = 0; i < size; i++) {
            // Air directly above or below any column of the patch rules it out.
            if (kind(groupX[i], y + 1, groupZ[i]) == 3 || kind(groupX[i], y - 1, groupZ[i]) == 3) return false;
        }

        // groupSize is set only on success, so shape always describes the last accepted patch.
        groupSize = size;
        return true;
    }

    private boolean inGroup(int x, int z, int size) {
        // Linear search is fine because a patch never has more than four columns.
        for (int i = 0; i < size; i++) if (groupX[i] == x && groupZ[i] == z) return true;
        return false;
    }

    /** Like {@link #kind}, but an unloaded block counts as wall and marks
     *  the patch as guessed. */
    private byte seen(int x, int y, int z) {
        // Only kind 4, an unloaded chunk, is reinterpreted. Every other result passes through
        // unchanged.
        byte kind = kind(x, y, z);
        if (kind != 4) return kind;

        guessed = true;
        return 2;
    }

    /** Whether the block last read matches the patch's wall, taking it as
     *  the wall if none is set yet. An unread block always matches. */
    private boolean sameWall() {
        // lastBlock is null after an unloaded read, so a guessed wall never sets or contradicts
        // the wall.
        if (lastBlock == null) return true;
        if (wall == null) wall = lastBlock;
        return lastBlock == wall;
    }

    /** What's at a position relative to the scanned chunk: 0 for anything
     *  else or outside the world's sections, 1 for stone, 2 for a blob
     *  block, 3 for air, 4 for an unloaded chunk. */
    private byte kind(int x, int y, int z) {
        // Coordinates are relative to the scanned chunk's corner, so x>>4 lies in -1 to 1. For
        // example, x = -1 gives index 0*3 + (z>>4) + 1, the -X column of the ring.
        class_2818 chunk = around[((x >> 4) + 1) * 3 + (z >> 4) + 1];
        lastBlock = null;
        if (chunk == null) return 4;

        // Converts Y to a section index, and values outside the chunk's sections give 0.
        int index = chunk.method_31602(y);
        if (index < 0 || index >= chunk.method_32890()) return 0;
        class_2680 state = chunk.method_38259(index).method_12254(x & 15, y & 15, z & 15);
        lastBlock = state.method_26204();
        return kindOf(state);
    }

    /** Whether all six neighbours of the block are full blocks. */
    private boolean enclosed(int x, int y, int z) {
        return full(x + 1, y, z) && full(x - 1, y, z) && full(x, y, z + 1) && full(x, y, z - 1)
            && full(x, y + 1, z) && full(x, y - 1, z);
    }

    private boolean full(int x, int y, int z) {
        class_2818 chunk = around[((x >> 4) + 1) * 3 + (z >> 4) + 1];
        // An unloaded or out-of-range neighbour counts as not full, so a blob block on the edge of
        // loaded chunks never ends the probe.
        if (chunk == null) return false;
        int index = chunk.method_31602(y);
        return index >= 0 && index < chunk.method_32890()
            && chunk.method_38259(index).method_12254(x & 15, y & 15, z & 15).method_26216();
    }

    /** Whether the section holds anything but air between {@code fromY} and {@code toY}. */
    private static boolean hasBlocks(class_2826 section, int fromY, int toY) {
        // Checks the palette first, so a section with nothing but air is rejected without walking
        // its blocks.
        if (!section.method_19523(state -> !state.method_26215())) return false;

        for (int y = fromY; y <= toY; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (!section.method_12254(x, y, z).method_26215()) return true;
                }
            }
        }
        return false;
    }

    private static byte kindOf(class_2680 state) {
        class_2248 block = state.method_26204();
        // The order matters only to keep stone and blob ahead of the air check. Anything unmatched
        // is 0.
        if (block == class_2246.field_10340) return 1;
        if (isBlob(block)) return 2;
        if (state.method_26215()) return 3;
        return 0;
    }

    private static boolean isBlob(class_2248 block) {
        // The four block types accepted as the walls around a patch.
        return block == class_2246.field_10508
            || block == class_2246.field_10115 || block == class_2246.field_10474 || block == class_2246.field_10255;
    }

    private static boolean carriesStone(class_2248 block) {
        // Blocks accepted as caps above and below a run.
        return block == class_2246.field_10340 || block == class_2246.field_28888;
    }

    /** Whether a block change could affect a shaft. */
    private static boolean matters(class_2680 state) {
        // previous may be null, and then only the new state decides.
        return state != null && (kindOf(state) != 0 || carriesStone(state.method_26204()));
    }

    /** Counts a chunk with blob blocks but none enclosed; once enough have
     *  been seen, the server is assumed to hide blocks and the user is told. */
    private void probe(long key) {
        // Counts each chunk once, and only while probing. Reaching PROBE_CHUNKS ends probing and
        // reports it once.
        if (!probing || !probed.add(key)) return;
        if (probed.size() < PROBE_CHUNKS) return;

        probing = false;
        probed.clear();
        ChatUtil.info("Chunk Scanner: this server hides ores with anti-xray,"
            + " so patched shafts can't be seen");
    }

    private void announce(List<Find> finds) {
        // Only the first new find is shown. The others from the same tick are not mentioned.
        if (!notify.get() || finds.isEmpty()) return;

        Find first = finds.get(0);
        Toasts.show(getName(), "Suspect chunk at "
            + class_2338.method_10061(first.pos()) + ", "
            + class_2338.method_10071(first.pos()) + ", "
            + class_2338.method_10083(first.pos()));
        if (sound.get()) {
            mc.method_1483().method_4873(
                class_1109.method_4758(
                    class_3417.field_14627, 1.2f));
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1687 == null || shown.isEmpty()) return;

        int fill = chunkColor.get();
        // Line colour is the chosen colour with full alpha.
        int line = fill | 0xFF000000;
        class_243 from = RenderUtil.tracerOrigin(event);
        for (var it = shown.iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            double x = class_1923.method_8325(key) * 16.0;
            double z = class_1923.method_8332(key) * 16.0;

            // A flat plate from Y 0 to 0.05 across the whole chunk, using a fixed fill alpha.
            RenderUtil.drawBox(event, new class_238(
                    x, 0, z, x + 16, 0.05, z + 16),
                fill & 0x00FFFFFF | 0x30000000, line, 1.5f, true);

            if (tracers.get()) {
                RenderUtil.drawLine(event, from,
                    new class_243(x + 8, 0, z + 8), line, 1.5f, true);
            }
        }

        // A box for each kept shaft of every flagged chunk, as tall as the
        // chunk's tallest shaft.
        for (var find : flagged.values()) {
            // Each box rises from a shaft's lowest block by the chunk's tallest height.
            for (long stack : find.stacks()) {
                class_2338 p = class_2338.method_10092(stack);
                RenderUtil.drawBox(event, new class_238(
                        p.method_10263(), p.method_10264(), p.method_10260(),
                        p.method_10263() + 1, p.method_10264() + find.height(), p.method_10260() + 1),
                    fill & 0x00FFFFFF | 0x40000000, line, 1.5f, true);
            }
        }
    }

    /** The height range and shaft height a scan uses, so changing them
     *  requeues the loaded chunks. */
    private record ScanConfig(int minY, int maxY, int stackHeight) {}
}
