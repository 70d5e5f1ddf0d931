/*
 * Scans block-light data in loaded chunks for cells whose light no nearby emitter accounts for,
 * and reports each one through BlockEntityLeakTracker.hint. Chunk keys enter an ordered set that
 * ignores duplicates, from queueLoaded or onPacketApplied, and tick drains it under a time budget.
 * scan first collects candidate cells section by section. For each candidate it then works out the
 * light that must be explained, looks for an emitter in the surrounding 3x3x3 sections by
 * Manhattan distance, and optionally consults NaturalLight. queue, minLight and naturalFilter are
 * the only instance state; the scanning itself is static and reads the level it is given.
 */
package dev.dradanor.util;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2596;
import net.minecraft.class_2672;
import net.minecraft.class_2676;
import net.minecraft.class_2680;
import net.minecraft.class_2804;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3562;
import net.minecraft.class_4076;
import net.minecraft.class_638;

/** Flags block light that no nearby emitter or natural source explains. */
public final class LightLeakScanner {

        /**
         * MIN_INSIDE is the least light an opaque candidate must hold. DARK_GAP is how much
         * brighter an in-section neighbour must be than an air candidate. A chunk with more than
         * NOISY_CHUNK candidates is abandoned.
         */
        private static final int MIN_INSIDE = 2;
        private static final int DARK_GAP = 3;
        /**
         * 1,500,000 ns is 1.5 ms of scanning per tick. A chunk scan started before the deadline
         * always finishes, so a call can run past it.
         */
        private static final long BUDGET_NANOS = 1_500_000L;
        private static final int NOISY_CHUNK = 512;

        /**
         * A chunk queued again while it is still waiting keeps its single earlier place, and
         * removeFirstLong takes the oldest key.
         */
        private final LongLinkedOpenHashSet queue = new LongLinkedOpenHashSet();
        /**
         * Candidates needing less than this are ignored. tick passes the current value to every
         * scan, so a change applies to the next chunk scanned.
         */
        private int minLight = 8;

        public void minLight(int value) { minLight = value; }

        private boolean naturalFilter = true;

        public void naturalFilter(boolean value) { naturalFilter = value; }

        public void clear() {
                queue.clear();
        }

        /** Queue loaded chunks within the radius for a scan, nearest ring first. */
        public void queueLoaded(class_638 level, class_2338 around, int radius) {
                // Shifting by 4 turns block coordinates into chunk coordinates, so x = -17 gives
                // -2.
                int px = around.method_10263() >> 4, pz = around.method_10260() >> 4;
                LongArrayList found = new LongArrayList();
                for (int ring = 0; ring <= radius; ring++) {
                        for (int dx = -ring; dx <= ring; dx++) {
                                for (int dz = -ring; dz <= ring; dz++) {
                                        // Keeps only the border of each square ring. Ring 0 is the
                                        // centre and ring r has 8r chunks, so radius 2 visits up
                                        // to 25 chunks, nearest first.
                                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                                        if (level.method_8393(px + dx, pz + dz)) found.add(chunkKey(px + dx, pz + dz));
                                }
                        }
                }
                // Keys that are already queued keep their earlier spot, so the ring order applies
                // only to newly added chunks.
                for (int i = 0; i < found.size(); i++) queue.add(found.getLong(i));
        }

        /** Queue a chunk/light update for the next tick after the level has applied the packet. */
        public void onPacketApplied(class_2596<?> packet) {
                // Both of these packet types name a chunk; every other packet is ignored.
                if (packet instanceof class_2672 chunk) {
                        queue.add(chunkKey(chunk.method_11523(), chunk.method_11524()));
                } else if (packet instanceof class_2676 light) {
                        queue.add(chunkKey(light.method_11558(), light.method_11554()));
                }
        }

        public void tick(class_638 level) {
                if (queue.isEmpty()) return;
                long deadline = System.nanoTime() + BUDGET_NANOS;
                // The deadline was set just before this check, so a non-empty queue always gets at
                // least one chunk scanned per call.
                while (!queue.isEmpty() && System.nanoTime() < deadline) {
                        long key = queue.removeFirstLong();
                        scan(level, class_1923.method_8325(key), class_1923.method_8332(key), minLight, naturalFilter);
                }
        }

