/*
 * Scans chunks around the player for portal blocks, then highlights, counts and announces those
 * whose type is switched on. onTick drives the chunk scanner and then posts one chat line per
 * newly seen chunk. scan reduces a chunk to one bounding box and a type, and onRender3D and
 * portalCount read the same scanner results, each filtered through shown. onDisable clears the
 * results and the announced set, so portals are announced again after the module is re-enabled.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

/**
 * ESP for player-built portals: nether portals that have been lit, and active end
 * portals.
 */
public class PortalEspModule extends dev.dradanor.module.Module {

    /**
     * Passed to scanner.tick along with the range setting, as the chunk count per tick and the
     * rescan interval in milliseconds.
     */
    private static final int CHUNKS_PER_TICK = 4;
    private static final long RESCAN_MILLIS = 5000;

    /** The bounds of a portal and whether it is an end portal. */
    private record Portals(class_238 bounds, boolean end) { }

    private final NumberSetting range = add(new NumberSetting("Range",
        "Scan radius in chunks", 8, 1, 16, 1));
    private final BoolSetting nether = add(new BoolSetting("Nether Portals",
        "Show lit nether portals", true));
    private final BoolSetting end = add(new BoolSetting("End Portals",
        "Show activated end portals", true));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls",
        "See portals through terrain", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers",
        "Draw lines to portals", false));
    private final BoolSetting hideVisible = add(new BoolSetting("Hide When Visible",
        "Hide a block's box and tracer while you can see it yourself", true));
    private final BoolSetting notify = add(new BoolSetting("Notify",
        "Say in chat when a portal is found", true));
    private final ColorSetting netherColor = add(new ColorSetting("Nether Color",
        "Nether portal highlight", 0xFFAA44FF));
    private final ColorSetting endColor = add(new ColorSetting("End Color",
        "End portal highlight", 0xFF44FFCC));

    /**
     * Each chunk is handed to scan, and the results map each chunk position to what scan returned
     * for it.
     */
    private final ChunkScanner<Portals> scanner = new ChunkScanner<>(this::scan);
    /** Chunks we have already announced, so each is reported once until disabled. */
    private final Set<class_1923> notified = new HashSet<>();

    public PortalEspModule() {
        super("Portal Esp", "Finds lit portals players built", Category.ESP);
    }

    @Override
    public String getInfo() {
        // The count changes with the type toggles, because portalCount skips hidden types.
        return Integer.toString(portalCount());
    }

    @Override
    protected void onDisable() {
        scanner.clear();
        notified.clear();
    }

    @Override
    public void onTick() {
        scanner.tick(range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);

        if (!notify.get()) return;
        // A chunk whose type is switched off is skipped without being recorded, so switching that
        // type on later still announces it. notified.add returns false for a chunk that was
        // already reported.
        for (Map.Entry<class_1923, Portals> entry : scanner.results().entrySet()) {
            if (!shown(entry.getValue())) continue;
            if (notified.add(entry.getKey())) {
                ChatUtil.info((entry.getValue().end ? "End portal" : "Nether portal") + " at "
                    + ChatUtil.coords(class_2338.method_49638(entry.getValue().bounds.method_1005())));
            }
        }
    }

    private Portals scan(class_2818 chunk) {
        // Single-element arrays let the block callback update these values, since a lambda cannot
        // assign captured locals.
        class_238[] bounds = { null };
        boolean[] isEnd = { false };
        ChunkScanner.forEachBlock(chunk,
            state -> state.method_27852(class_2246.field_10316) || state.method_27852(class_2246.field_10027),
            (pos, state) -> {
                // One end portal block marks the whole chunk as end, even if the chunk also holds
                // nether portal blocks.
                if (state.method_27852(class_2246.field_10027)) isEnd[0] = true;
                // One box grows to cover every matching block, so two portals in the same chunk
                // show as a single box spanning both.
                bounds[0] = bounds[0] == null ? new class_238(pos) : bounds[0].method_991(new class_238(pos));
            }
        );
        // Null when the chunk holds no portal blocks.
        return bounds[0] == null ? null : new Portals(bounds[0], isEnd[0]);
    }

    private boolean shown(Portals portals) {
        return portals.end ? end.get() : nether.get();
    }

    /** The number of shown portals among the scanned chunks. */
    public int portalCount() {
        int count = 0;
        for (Portals portals : scanner.results().values()) {
            if (shown(portals)) count++;
        }
        return count;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        for (Portals portals : scanner.results().values()) {
            if (!shown(portals)) continue;
            // Visibility is tested from the block at the box's minimum corner against the whole
            // box.
            if (hideVisible.get() && BlockSight.visible(
                class_2338.method_49637(portals.bounds.field_1323, portals.bounds.field_1322, portals.bounds.field_1321),
                portals.bounds)) continue;
            int color = portals.end ? endColor.get() : netherColor.get();
            // The fill keeps the colour's RGB at alpha 0x30 and the outline uses the colour
            // unchanged; for example, 0xFFAA44FF fills as 0x30AA44FF.
            RenderUtil.drawBox(event, portals.bounds, (color & 0x00FFFFFF) | 0x30000000, color, 1.5f, throughWalls.get());
            class_243 center = portals.bounds.method_1005();
            if (tracers.get()) {
                RenderUtil.drawLine(event, tracerStart, center, color, 1.5f, throughWalls.get());
            }
        }
    }
}
