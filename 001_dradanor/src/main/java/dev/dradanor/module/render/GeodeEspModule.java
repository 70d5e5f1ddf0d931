/*
 * Scans chunks around the player for amethyst and sums up each chunk's amethyst as one Geode with
 * a bounding box and block counts. ChunkScanner, stepped from onTick, calls scan for each chunk
 * and keeps the results. onTick, getInfo, overgrownCount and onRender3D all judge those results
 * through isOvergrown against the current settings, so setting changes take effect without a
 * rescan. onTick also posts one chat line per newly found overgrown geode and remembers its centre
 * in notified; onDisable clears both the scanner and that list.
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
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

/**
 * Finds amethyst geodes whose buds have grown far beyond a fresh geode's, a
 * sign of player activity.
 */
public class GeodeEspModule extends Module {

    /**
     * One record per chunk, not per geode: amethyst spread over several chunks gives several
     * records.
     */
    private record Geode(class_238 bounds, int budding, int buds, int clusters) {
        /** The share of buds that are full clusters. */
        float clusterShare() {
            // Returns 0 instead of dividing by zero; 6 clusters among 12 buds gives 0.5.
            return buds == 0 ? 0 : clusters / (float) buds;
        }

        /** Buds per budding block. */
        float density() {
            // 12 buds on 8 budding blocks gives 1.5, exactly the default Min Density.
            return budding == 0 ? 0 : buds / (float) budding;
        }
    }

