package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * A heuristic base finder. Each chunk is scored on how many weighted blocks it
 * holds below the height limit, and anything at or above the threshold is
 * highlighted.
 */
public class BaseFinderModule extends dev.dradanor.module.Module {

    private static final int CHUNKS_PER_TICK = 3;
    /** Time before a scanned chunk is scanned again. */
    private static final long RESCAN_MILLIS = 8_000;

    private record Base(int score, int x, int z, int minY, int maxY, String summary) {}

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8, 1, 16, 1));
    private final NumberSetting minScore = add(new NumberSetting("Min Score", "How base-like a chunk must be to show", 40, 5, 300, 5));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y",
            "Only count blocks below this height (bases hide under y 0 on DonutSMP)", 0, -64, 320, 1));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Lines to bases", true));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Tell you when a base is found", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0xFFFF55AA));

    private final ChunkScanner<Base> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_1923> notified = new HashSet<>();

    public BaseFinderModule() {
        super("Base Finder", "Scores chunks for player bases and points you to them", Category.ESP);
    }

    @Override
    public String getInfo() {
        int n = 0;
        for (Base b : scanner.results().values()) {
            if (b.score() >= minScore.getInt()) n++;
        }
        return Integer.toString(n);
    }

    @Override
    protected void onDisable() {
        scanner.clear();
        notified.clear();
    }

    private static final Map<class_2248, Integer> WEIGHTS = new HashMap<>();

    private static int weight(class_2680 state) {
        return WEIGHTS.computeIfAbsent(state.method_26204(), block -> {
            if (block == class_2246.field_10327 || block == class_2246.field_10502 || block == class_2246.field_10081) return 40;
            // these never count
            if (block == class_2246.field_10443 || block == class_2246.field_23152 || block == class_2246.field_22423
                    || block == class_2246.field_10540 || block == class_2246.field_10343) return 0;
            if (block == class_2246.field_10485) return 15;
            if (block == class_2246.field_23261 || block == class_2246.field_22108 || block == class_2246.field_10201) return 12;

            if (state.method_26164(class_3481.field_21490)) return 10;
            if (state.method_26164(class_3481.field_15486) || block == class_2246.field_16329
                    || block == class_2246.field_16337) return 6;
            if (block == class_2246.field_10333 || block == class_2246.field_10312 || block == class_2246.field_10282
                    || block == class_2246.field_10615 || block == class_2246.field_10450 || block == class_2246.field_10377
                    || block == class_2246.field_10228) return 5;
            if (block == class_2246.field_46797 || block == class_2246.field_16492) return 4;
            if (state.method_26164(class_3481.field_15501) || state.method_26164(class_3481.field_41282)
                    || block == class_2246.field_10181 || block == class_2246.field_16333
                    || block == class_2246.field_16334) return 3;
            if (state.method_26164(class_3481.field_16443) || block == class_2246.field_9980
                    || block == class_2246.field_10034 || block == class_2246.field_16328
                    || block == class_2246.field_10380) return 2;

            String id = class_7923.field_41175.method_10221(block).method_12832();
            if (id.endsWith("concrete") || id.endsWith("glazed_terracotta") || id.contains("stained_glass") || id.startsWith("quartz")) return 1;
            if (block == class_2246.field_10033 || block == class_2246.field_10174) return 1;
            return 0;
        });
    }

    private Base scan(class_2818 chunk) {
        int[] score = {0};
        int[] minY = {Integer.MAX_VALUE};
        int[] maxY = {Integer.MIN_VALUE};
        Map<String, Integer> found = new HashMap<>();
        int top = yLimit.getInt();

        ChunkScanner.forEachBlock(chunk, state -> weight(state) > 0, (pos, state) -> {
            if (pos.method_10264() >= top) return;
            int w = weight(state);
            score[0] += w;
            minY[0] = Math.min(minY[0], pos.method_10264());
            maxY[0] = Math.max(maxY[0], pos.method_10264());
            // only the stronger signals are counted for the summary
            if (w >= 5) found.merge(state.method_26204().method_9518().getString(), 1, Integer::sum);
        });
        if (score[0] == 0) return null;

        StringBuilder summary = new StringBuilder();
        found.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(3)
                .forEach(e -> {
                    if (!summary.isEmpty()) summary.append(", ");
                    summary.append(e.getValue()).append(" ").append(e.getKey());
                });

        class_1923 pos = chunk.method_12004();
        return new Base(score[0], pos.method_8326(), pos.method_8328(), minY[0], maxY[0] + 1, summary.toString());
    }

    @Override
    public void onTick() {
        scanner.tick(range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);

        if (!notify.get()) return;
        for (Map.Entry<class_1923, Base> entry : scanner.results().entrySet()) {
            Base base = entry.getValue();
            if (base.score() < minScore.getInt() || !notified.add(entry.getKey())) continue;
            ChatUtil.info("Base Finder: possible base at "
                    + (base.x() + 8) + ", " + base.minY() + ", " + (base.z() + 8)
                    + " (score " + base.score() + (base.summary().isEmpty() ? "" : ", " + base.summary()) + ")");
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 from = RenderUtil.tracerOrigin(event);
        int fill = (color.get() & 0x00ffffff) | 0x18000000;

        for (Base base : scanner.results().values()) {
            if (base.score() < minScore.getInt()) continue;

            class_238 box = new class_238(base.x(), base.minY(), base.z(), base.x() + 16, base.maxY(), base.z() + 16);
            RenderUtil.drawBox(event, box, fill, color.get(), 1.5f, true);

            class_243 center = box.method_1005();
            if (tracers.get()) RenderUtil.drawLine(event, from, center, color.get(), 1.5f, true);
            RenderUtil.drawText(event,
                    "Base " + base.score() + (base.summary().isEmpty() ? "" : ": " + base.summary()),
                    new class_243(center.field_1352, box.field_1325 + 1.5, center.field_1350), color.get() | 0xff000000, 0.6f);
        }
    }
}
