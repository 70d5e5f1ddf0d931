package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * Finds chunks with subtle signs of players underground. Sideways deepslate,
 * placed lights, underground paths, placed blocks and strip mine tunnels get
 * counted per chunk and the chunk is scored against a threshold.
 */
public class SusChunkFinderModule extends dev.dradanor.module.Module {

    private static final int CHUNKS_PER_TICK = 3;
    private static final long RESCAN_MILLIS = 10_000;
    private static final int MAX_SPOTS = 32;

    private static final int ROTATED = 0;
    private static final int LIGHTS = 1;
    private static final int PATHS = 2;
    private static final int PLACED = 3;
    private static final int TUNNELS = 4;
    private static final int[] WEIGHT = {4, 2, 3, 3, 5};
    private static final String[] LABEL = {
            "sideways deepslate", "placed lights", "underground paths", "placed blocks", "strip mine tunnels"
    };

    private record Sus(int[] counts, List<class_2338> spots, int minY, int maxY, int x, int z) {
        int score() {
            int s = 0;
            for (int i = 0; i < counts.length; i++) s += counts[i] * WEIGHT[i];
            return s;
        }

        String summary() {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 0) continue;
                if (!s.isEmpty()) s.append(", ");
                s.append(counts[i]).append(' ').append(LABEL[i]);
            }
            return s.toString();
        }
    }

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8, 1, 16, 1));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y",
            "Only flag things below this height (bases hide under y 0)", 0, -64, 320, 1));
    private final NumberSetting minScore = add(new NumberSetting("Min Score",
            "How suspicious a chunk must be to show", 8, 1, 100, 1));
    private final BoolSetting tunnels = add(new BoolSetting("Tunnels",
            "Count strip mine tunnels: straight, one wide and two tall", true));
    private final NumberSetting tunnelLength = add(new NumberSetting("Tunnel Length",
            "How long a straight tunnel has to be to count", 8, 5, 16, 1));
    private final BoolSetting lights = add(new BoolSetting("Lights",
            "Count torches, lanterns, glowstone and other placed lights", true));
    private final BoolSetting placed = add(new BoolSetting("Placed Blocks",
            "Count crafting tables, furnaces, beds, ladders, glass, wool and concrete", true));
    private final BoolSetting showBlocks = add(new BoolSetting("Show Blocks",
            "Box every block that counted, not just the chunk", true));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Tell you when a sus chunk turns up", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Lines to sus chunks", false));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0xFFFFAA22));

    private final ChunkScanner<Sus> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_1923> notified = new HashSet<>();

    public SusChunkFinderModule() {
        super("Sus Chunk Finder", "Finds chunks with subtle signs of players underground", Category.ESP);
        tunnelLength.visibleWhen(tunnels::get);
    }

    @Override
    public String getInfo() {
        int n = 0;
        for (Sus s: scanner.results().values()) if (s.score() >= minScore.getInt()) n++;
        return Integer.toString(n);
    }

    @Override
    protected void onDisable() {
        scanner.clear();
        notified.clear();
    }

    private static boolean light(class_2680 state) {
        return state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099)
                || state.method_27852(class_2246.field_22092) || state.method_27852(class_2246.field_22093)
                || state.method_27852(class_2246.field_10523) || state.method_27852(class_2246.field_10301)
                || state.method_27852(class_2246.field_61902) || state.method_27852(class_2246.field_61903)
                || state.method_27852(class_2246.field_16541) || state.method_27852(class_2246.field_10171)
                || state.method_27852(class_2246.field_10174) || state.method_27852(class_2246.field_10009)
                || state.method_27852(class_2246.field_22122) || state.method_27852(class_2246.field_37572)
                || state.method_27852(class_2246.field_37573) || state.method_27852(class_2246.field_37574)
                || state.method_27852(class_2246.field_10455) || state.method_27852(class_2246.field_10524);
    }

    private static boolean placedBlock(class_2680 state) {
        if (state.method_27852(class_2246.field_9980) || state.method_27852(class_2246.field_10181)
                || state.method_27852(class_2246.field_16333) || state.method_27852(class_2246.field_16334)
                || state.method_26164(class_3481.field_16443) || state.method_27852(class_2246.field_9983)
                || state.method_27852(class_2246.field_16492) || state.method_27852(class_2246.field_10033)
                || state.method_27852(class_2246.field_10285) || state.method_26164(class_3481.field_15481)
                || state.method_26164(class_3481.field_15479)) {
            return true;
        }
        String id = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return id.endsWith("_concrete") || id.endsWith("_concrete_powder")
                || id.endsWith("stained_glass") || id.endsWith("stained_glass_pane");
    }

    /** Deepslate and paths always, plus lights and placed blocks when those are turned on. */
    private boolean interesting(class_2680 state) {
        return state.method_27852(class_2246.field_28888) || state.method_27852(class_2246.field_10194)
                || lights.get() && light(state)
                || placed.get() && placedBlock(state);
    }

    private Sus scan(class_2818 chunk) {
        // overworld only
        if (mc.field_1687.method_27983() != class_1937.field_25179) return null;

        int limit = yLimit.getInt();
        int[] c = new int[5];
        int[] y = {Integer.MAX_VALUE, Integer.MIN_VALUE};
        List<class_2338> spots = new ArrayList<>();

        ChunkScanner.forEachBlock(chunk, this::interesting, (blockPos, state) -> {
            if (blockPos.method_10264() >= limit) return;
            int kind = -1;
            if (state.method_27852(class_2246.field_28888)) {
                if (state.method_11654(class_2741.field_12496) != class_2350.class_2351.field_11052) kind = ROTATED;
            } else if (state.method_27852(class_2246.field_10194)) {
                if (blockPos.method_10264() < 40) kind = PATHS;
            } else if (lights.get() && light(state)) {
                if (blockPos.method_10264() < 0) kind = LIGHTS;
            } else {
                if (blockPos.method_10264() < 0) kind = PLACED;
            }
            if (kind < 0) return;
            c[kind]++;
            if (spots.size() < MAX_SPOTS) spots.add(blockPos);
            y[0] = Math.min(y[0], blockPos.method_10264());
            y[1] = Math.max(y[1], blockPos.method_10264());
        });

        if (tunnels.get()) findTunnels(chunk, Math.min(limit, 0), c, y, spots);

        int total = 0;
        for (int n: c) total += n;
        if (total == 0) return null;

        class_1923 pos = chunk.method_12004();
        return new Sus(c, spots, y[0], y[1] + 1, pos.method_8326(), pos.method_8328());
    }

    private void findTunnels(class_2818 chunk, int limit, int[] c, int[] y, List<class_2338> spots) {
        int minX = chunk.method_12004().method_8326();
        int minZ = chunk.method_12004().method_8328();
        int bottom = mc.field_1687.method_31607() + 1;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int need = tunnelLength.getInt();
        class_2826[] sections = chunk.method_12006();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].method_38292()) continue;
            int baseY = mc.field_1687.method_31604(i) << 4;
            if (baseY >= limit) break;
            for (int ly = 0; ly < 16; ly++) {
                int wy = baseY + ly;
                // the floor must sit above the world bottom and the two tall corridor below the limit
                if (wy < bottom || wy + 1 >= limit) continue;
                for (int a = 0; a < 16; a++) {
                    int runX = 0;
                    int runZ = 0;
                    for (int b = 0; b < 16; b++) {
                        runX = corridor(cursor, minX + b, wy, minZ + a, true) ? runX + 1 : 0;
                        if (runX == need) addTunnel(c, y, spots, new class_2338(
                                minX + b - need + 1, wy, minZ + a));
                        runZ = corridor(cursor, minX + a, wy, minZ + b, false) ? runZ + 1 : 0;
                        if (runZ == need) addTunnel(c, y, spots, new class_2338(
                                minX + a, wy, minZ + b - need + 1));
                    }
                }
            }
        }
    }

    private static void addTunnel(int[] c, int[] y, List<class_2338> spots, class_2338 start) {
        c[TUNNELS]++;
        if (spots.size() < MAX_SPOTS) spots.add(start);
        y[0] = Math.min(y[0], start.method_10264());
        y[1] = Math.max(y[1], start.method_10264() + 1);
    }

    private boolean corridor(class_2338.class_2339 cursor, int x, int y, int z, boolean alongX) {
        if (!air(cursor, x, y, z) || !air(cursor, x, y + 1, z)) return false;
        if (!solid(cursor, x, y - 1, z) || !solid(cursor, x, y + 2, z)) return false;
        // solid walls on both sides
        int sx = alongX ? 0 : 1;
        int sz = alongX ? 1 : 0;
        return solid(cursor, x + sx, y, z + sz) && solid(cursor, x - sx, y, z - sz)
                && solid(cursor, x + sx, y + 1, z + sz) && solid(cursor, x - sx, y + 1, z - sz);
    }

    private boolean air(class_2338.class_2339 cursor, int x, int y, int z) {
        return mc.field_1687.method_8320(cursor.method_10103(x, y, z)).method_26215();
    }

    private boolean solid(class_2338.class_2339 cursor, int x, int y, int z) {
        class_2680 state = mc.field_1687.method_8320(cursor.method_10103(x, y, z));
        return !state.method_26215() && state.method_26227().method_15769() && state.method_26225();
    }

    @Override
    public void onTick() {
        scanner.tick(range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);
        if (!notify.get() || mc.field_1724 == null) return;
        for (var entry: scanner.results().entrySet()) {
            Sus sus = entry.getValue();
            if (sus.score() < minScore.getInt() || !notified.add(entry.getKey())) continue;
            int distance = (int) Math.sqrt(mc.field_1724.method_5649(
                    sus.x + 8, sus.minY, sus.z + 8));
            ChatUtil.info("Sus Chunk: " + (sus.x + 8) + ", " + sus.minY + ", " + (sus.z + 8)
                    + " (" + distance + "m, score " + sus.score() + ": " + sus.summary() + ")");
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 origin = RenderUtil.tracerOrigin(event);
        int line = color.get() | 0xFF000000;
        int fill = (color.get() & 0x00FFFFFF) | 0x18000000;
        int spotFill = (color.get() & 0x00FFFFFF) | 0x50000000;
        for (Sus sus: scanner.results().values()) {
            if (sus.score() < minScore.getInt()) continue;
            class_238 box = new class_238(sus.x, sus.minY, sus.z, sus.x + 16, sus.maxY, sus.z + 16);
            RenderUtil.drawBox(event, box, fill, color.get(), 1.5f, true);
            class_243 center = box.method_1005();
            if (tracers.get()) RenderUtil.drawLine(event, origin, center, color.get(), 1.5f, true);
            RenderUtil.drawText(event, "Sus " + sus.score() + ": " + sus.summary(),
                    new class_243(center.field_1352, box.field_1325 + 1.0, center.field_1350), line, 0.5f);
            if (showBlocks.get()) {
                for (class_2338 spot: sus.spots()) {
                    RenderUtil.drawBox(event, new class_238(spot), spotFill, line, 1.5f, true);
                }
            }
        }
    }
}
