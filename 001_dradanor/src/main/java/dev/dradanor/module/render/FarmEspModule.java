package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.BlockMatcher;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

/**
 * Finds farms per chunk by scoring farm blocks and by counting crowded animals, villagers and
 * iron golems. Chunks near a bell can be treated as villages.
 */
public class FarmEspModule extends Module {
    /** Chunks scanned for blocks per tick. */
    private static final int CHUNKS_PER_TICK = 4;
    /** Age after which a scanned chunk gets re-read. */
    private static final long RESCAN_MILLIS = 5_000;
    /** Entity census rerun this many ticks apart, it never touches world blocks. */
    private static final int ENTITY_INTERVAL = 20;
    /** Score weight of a strong block. */
    private static final int STRONG_WEIGHT = 3;

    /** What the block pass found in one chunk. */
    private record FarmBlocks(class_238 bounds, int strong, int weak, boolean bell, Map<class_2248, Integer> counts) {}

    /** Mutable census of one chunk's mobs. */
    private static final class Mobs {
        private int animals;
        private int villagers;
        private int golems;
        private class_238 bounds;

        private void add(class_1297 entity) {
            class_238 box = entity.method_5829();
            this.bounds = this.bounds == null ? box : this.bounds.method_991(box);
        }
    }

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8, 1, 16, 1));
    private final NumberSetting minScore = add(new NumberSetting("Min Score", "Strong blocks count " + STRONG_WEIGHT + ", weak blocks 1; flag chunks scoring at least this", 8, 1, 200, 1));
    private final StringSetting strongBlocks = add(new StringSetting("Strong Blocks", "Comma separated ids or #tags of farm blocks that never generate", "observer, comparator, daylight_detector, beehive, melon_stem, attached_melon_stem, pumpkin_stem, attached_pumpkin_stem"));
    private final StringSetting weakBlocks = add(new StringSetting("Weak Blocks", "Comma separated ids or #tags of farm blocks that villages or temples also have", "farmland, wheat, carrots, potatoes, beetroots, nether_wart, composter, piston, sticky_piston, hopper, repeater"));
    private final NumberSetting minAnimals = add(new NumberSetting("Min Animals", "Animals in one chunk that make a pen, natural herds are 2 to 4", 12, 3, 100, 1));
    private final NumberSetting minVillagers = add(new NumberSetting("Min Villagers", "Villagers in one chunk that make a trading hall or breeder", 6, 2, 50, 1));
    private final NumberSetting minGolems = add(new NumberSetting("Min Golems", "Iron golems in one chunk that make an iron farm", 3, 2, 20, 1));
    private final BoolSetting ignoreVillages = add(new BoolSetting("Ignore Villages", "Within a chunk of a bell, only count strong blocks and skip villagers", true));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", "See farms through terrain", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Draw lines to farms", false));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Say in chat when a farm is found", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0xFF99DD33));

    private final ChunkScanner<FarmBlocks> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_1923> notified = new HashSet<>();
    private Map<class_1923, Mobs> mobs = Map.of();

    /** Lazily parsed matchers, rebuilt whenever the id settings change. */
    private Predicate<class_2680> strong = state -> false;
    private Predicate<class_2680> weak = state -> false;
    private String parsedStrong;
    private String parsedWeak;

    private int entityTimer;

    public FarmEspModule() {
        super("Farm Esp", "Finds crop, redstone and mob farms", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(farmCount());
    }

    @Override
    protected void onDisable() {
        this.scanner.clear();
        this.notified.clear();
        this.mobs = Map.of();
    }

    @Override
    public void onTick() {
        if (!this.strongBlocks.get().equals(this.parsedStrong) || !this.weakBlocks.get().equals(this.parsedWeak)) {
            this.strong = BlockMatcher.parse(this.strongBlocks.get());
            this.weak = BlockMatcher.parse(this.weakBlocks.get());
            this.parsedStrong = this.strongBlocks.get();
            this.parsedWeak = this.weakBlocks.get();
            this.scanner.clear();
        }
        this.scanner.tick(this.range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);

        if (this.entityTimer-- <= 0) {
            this.mobs = countMobs();
            this.entityTimer = ENTITY_INTERVAL;
        }

        if (!this.notify.get()) return;
        for (class_1923 pos : flaggedChunks()) {
            if (!this.notified.add(pos)) continue;
            class_238 bounds = bounds(pos);
            if (bounds == null) continue;
            ChatUtil.info("Farm at " + ChatUtil.coords(class_2338.method_49638(bounds.method_1005())) + " (" + summary(pos) + ")");
        }
    }

    private FarmBlocks scan(class_2818 chunk) {
        int[] counts = new int[2];
        boolean[] bell = {false};
        Map<class_2248, Integer> blocks = new HashMap<>();
        class_238[] bounds = new class_238[1];

        ChunkScanner.forEachBlock(chunk,
                state -> state.method_27852(class_2246.field_16332) || this.strong.test(state) || this.weak.test(state),
                (pos, state) -> {
                    if (state.method_27852(class_2246.field_16332)) {
                        bell[0] = true;
                        return;
                    }
                    if (this.strong.test(state)) counts[0]++;
                    else counts[1]++;
                    blocks.merge(state.method_26204(), 1, Integer::sum);
                    bounds[0] = bounds[0] == null ? new class_238(pos) : bounds[0].method_991(new class_238(pos));
                });

        if (bounds[0] == null && !bell[0]) return null;
        return new FarmBlocks(bounds[0], counts[0], counts[1], bell[0], blocks);
    }

    private Map<class_1923, Mobs> countMobs() {
        Map<class_1923, Mobs> counted = new HashMap<>();
        class_1923 center = this.mc.field_1724.method_31476();

        for (class_1297 entity : this.mc.field_1687.method_18112()) {
            boolean animal = entity instanceof class_1429;
            boolean villager = entity instanceof class_1646;
            boolean golem = entity instanceof class_1439;
            if (!animal && !villager && !golem) continue;

            class_1923 pos = entity.method_31476();
            if (pos.method_24022(center) > this.range.getInt()) continue;

            Mobs chunk = counted.computeIfAbsent(pos, key -> new Mobs());
            if (animal) chunk.animals++;
            if (villager) chunk.villagers++;
            if (golem) chunk.golems++;
            chunk.add(entity);
        }
        return counted;
    }

    private boolean nearBell(class_1923 center) {
        if (!this.ignoreVillages.get()) return false;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                FarmBlocks neighbour = this.scanner.results().get(new class_1923(center.field_9181 + x, center.field_9180 + z));
                if (neighbour != null && neighbour.bell) return true;
            }
        }
        return false;
    }

    private int blockScore(class_1923 pos) {
        FarmBlocks blocks = this.scanner.results().get(pos);
        if (blocks == null) return 0;
        return blocks.strong * STRONG_WEIGHT + (nearBell(pos) ? 0 : blocks.weak);
    }

    private boolean isFlagged(class_1923 pos) {
        if (blockScore(pos) >= this.minScore.getInt()) return true;
        Mobs chunk = this.mobs.get(pos);
        if (chunk == null) return false;
        if (chunk.animals >= this.minAnimals.getInt() || chunk.golems >= this.minGolems.getInt()) return true;
        return chunk.villagers >= this.minVillagers.getInt() && !nearBell(pos);
    }

    private List<class_1923> flaggedChunks() {
        Set<class_1923> candidates = new HashSet<>(this.scanner.results().keySet());
        candidates.addAll(this.mobs.keySet());
        List<class_1923> flagged = new ArrayList<>();
        for (class_1923 pos : candidates) {
            if (isFlagged(pos)) flagged.add(pos);
        }
        return flagged;
    }

    /** Number of flagged chunks in range, shown as the module info. */
    public int farmCount() {
        return flaggedChunks().size();
    }

    private class_238 bounds(class_1923 pos) {
        FarmBlocks blocks = this.scanner.results().get(pos);
        Mobs chunk = this.mobs.get(pos);
        class_238 bounds = blocks == null ? null : blocks.bounds;
        if (chunk != null && chunk.bounds != null) {
            bounds = bounds == null ? chunk.bounds : bounds.method_991(chunk.bounds);
        }
        return bounds;
    }

    private String summary(class_1923 pos) {
        List<String> parts = new ArrayList<>();
        FarmBlocks blocks = this.scanner.results().get(pos);
        if (blocks != null && blockScore(pos) >= this.minScore.getInt()) {
            blocks.counts.entrySet().stream()
                    .sorted(Map.Entry.<class_2248, Integer>comparingByValue(Comparator.reverseOrder()))
                    .limit(3)
                    .forEach(entry -> parts.add(entry.getValue() + "x " + entry.getKey().method_9518().getString()));
        }
        Mobs chunk = this.mobs.get(pos);
        if (chunk != null) {
            if (chunk.animals >= this.minAnimals.getInt()) parts.add(chunk.animals + " animals");
            if (chunk.villagers >= this.minVillagers.getInt() && !nearBell(pos)) parts.add(chunk.villagers + " villagers");
            if (chunk.golems >= this.minGolems.getInt()) parts.add(chunk.golems + " iron golems");
        }
        return parts.stream().collect(Collectors.joining(", "));
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        int fill = (this.color.get() & 0x00FFFFFF) | 0x20000000;
        for (class_1923 pos : flaggedChunks()) {
            class_238 bounds = bounds(pos);
            if (bounds == null) continue;

            RenderUtil.drawBox(event, bounds, fill, this.color.get(), 1.5f, this.throughWalls.get());
            class_243 center = bounds.method_1005();
            if (this.tracers.get()) {
                RenderUtil.drawLine(event, tracerStart, center, this.color.get(), 1.5f, this.throughWalls.get());
            }
            RenderUtil.drawText(event, "Farm: " + summary(pos), new class_243(center.field_1352, bounds.field_1325 + 1, center.field_1350), this.color.get() | 0xFF000000, 0.5f);
        }
    }
}