    private final NumberSetting range = add(new NumberSetting("Range",
            "Scan radius in chunks", 8, 1, 16, 1));
    private final NumberSetting minBuds = add(new NumberSetting("Min Buds",
            "Ignore geodes with fewer buds and clusters than this", 12, 1, 100, 1));
    /**
     * Compared as a percentage: clusterShare × 100 against this value.
     */
    private final NumberSetting minClusterShare = add(new NumberSetting("Min Cluster %",
            "Overgrown when at least this share of buds are full clusters, about 25% when fresh", 50, 30, 100, 1));
    private final NumberSetting minDensity = add(new NumberSetting("Min Density",
            "Or when there are this many buds per budding block, about 0.5 when fresh", 1.5, 0.6, 6, 0.1));
    private final BoolSetting showNatural = add(new BoolSetting("Show Natural",
            "Also show geodes that look untouched", false));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls",
            "See geodes through terrain", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers",
            "Draw lines to overgrown geodes", false));
    private final BoolSetting labels = add(new BoolSetting("Labels",
            "Show how grown each geode is", true));
    private final BoolSetting notify = add(new BoolSetting("Notify",
            "Say in chat when an overgrown geode is found", true));
    private final ColorSetting overgrownColor = add(new ColorSetting("Overgrown Color",
            "Geodes with player activity", 0xFFFF77C8));
    private final ColorSetting naturalColor = (ColorSetting) add(new ColorSetting("Natural Color",
            "Geodes that look untouched", 0x80A070FF))
            .visibleWhen(showNatural::get);

    private static final int CHUNKS_PER_TICK = 4;
    private static final long RESCAN_MILLIS = 10000;

    private final ChunkScanner<Geode> scanner = new ChunkScanner<>(this::scan);
    /**
     * Centres already announced. Each overgrown geode is checked against the whole list on every
     * tick.
     */
    private final List<class_243> notified = new ArrayList<>();

    public GeodeEspModule() {
        super("Geode Esp", "Finds overgrown geodes that point to player activity", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(overgrownCount());
    }

    @Override
    protected void onDisable() {
        // Clearing notified lets the same geodes be announced again after the module is
        // re-enabled.
        scanner.clear();
        notified.clear();
    }

    @Override
    public void onTick() {
        scanner.tick(range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);
        if (!notify.get()) return;
        for (Geode geode : scanner.results().values()) {
            if (!isOvergrown(geode)) continue;
            class_243 center = geode.bounds.method_1005();
            // 256 is a squared distance, so any announced centre within 16 blocks suppresses the
            // message. This often keeps neighbouring chunk records of one geode from each being
            // announced.
            if (notified.stream().anyMatch(seen -> seen.method_1025(center) < 256)) continue;
            // Added before the message and never removed while enabled, so each spot is announced
            // only once.
            notified.add(center);
            ChatUtil.info(String.format("Overgrown geode at %s (%d%% clusters, %.1f buds per budding block)",
                    ChatUtil.coords(class_2338.method_49638(center)),
                    Math.round(geode.clusterShare() * 100), geode.density()));
        }
    }

    private Geode scan(class_2818 chunk) {
        // counts[1] takes every amethyst block except field_27160, including field_27161, which
        // counts[2] also counts. Clusters are therefore a subset of buds, and clusterShare never
        // exceeds 1.
        int[] counts = new int[3]; // budding, buds, clusters
        // The extent of the amethyst in this chunk marks the geode.
        double[] bounds = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        ChunkScanner.forEachBlock(chunk, GeodeEspModule::isAmethyst, (pos, state) -> {
            if (state.method_27852(class_2246.field_27160)) counts[0]++;
            else counts[1]++;
            if (state.method_27852(class_2246.field_27161)) counts[2]++;
            bounds[0] = Math.min(bounds[0], pos.method_10263());
            bounds[1] = Math.min(bounds[1], pos.method_10264());
            bounds[2] = Math.min(bounds[2], pos.method_10260());
            // The +1 puts the far edge on the block's outer side: one block at (3, 60, 5) gives a
            // box from 3..4, 60..61, 5..6.
            bounds[3] = Math.max(bounds[3], pos.method_10263() + 1.0);
            bounds[4] = Math.max(bounds[4], pos.method_10264() + 1.0);
            bounds[5] = Math.max(bounds[5], pos.method_10260() + 1.0);
        });
        // No amethyst in this chunk.
        if (counts[0] == 0 && counts[1] == 0) return null;
        return new Geode(new class_238(bounds[0], bounds[1], bounds[2],
                bounds[3], bounds[4], bounds[5]), counts[0], counts[1], counts[2]);
    }

    private static boolean isAmethyst(class_2680 state) {
        return state.method_27852(class_2246.field_27160) || state.method_27852(class_2246.field_27164)
                || state.method_27852(class_2246.field_27163) || state.method_27852(class_2246.field_27162)
                || state.method_27852(class_2246.field_27161);
    }

    private boolean isOvergrown(Geode geode) {
        // Min Buds is checked first, so a small geode is never overgrown however high its ratios;
        // past that, passing either ratio is enough.
        if (geode.buds < minBuds.getInt()) return false;
        return geode.clusterShare() * 100 >= minClusterShare.get()
                || geode.density() >= minDensity.get();
    }

    public int overgrownCount() {
        int count = 0;
        for (Geode geode : scanner.results().values()) if (isOvergrown(geode)) count++;
        return count;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Computed once per frame and shared by every tracer.
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        for (var entry : scanner.results().entrySet()) {
            Geode geode = entry.getValue();
            boolean overgrown = isOvergrown(geode);
            if (!overgrown && !showNatural.get()) continue;
            int color = overgrown ? overgrownColor.get() : naturalColor.get();
            // The fill keeps the colour's RGB with alpha forced to 0x20, so it stays faint; the
            // outline uses the full colour.
            RenderUtil.drawBox(event, geode.bounds, (color & 0x00FFFFFF) | 0x20000000, color,
                    1.5f, throughWalls.get());
            class_243 center = geode.bounds.method_1005();
            if (overgrown && tracers.get()) {
                RenderUtil.drawLine(event, tracerStart, center, color, 1.5f, throughWalls.get());
            }
            if (labels.get()) {
                // "grown" here is clusterShare as a percentage, not the density ratio.
                String text = String.format("%d%% grown, %d buds",
                        Math.round(geode.clusterShare() * 100), geode.buds);
                // Placed at the centre's x and z, with y 0.5 beyond the box's field_1325; alpha is
                // forced opaque so the text stays readable with the translucent Natural colour.
                RenderUtil.drawText(event, text,
                        new class_243(center.field_1352, geode.bounds.field_1325 + 0.5, center.field_1350),
                        color | 0xFF000000, 0.5f);
            }
        }
    }
}