        private static void scan(class_638 level, int chunkX, int chunkZ, int minLight,
                                 boolean naturalFilter) {
                class_2818 chunk = level.method_2935().method_2857(chunkX, chunkZ, class_2806.field_12803, false);
                // A null chunk ends the scan with nothing reported.
                if (chunk == null) return;
                class_2826[] sections = chunk.method_12006();
                class_3562 light = level.method_22336().method_15562(class_1944.field_9282);
                LongArrayList found = new LongArrayList();
                for (int i = 0; i < sections.length; i++) {
                        class_2826 section = sections[i];
                        if (section.method_38292()) continue;
                        int sectionY = chunk.method_31604(i);
                        class_2804 data = light.method_15544(class_4076.method_18676(chunkX, sectionY, chunkZ));
                        // A section is skipped when it has no light data, when method_12146 is
                        // true, or when all its raw bytes are zero, since there is then no light
                        // to check.
                        if (data == null || data.method_12146() || !anyLight(data)) continue;
                        scanSection(level, section, data, chunkX << 4, sectionY << 4, chunkZ << 4, found);
                        // Past 512 candidates the whole chunk is dropped, including cells already
                        // found, and nothing is reported.
                        if (found.size() > NOISY_CHUNK) return;
                }
                // Emitters are looked up in the 3x3x3 sections around each candidate and cached per
                // section, since emittersIn scans all 4096 blocks of one.
                Map<Long, LongArrayList> emitters = new HashMap<>();
                // The same natural map is handed to every NaturalLight.explain call of this scan,
                // and both maps are discarded when the scan ends.
                Map<Long, Integer> natural = new HashMap<>();
                for (int i = 0; i < found.size(); i++) {
                        class_2338 pos = class_2338.method_10092(found.getLong(i));
                        int needed = needed(level, light, pos);
                        // Example: with minLight 8, a candidate needing 7 is skipped, while one
                        // needing 10 is reported unless some emitter at distance d has emission -
                        // d >= 10.
                        if (needed < minLight || explained(level, pos, needed, emitters)) continue;
                        // Skip light that NaturalLight can attribute to a natural source.
                        if (naturalFilter && NaturalLight.explain(level, light, pos, natural) != null) continue;
                        BlockEntityLeakTracker.hint(pos, class_2246.field_10124, BlockEntityLeakTracker.Source.LIGHT);
                }
        }

