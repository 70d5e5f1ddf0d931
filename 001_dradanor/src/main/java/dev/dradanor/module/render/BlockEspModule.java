package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Finds a user list of blocks (ores, spawners, ...) and ESPs them. Scans a few
 * chunks a tick and only re-scans a chunk every few seconds, so it stays light.
 *
 * You set the blocks yourself as a comma separated list of block ids. Tracers
 * draw a line from the crosshair to each block found.
 */
public class BlockEspModule extends dev.dradanor.module.Module {

    /** Chunks scanned per tick - the throttle that keeps this light. */
    private static final int CHUNKS_PER_TICK = 4;
    /** How long a chunk's block list is trusted before it is re-scanned. */
    private static final long RESCAN_MILLIS = 3000;

    /**
     * Parsed on the next tick. Ids are trimmed and lowercased, and unknown or malformed ids are
     * dropped without notice. If nothing resolves, scanning stops.
     */
    private final StringSetting blocks = add(new StringSetting("Blocks",
            "Comma separated block ids, e.g. diamond_ore, ancient_debris",
            "diamond_ore, deepslate_diamond_ore, ancient_debris, spawner"));
    /**
     * A square of chunks around the player. Radius 4 covers 9x9 = 81 chunks, which takes 21 ticks
     * to scan once at 4 chunks a tick.
     */
    private final NumberSetting range =
            add(new NumberSetting("Range", "Scan radius in chunks", 4, 1, 12, 1));
    /**
     * Applied only when drawing. The found map and the info count still hold every match.
     */
    private final NumberSetting limit =
            add(new NumberSetting("Limit", "Most blocks drawn at once, nearest first", 200, 10, 1000, 10));

    private final ColorSetting fillColor =
            add(new ColorSetting("Fill", "Box fill colour", 0x30FF77C8));
    private final ColorSetting lineColor =
            add(new ColorSetting("Line", "Box outline colour", 0xFFFF77C8));
    private final BoolSetting throughWalls =
            add(new BoolSetting("Through Walls", "Draw every edge and see blocks behind terrain", true));

    private final BoolSetting tracers =
            add(new BoolSetting("Tracers", "Draw a line from the crosshair to each block", false));
    private final BoolSetting hideVisible =
            add(new BoolSetting("Hide When Visible", "Hide a block's box and tracer while you can see it yourself", true));
    private final ColorSetting tracerColor =
            (ColorSetting) add(new ColorSetting("Tracer Color", "Tracer colour", 0xC0FF77C8))
                    .visibleWhen(tracers::get);

    /** chunk position -> the target blocks found inside it. */
    private final Map<class_1923, List<class_2338>> found = new HashMap<>();
    /** when each chunk was last scanned, by chunk position. */
    private final Map<class_1923, Long> scannedAt = new HashMap<>();

    /** The blocks being hunted, resolved from the Blocks text. */
    private Set<class_2248> targets = Set.of();
    /** The text those targets were built from - to rebuild when it changes. */
    private String parsedFrom;

    public BlockEspModule() {
        super("Block Esp", "Highlights chosen blocks and can draw tracers to them", Category.ESP);
    }

    /**
     * Counts every block found, including ones the Limit keeps from being drawn.
     */
    @Override
    public String getInfo() {
        int count = 0;
        for (List<class_2338> list : found.values()) count += list.size();
        return String.valueOf(count);
    }

    /**
     * Clearing parsedFrom makes the next tick after re-enabling parse the Blocks text again and
     * start from empty maps.
     */
    @Override
    protected void onDisable() {
        found.clear();
        scannedAt.clear();
        parsedFrom = null;
    }

