package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;

/** Highlights ores of the chosen types through blocks, in loaded chunks within range. */
public class XRayModule extends dev.dradanor.module.Module {

    /** Ores to highlight, each in its own colour. */
    private final BoolSetting diamonds = add(new BoolSetting("Diamond", "Diamond ore", true));
    private final BoolSetting debris = add(new BoolSetting("Ancient Debris", "Ancient debris", true));
    private final BoolSetting emeralds = add(new BoolSetting("Emerald", "Emerald ore", true));
    private final BoolSetting gold = add(new BoolSetting("Gold", "Gold and nether gold ore", true));
    private final BoolSetting iron = add(new BoolSetting("Iron", "Iron ore", false));
    private final BoolSetting redstone = add(new BoolSetting("Redstone", "Redstone ore", false));
    private final BoolSetting lapis = add(new BoolSetting("Lapis", "Lapis ore", false));
    private final BoolSetting copper = add(new BoolSetting("Copper", "Copper ore", false));
    private final BoolSetting coal = add(new BoolSetting("Coal", "Coal ore", false));
    private final BoolSetting quartz = add(new BoolSetting("Quartz", "Nether quartz ore", false));

    /** Shows only ores open on some side, to hide anti-xray's buried fakes. */
    private final BoolSetting exposedOnly = add(new BoolSetting("Exposed Only",
            "Only ores touching air, so anti-xray's fake ores don't show", false));

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 4, 1, 12, 1));
    private final NumberSetting limit = add(new NumberSetting("Limit", "Most ores drawn at once, nearest first", 300, 10, 2000, 10));
    private final NumberSetting fill = add(new NumberSetting("Fill", "Opacity of the box fill", 0.2, 0.0, 1.0, 0.05));
    private final BoolSetting hideVisible = add(new BoolSetting("Hide When Visible", "Hide a block's box and tracer while you can see it yourself", true));

    /** One ore occurrence: where it is and what to draw it with. */
    private record Ore(class_2338 pos, int color) {}

    /** Found ores, per chunk, replaced whole on each rescan. */
    private final Map<class_1923, List<Ore>> found = new HashMap<>();
    /** When each chunk last scanned, for the rescan rate limit. */
    private final Map<class_1923, Long> scannedAt = new HashMap<>();
    /** The blocks currently looked for, and the colour for each. */
    private Map<class_2248, Integer> colors = Map.of();
    /** The settings key the colours were built from, rebuilt when it changes. */
    private String builtFor;

    public XRayModule() {
        super("XRay", "Highlight ores through blocks", Category.ESP);
    }

    @Override
    public String getInfo() {
        int count = 0;
        for (List<Ore> list : found.values()) count += list.size();
        return String.valueOf(count);
    }

    @Override
    protected void onDisable() {
        found.clear();
        scannedAt.clear();
        builtFor = null;
    }

    /** A short description of what is enabled, for spotting when the lists need a rebuild. */
    private String key() {
        StringBuilder key = new StringBuilder();
        for (var s : new BoolSetting[]{diamonds, debris, emeralds, gold, iron, redstone, lapis, copper, coal, quartz, exposedOnly})
            key.append(s.get() ? '1' : '0');
        return key.toString();
    }

    /** The blocks being looked for, each with its colour, from the enabled ores. */
    private Map<class_2248, Integer> buildColors() {
        Map<class_2248, Integer> map = new IdentityHashMap<>();
        if (diamonds.get()) put(map, 0x33EBFF, class_2246.field_10442, class_2246.field_29029);
        if (debris.get()) put(map, 0xA0522D, class_2246.field_22109);
        if (emeralds.get()) put(map, 0x17DD62, class_2246.field_10013, class_2246.field_29220);
        if (gold.get()) put(map, 0xFFD700, class_2246.field_10571, class_2246.field_29026, class_2246.field_23077);
        if (iron.get()) put(map, 0xD8AF93, class_2246.field_10212, class_2246.field_29027);
        if (redstone.get()) put(map, 0xFF2020, class_2246.field_10080, class_2246.field_29030);
        if (lapis.get()) put(map, 0x2050FF, class_2246.field_10090, class_2246.field_29028);
        if (copper.get()) put(map, 0xE07040, class_2246.field_27120, class_2246.field_29221);
        if (coal.get()) put(map, 0x303030, class_2246.field_10418, class_2246.field_29219);
        if (quartz.get()) put(map, 0xF0EDE6, class_2246.field_10213);
        return map;
    }

    private static void put(Map<class_2248, Integer> map, int color, class_2248... blocks) {
        for (class_2248 block : blocks) map.put(block, color);
    }

    @Override
    public void onTick() {
        // Changing which ores are on, or exposed-only, rebuilds the colours and makes every cached
        // chunk stale: clear the cache and rescan.
        String key = key();
        if (!key.equals(builtFor)) {
            builtFor = key;
            colors = buildColors();
            found.clear();
            scannedAt.clear();
        }

        class_1923 center = mc.field_1724.method_31476();
        int radius = range.getInt();
        // Forget chunks that have fallen out of range.
        found.keySet().removeIf(chunk -> chunk.method_24022(center) > radius);
        scannedAt.keySet().removeIf(chunk -> chunk.method_24022(center) > radius);
        if (colors.isEmpty()) return;

        long now = System.currentTimeMillis();
        // Rescan oldest chunks first, and no chunk twice inside the rate window.
        List<class_1923> due = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                class_1923 pos = new class_1923(Mc.chunkX(center) + x, Mc.chunkZ(center) + z);
                // The chunk has to be loaded to read, and not scanned within the rescan window.
                if (mc.field_1687.method_2935().method_12123(Mc.chunkX(pos), Mc.chunkZ(pos))
                        && now - scannedAt.getOrDefault(pos, 0L) >= RESCAN_MILLIS) due.add(pos);
            }
        }
        due.sort(Comparator.comparingLong((class_1923 c) -> scannedAt.getOrDefault(c, 0L))
                .thenComparingInt(c -> c.method_24022(center)));
        for (int i = 0; i < Math.min(CHUNKS_PER_TICK, due.size()); i++) {
            class_1923 pos = due.get(i);
            found.put(pos, scan(mc.field_1687.method_8497(Mc.chunkX(pos), Mc.chunkZ(pos))));
            scannedAt.put(pos, now);
        }
    }

    /** Every ore in a chunk, walking each non-empty vertical section block by block. */
    private List<Ore> scan(class_2818 chunk) {
        List<Ore> result = new ArrayList<>();
        class_2826[] sections = chunk.method_12006();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        Map<class_2248, Integer> wanted = colors;
        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];
            // Skip empty sections, and sections whose palette has none of the wanted blocks.
            if (section.method_38292() || !section.method_19523(
                    state -> wanted.containsKey(state.method_26204()))) continue;
            int startY = mc.field_1687.method_31604(i) << 4;
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);
                        Integer color = wanted.get(state.method_26204());
                        if (color == null) continue;
                        class_2338 pos = new class_2338(startX + x, startY + y, startZ + z);
                        // With exposed-only, skip ores with no open neighbour.
                        if (exposedOnly.get() && !exposed(pos)) continue;
                        result.add(new Ore(pos, color));
                    }
        }
        return result;
    }

    /** Whether this ore is open on any side. */
    private boolean exposed(class_2338 pos) {
        for (class_2350 direction : class_2350.values())
            if (!mc.field_1687.method_8320(pos.method_10093(direction)).method_26225()) return true;
        return false;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (found.isEmpty()) return;
        class_243 cam = event.camera().field_63078;
        // Over the limit, keep the nearest ores.
        List<Ore> visible = new ArrayList<>();
        for (List<Ore> list : found.values()) visible.addAll(list);
        if (visible.size() > limit.getInt()) {
            visible.sort(Comparator.comparingDouble(ore -> ore.pos().method_19770(cam)));
            visible = visible.subList(0, limit.getInt());
        }

        int alpha = (int) (fill.get() * 255);
        for (Ore ore : visible) {
            if (hideVisible.get() && BlockSight.visible(ore.pos())) continue;
            RenderUtil.drawBox(event, new class_238(ore.pos()), (alpha << 24) | ore.color(),
                    0xFF000000 | ore.color(), 1.5f, true);
        }
    }

    /** Chunks rescanned per tick, capping the work done each tick. */
    private static final int CHUNKS_PER_TICK = 4;
    /** Milliseconds before a chunk is rescanned, to pick up mined and placed ores. */
    private static final long RESCAN_MILLIS = 3000;
}
