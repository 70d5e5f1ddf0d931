/*
 * Scans chunks around the player through a ChunkScanner that calls scan for each chunk; onTick
 * passes it the range, a per-tick chunk count and a rescan interval. Results come back from
 * results(), a map from chunk position to the grown kelp found there. A chunk is flagged once it
 * holds at least Min Columns grown tops. onTick also posts one chat line per newly flagged chunk,
 * onRender3D draws the flagged chunks, and getInfo reports how many there are. Disabling clears
 * both the results and the set of chunks already announced.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2741;
import net.minecraft.class_2818;

/**
 * Flags chunks that contain grown kelp.
 *
 * <p>A kelp top counts as grown when its age is above 23 or its column is taller than
 * 11 blocks. Chunks with at least {@code minColumns} such tops below {@code yLimit} are
 * highlighted.
 */
public class KelpEspModule extends Module {

    private static final int CHUNKS_PER_TICK = 4;
    private static final long RESCAN_MILLIS = 10_000;

    /** Anything higher than this counts as grown. */
    private static final int NATURAL_MAX_HEIGHT = 11;
    /**
     * An age above this flags a top even when its column is short.
     */
    private static final int NATURAL_MAX_AGE = 23;

    private final NumberSetting range = add(new NumberSetting(
        "Range", "Scan radius in chunks", 8, 1, 16, 1));

    private final NumberSetting yLimit = add(new NumberSetting(
        "Max Y", "Only flag things below this height (bases hide under y 0)", 0, -64, 320, 1));

    private final NumberSetting minColumns = add(new NumberSetting(
        "Min Columns", "Grown kelp columns a chunk needs before it's flagged", 4, 1, 64, 1));

    private final BoolSetting throughWalls = add(new BoolSetting(
        "Through Walls", "See flagged chunks through terrain", true));
    private final BoolSetting showColumns = add(new BoolSetting(
        "Show Columns", "Mark each grown kelp top", true));
    private final BoolSetting tracers = add(new BoolSetting(
        "Tracers", "Draw lines to flagged chunks", false));
    private final BoolSetting notify = add(new BoolSetting(
        "Notify", "Say in chat when a chunk with grown kelp is found", true));

    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0xFF55FFAA));

    /** Every grown kelp top in one chunk and the box around them. */
    private record GrownKelp(List<class_2338> tops, class_238 bounds) {}

    /**
     * scan is the per-chunk callback, so it runs with the current Max Y each time a chunk is
     * scanned.
     */
    private final ChunkScanner<GrownKelp> scanner = new ChunkScanner<>(this::scan);

    /**
     * Chunks already announced in chat. Set.add returns false for a repeat, so each chunk is
     * announced once until the module is disabled.
     */
    private final Set<class_1923> notified = new HashSet<>();

    public KelpEspModule() {
        super("Kelp Esp", "Finds grown kelp that points to long player activity", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(flaggedCount());
    }

    @Override
    protected void onDisable() {
        scanner.clear();
        notified.clear();
    }

    @Override
    public void onTick() {
        scanner.tick(range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);

        // With Notify off the scan still runs, so rendering and the count stay current.
        if (!notify.get()) {
            return;
        }

        for (Map.Entry<class_1923, GrownKelp> entry : scanner.results().entrySet()) {
            // isFlagged is tested first, so a chunk below the threshold is not put in the set and
            // can still be announced later once it reaches Min Columns.
            if (isFlagged(entry.getValue()) && notified.add(entry.getKey())) {
                // The position given is the block at the centre of the box around the chunk's
                // grown tops.
                ChatUtil.info(String.format(
                    "Grown kelp at %s (%d columns)",
                    ChatUtil.coords(class_2338.method_49638(entry.getValue().bounds.method_1005())),
                    entry.getValue().tops.size()
                ));
            }
        }
    }

    private GrownKelp scan(class_2818 chunk) {
        List<class_2338> tops = new ArrayList<>();

        // The predicate picks the blocks treated as kelp tops, and each match is then checked
        // against Max Y and the two natural limits.
        ChunkScanner.forEachBlock(
            chunk,
            state -> state.method_27852(class_2246.field_9993),
            (pos, state) -> {
                // Max Y is exclusive: at the default 0, a top at y 0 is skipped and one at y -1 is
                // kept.
                if (pos.method_10264() >= yLimit.getInt()) {
                    return;
                }

                // Older or taller than naturally generated kelp.
                if (state.method_11654(class_2741.field_12517) > NATURAL_MAX_AGE || height(chunk, pos) > NATURAL_MAX_HEIGHT) {
                    tops.add(pos);
                }
            }
        );

        // A chunk with no grown tops yields null rather than an empty record.
        if (tops.isEmpty()) {
            return null;
        }

        // The box starts as the first top's unit cube and grows by union with each top. Tops at
        // (0,-5,0) and (3,-8,2) give a box from (0,-8,0) to (4,-4,3).
        class_238 bounds = new class_238(tops.getFirst());
        for (class_2338 top : tops) {
            bounds = bounds.method_991(new class_238(top));
        }

        return new GrownKelp(tops, bounds);
    }

    /** Counts the kelp column downward from a top kelp block. */
    private static int height(class_2818 chunk, class_2338 top) {
        // The count starts at 1 for the top itself and rises for each matching block directly
        // below, moving one mutable position in place.
        int height = 1;
        class_2338.class_2339 pos = top.method_25503().method_10100(0, -1, 0);

        while (chunk.method_8320(pos).method_27852(class_2246.field_10463)) {
            height++;
            pos.method_10100(0, -1, 0);
        }

        return height;
    }

    private boolean isFlagged(GrownKelp kelp) {
        // This uses the current Min Columns on every call, so changing it refilters at once,
        // whereas Max Y only takes effect when a chunk is scanned again.
        return kelp.tops.size() >= minColumns.getInt();
    }

    /**
     * Recounted from all results on each call, with nothing cached.
     */
    public int flaggedCount() {
        int count = 0;
        for (GrownKelp kelp : scanner.results().values()) {
            if (isFlagged(kelp)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        // The fill is the highlight colour with alpha forced to 0x20.
        int fill = (color.get() & 0x00FFFFFF) | 0x20000000;

        for (GrownKelp kelp : scanner.results().values()) {
            if (!isFlagged(kelp)) {
                continue;
            }

            // The box spans only the grown tops, not the whole chunk.
            RenderUtil.drawBox(event, kelp.bounds, fill, color.get(), 1.5F, throughWalls.get());

            if (showColumns.get()) {
                for (class_2338 top : kelp.tops) {
                    // A fill of 0 draws only the outline for each top.
                    RenderUtil.drawBox(event, new class_238(top), 0, color.get(), 1.0F, throughWalls.get());
                }
            }

            class_243 center = kelp.bounds.method_1005();

            if (tracers.get()) {
                RenderUtil.drawLine(event, tracerStart, center, color.get(), 1.5F, throughWalls.get());
            }

            // The label sits one block above the top of the box at its centre, with alpha forced
            // opaque.
            RenderUtil.drawText(
                event,
                kelp.tops.size() + " grown kelp",
                new class_243(center.field_1352, kelp.bounds.field_1325 + 1.0, center.field_1350),
                color.get() | 0xFF000000,
                0.5F
            );
        }
    }
}