    @Override
    public void onTick() {
        // Rebuild the target set whenever the Blocks text changes.
        if (!blocks.get().equals(parsedFrom)) {
            targets = parseBlocks(blocks.get());
            parsedFrom = blocks.get();
            // Dropping old results is needed because chunks scanned for the previous targets would
            // otherwise keep showing those blocks until their next rescan.
            found.clear();
            scannedAt.clear();
        }

        class_1923 center = mc.field_1724.method_31476();
        int radius = range.getInt();

        // Drop chunks that have moved out of range so the list cannot grow without bound.
        found.keySet().removeIf(c -> c.method_24022(center) > radius);
        scannedAt.keySet().removeIf(c -> c.method_24022(center) > radius);

        // Checked after the range pruning, so the maps still shrink while no target resolves.
        if (targets.isEmpty()) return;

        long now = System.currentTimeMillis();

        // Gather every loaded chunk in range that is due a rescan (never scanned, or stale).
        List<class_1923> due = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                class_1923 chunk = new class_1923(Mc.chunkX(center) + dx, Mc.chunkZ(center) + dz);
                // Unloaded chunks get no timestamp, so they become due as soon as they load.
                if (!mc.field_1687.method_2935().method_12123(Mc.chunkX(chunk), Mc.chunkZ(chunk))) continue;
                // A default of 0 makes a never-scanned chunk always due, and it sorts ahead of
                // every scanned chunk.
                long last = scannedAt.getOrDefault(chunk, 0L);
                if (now - last >= RESCAN_MILLIS) due.add(chunk);
            }
        }
        // Longest unscanned chunks first, nearest breaking ties.
        due.sort(Comparator.comparingLong((class_1923 c) -> scannedAt.getOrDefault(c, 0L))
                .thenComparingInt(c -> c.method_24022(center)));

        // Only the first few get scanned this tick.
        for (int i = 0, n = Math.min(CHUNKS_PER_TICK, due.size()); i < n; i++) {
            // Due chunks beyond the first few are not remembered. They are gathered again on the
            // next tick.
            class_1923 chunk = due.get(i);
            // The put replaces the chunk's old list, so a block removed since the last scan
            // disappears on rescan.
            class_2818 loaded = mc.field_1687.method_8497(Mc.chunkX(chunk), Mc.chunkZ(chunk));
            found.put(chunk, scan(loaded));
            // Every chunk scanned in one tick shares the same timestamp.
            scannedAt.put(chunk, now);
        }
    }

    /**
     * Walks a chunk's sections by index and skips any section that holds none
     * of the targets - the fast path that keeps scanning cheap.
     */
    private List<class_2338> scan(class_2818 chunk) {
        List<class_2338> result = new ArrayList<>();
        class_2826[] sections = chunk.method_12006();
        int baseX = chunk.method_12004().method_8326();
        int baseZ = chunk.method_12004().method_8328();

        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];
            if (section.method_38292()) continue;

            // The fast path: skip the whole 16x16x16 block in one check.
            if (!section.method_19523(state -> targets.contains(state.method_26204()))) continue;

            // Shifting left by 4 multiplies the section coordinate by 16, so section -4 starts at
            // block Y -64.
            int sectionBaseY = mc.field_1687.method_31604(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);
                        if (targets.contains(state.method_26204())) {
                            // Absolute position: chunk base X/Z plus the local offset, and section
                            // base Y plus the local y.
                            result.add(new class_2338(baseX + x, sectionBaseY + y, baseZ + z));
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // A non-empty map can still hold only empty lists. The loop below then draws nothing.
        if (found.isEmpty()) return;

        class_243 cam = event.camera().field_63078;

        // Flatten every chunk's list into one and draw only the nearest `limit`.
        List<class_2338> visible = new ArrayList<>();
        for (List<class_2338> list : found.values()) visible.addAll(list);
        if (visible.size() > limit.getInt()) {
            // Sorted by distance to the camera, not the player. The sort runs only when over the
            // limit, so below it blocks are drawn in map order.
            visible.sort(Comparator.comparingDouble(p -> p.method_19770(cam)));
            // The cut happens before the Hide When Visible filter, so blocks that end up hidden
            // still use up slots.
            visible = visible.subList(0, limit.getInt());
        }

        // The crosshair end of the ray, resolved once for every tracer this frame.
        class_243 tracerStart = RenderUtil.tracerOrigin(event);

        for (class_2338 pos : visible) {
            // Skip blocks you can already see yourself.
            if (hideVisible.get() && BlockSight.visible(pos)) continue;

            // Always a full unit cube at the position, whatever the block's real shape.
            RenderUtil.drawBox(event, new class_238(pos), fillColor.get(), lineColor.get(), 1.5f, throughWalls.get());

            if (tracers.get()) {
                // Tracers follow the same through-walls flag as the boxes.
                RenderUtil.drawLine(event, tracerStart, class_243.method_24953(pos), tracerColor.get(), 1.5f, throughWalls.get());
            }
        }
    }

    /** Resolves a comma-separated list of block ids into the blocks being hunted. */
    private static Set<class_2248> parseBlocks(String text) {
        Set<class_2248> result = new HashSet<>();
        for (String id : text.split(",")) {
            // A null result means the text is not a valid id. Lowercasing lets "Diamond_Ore"
            // match.
            class_2960 ident = class_2960.method_12829(id.trim().toLowerCase());
            // Blank pieces, from ",," or a trailing comma, are skipped.
            if (ident == null || id.isBlank()) continue;
            // Ids missing from the registry add nothing, and duplicates collapse in the set.
            class_7923.field_41175.method_17966(ident).ifPresent(result::add);
        }
        return result;
    }
}
