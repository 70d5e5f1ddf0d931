package dev.dradanor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_310;
import net.minecraft.class_5321;

/**
 * Keeps a per chunk analysis of the loaded chunks around the player.
 * <p>
 * Each tick a limited number of chunks is scanned, the least recently scanned first, and a chunk is rescanned once its result is older than the
 * rescan interval. Results for chunks outside the radius are dropped, and everything is reset when the dimension changes.
 */
public final class ChunkScanner<T> {
    private static final class_310 mc = class_310.method_1551();

    private final Function<class_2818, T> scan;
    private final Map<class_1923, T> results = new HashMap<>();
    private final Map<class_1923, Long> scannedAt = new HashMap<>();
    private class_5321<class_1937> dimension;

    public ChunkScanner(Function<class_2818, T> scan) {
        this.scan = scan;
    }

    public void tick(int radius, int chunksPerTick, long rescanMillis) {
        if (mc.field_1687.method_27983() != dimension) {
            clear();
            dimension = mc.field_1687.method_27983();
        }

        class_1923 center = mc.field_1724.method_31476();
        results.keySet().removeIf(pos -> pos.method_24022(center) > radius);
        scannedAt.keySet().removeIf(pos -> pos.method_24022(center) > radius);

        long now = System.currentTimeMillis();
        List<class_1923> due = new ArrayList<>();

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                class_1923 pos = new class_1923(Mc.chunkX(center) + x, Mc.chunkZ(center) + z);

                if (!mc.field_1687.method_2935().method_12123(Mc.chunkX(pos), Mc.chunkZ(pos))) {
                    continue;
                }

                if (now - scannedAt.getOrDefault(pos, 0L) >= rescanMillis) {
                    due.add(pos);
                }
            }
        }

        due.sort(Comparator.<class_1923>comparingLong(pos -> scannedAt.getOrDefault(pos, 0L)).thenComparingInt(pos -> pos.method_24022(center)));

        for (int i = 0; i < Math.min(chunksPerTick, due.size()); i++) {
            class_1923 pos = due.get(i);
            T result = scan.apply(mc.field_1687.method_8497(Mc.chunkX(pos), Mc.chunkZ(pos)));

            if (result == null) {
                results.remove(pos);
            } else {
                results.put(pos, result);
            }

            scannedAt.put(pos, now);
        }
    }

    public Map<class_1923, T> results() {
        return Collections.unmodifiableMap(results);
    }

    public void clear() {
        results.clear();
        scannedAt.clear();
        dimension = null;
    }

    /**
     * Visits every block of a chunk matching a predicate.
     * <p>
     * Empty sections and sections whose palette holds no match are skipped before any per block access.
     */
    public static void forEachBlock(class_2818 chunk, Predicate<class_2680> filter, BiConsumer<class_2338, class_2680> action) {
        class_2826[] sections = chunk.method_12006();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();

        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];

            if (section.method_38292() || !section.method_19523(filter)) {
                continue;
            }

            int startY = mc.field_1687.method_31604(i) << 4;

            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);

                        if (!filter.test(state)) {
                            continue;
                        }

                        action.accept(new class_2338(startX + x, startY + y, startZ + z), state);
                    }
                }
            }
        }
    }
}