        private static void scanSection(class_638 level, class_2826 section, class_2804 data,
                                        int baseX, int baseY, int baseZ, LongArrayList found) {
                // Visits all 16x16x16 cells of the section, with x changing fastest.
                for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                                for (int x = 0; x < 16; x++) {
                                        class_2680 state = section.method_12254(x, y, z);
                                        int inside = data.method_12139(x, y, z);
                                        // Cells with lightBlock of 15 or more count as opaque. One
                                        // is a candidate when it holds at least 2 and more than it
                                        // emits, for example 5 light in a block emitting 0.
                                        if (lightBlock(state) >= 15) {
                                                // An opaque block holding more light than it emits itself.
                                                if (inside >= MIN_INSIDE && inside > state.method_26213()) {
                                                        found.add(class_2338.method_10064(baseX + x, baseY + y, baseZ + z));
                                                }
                                        } else if (state.method_26215() && inside <= 12
                                                       && brightestInside(data, x, y, z) - inside >= DARK_GAP) {
                                                // Air clearly darker than its brightest neighbour, unless it borders a geode.
                                                class_2338 pos = new class_2338(baseX + x, baseY + y, baseZ + z);
                                                // brightestInside compares only neighbours in the
                                                // same section, so air at 9 beside 12 qualifies only
                                                // when both cells lie in one section. A cell
                                                // touching a field_27160 or field_27159 block is
                                                // never added.
                                                if (nextToGeode(level, pos)) continue;
                                                found.add(pos.method_10063());
                                        }
                                }
                        }
                }
        }

        /** Light a cell has to be explained with: its own level or a neighbour's level minus one. */
        private static int needed(class_638 level, class_3562 light, class_2338 pos) {
                // Light drops by one per step in this calculation: a cell at 4 beside one at 11
                // needs 10.
                int best = light.method_15543(pos);
                for (class_2338 next : new class_2338[]{
                                pos.method_10084(), pos.method_10074(), pos.method_10095(),
                                pos.method_10072(), pos.method_10078(), pos.method_10067()
                }) {
                        best = Math.max(best, light.method_15543(next) - 1);
                }
                return best;
        }

        /** True when an emitter in the surrounding sections reaches the needed level over Manhattan distance */
        private static boolean explained(class_638 level, class_2338 pos, int needed,
                                         Map<Long, LongArrayList> cache) {
                // A value of zero or less needs no source, so it counts as explained.
                if (needed <= 0) return true;
                // These are section coordinates; only emitters within the 27 surrounding sections
                // are considered, however bright an emitter further away may be.
                int sx = pos.method_10263() >> 4, sy = pos.method_10264() >> 4, sz = pos.method_10260() >> 4;
                for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                                for (int dz = -1; dz <= 1; dz++) {
                                        // Keyed by packed section position, so each section is
                                        // scanned at most once per chunk scan, however many
                                        // candidates share it.
                                        LongArrayList list = cache.computeIfAbsent(
                                                        class_4076.method_18685(sx + dx, sy + dy, sz + dz),
                                                        key -> emittersIn(level, class_4076.method_18686(key),
                                                                class_4076.method_18689(key), class_4076.method_18690(key)));
                                        // Entries are (packed position, emission) pairs.
                                        for (int i = 0; i < list.size(); i += 2) {
                                                int emission = (int) list.getLong(i + 1);
                                                class_2338 at = class_2338.method_10092(list.getLong(i));
                                                int distance = Math.abs(at.method_10263() - pos.method_10263())
                                                                + Math.abs(at.method_10264() - pos.method_10264())
                                                                + Math.abs(at.method_10260() - pos.method_10260());
                                                // Example: emission 14 at Manhattan distance 3
                                                // explains a needed level of up to 11.
                                                if (emission - distance >= needed) return true;
                                        }
                                }
                        }
                }
                return false;
        }

        /** All emitters in one section as (position, emission) pairs, packed as a flat pair list. */
        private static LongArrayList emittersIn(class_638 level, int sx, int sy, int sz) {
                LongArrayList out = new LongArrayList();
                // A missing chunk, an out-of-range section index, or a section with no state of
                // positive emission all yield an empty list.
                class_2818 chunk = level.method_2935().method_2857(sx, sz, class_2806.field_12803, false);
                if (chunk == null) return out;
                int index = chunk.method_31603(sy);
                if (index < 0 || index >= chunk.method_12006().length) return out;
                class_2826 section = chunk.method_38259(index);
                // The method_19523 check runs before the 4096-cell loop, so the loop only runs
                // when some state in the section emits.
                if (section.method_38292() || !section.method_19523(state -> state.method_26213() > 0)) return out;
                for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                                for (int x = 0; x < 16; x++) {
                                        int emission = section.method_12254(x, y, z).method_26213();
                                        if (emission <= 0) continue;
                                        // Appends the position and then the emission, two longs
                                        // per emitter, in the pair order that explained reads
                                        // back.
                                        out.add(class_2338.method_10064((sx << 4) + x, (sy << 4) + y, (sz << 4) + z));
                                        out.add(emission);
                                }
                        }
                }
                return out;
        }

        private static int brightestInside(class_2804 data, int x, int y, int z) {
                int best = 0;
                // Edge cells skip neighbours outside the section, so they have fewer than six to
                // compare.
                if (x > 0) best = Math.max(best, data.method_12139(x - 1, y, z));
                if (x < 15) best = Math.max(best, data.method_12139(x + 1, y, z));
                if (y > 0) best = Math.max(best, data.method_12139(x, y - 1, z));
                if (y < 15) best = Math.max(best, data.method_12139(x, y + 1, z));
                if (z > 0) best = Math.max(best, data.method_12139(x, y, z - 1));
                if (z < 15) best = Math.max(best, data.method_12139(x, y, z + 1));
                return best;
        }

        private static boolean anyLight(class_2804 data) {
                // Any non-zero byte means some cell holds light; an all-zero array means the
                // section is dark.
                byte[] raw = data.method_12137();
                for (byte value : raw) {
                        if (value != 0) return true;
                }
                return false;
        }

        private static long chunkKey(int x, int z) { return class_1923.method_8331(x, z); }

        private static int lightBlock(class_2680 state) {
                return state.method_26193();
        }

        private static boolean nextToGeode(class_638 level, class_2338 pos) {
                // Reads the six face neighbours through the level, so unlike brightestInside it
                // works across section and chunk borders.
                for (class_2338 next : new class_2338[]{
                                pos.method_10084(), pos.method_10074(), pos.method_10095(),
                                pos.method_10072(), pos.method_10078(), pos.method_10067()
                }) {
                        class_2680 state = level.method_8320(next);
                        if (state.method_27852(class_2246.field_27160) || state.method_27852(class_2246.field_27159)) return true;
                }
                return false;
        }
}
