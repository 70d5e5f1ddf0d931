package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.BlockMatcher;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.Mc;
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

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

public class BaseEspModule extends dev.dradanor.module.Module
{
    private record Base(class_238 bounds, int strong, int weak, boolean bell, Map<class_2248, Integer> counts) {}

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8.0, 1.0, 16.0, 1.0));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y", "Only flag things below this height (bases hide under y 0)", 0.0, -64.0, 320.0, 1.0));
    private final NumberSetting minScore = add(new NumberSetting("Min Score", "Strong blocks count 3, weak blocks 1; flag chunks scoring at least this", 6.0, 1.0, 100.0, 1.0));
    private final StringSetting strongBlocks = add(new StringSetting("Strong Blocks", "Comma separated ids or #tags of blocks that never generate",
            "#shulker_boxes, beacon, enchanting_table, lodestone, conduit, netherite_block, diamond_block, emerald_block"));
    private final StringSetting weakBlocks = add(new StringSetting("Weak Blocks", "Comma separated ids or #tags of player blocks that villages also have",
            "crafting_table, furnace, blast_furnace, smoker, #beds, #all_signs, #banners, anvil, chipped_anvil, damaged_anvil, brewing_stand, jukebox, note_block"));
    private final BoolSetting ignoreVillages = add(new BoolSetting("Ignore Villages", "Only count strong blocks within a chunk of a bell", true));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", "See bases through terrain", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Draw lines to bases", false));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Say in chat when a base is found", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0xFFFFAA33));

    private final ChunkScanner<Base> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_1923> notified = new HashSet<>();

    private Predicate<class_2680> strong = s -> false;
    private Predicate<class_2680> weak = s -> false;
    private String parsedStrong, parsedWeak;

    public BaseEspModule() { super("Base Esp", "Finds chunks full of player-placed blocks", Category.ESP); }

    @Override
    public String getInfo() { return Integer.toString(flaggedCount()); }

    @Override
    protected void onDisable() { scanner.clear(); notified.clear(); }

    @Override
    public void onTick()
    {
        if (!strongBlocks.get().equals(parsedStrong) || !weakBlocks.get().equals(parsedWeak))
        {
            strong = BlockMatcher.parse(strongBlocks.get());
            weak = BlockMatcher.parse(weakBlocks.get());
            parsedStrong = strongBlocks.get();
            parsedWeak = weakBlocks.get();
            scanner.clear();
        }

        scanner.tick(range.getInt(), 4, 5000);
        if (!notify.get()) return;

        for (var entry : scanner.results().entrySet())
        {
            if (isFlagged(entry.getKey(), entry.getValue()) && notified.add(entry.getKey()))
            {
                Base b = entry.getValue();
                ChatUtil.info(String.format("Possible base at %s (score %d: %s)",
                        ChatUtil.coords(class_2338.method_49638(b.bounds.method_1005())),
                        score(entry.getKey(), b), summary(b)));
            }
        }
    }

    private Base scan(class_2818 chunk)
    {
        int[] counts = new int[2];
        boolean[] bell = {false};
        Map<class_2248, Integer> blocks = new HashMap<>();
        List<class_2338> positions = new ArrayList<>();
        ChunkScanner.forEachBlock(chunk, s -> s.method_27852(class_2246.field_16332) || strong.test(s) || weak.test(s), (pos, state) ->
        {
            if (pos.method_10264() >= yLimit.getInt() && !state.method_27852(class_2246.field_16332)) return;
            if (state.method_27852(class_2246.field_16332))
            {
                bell[0] = true;
                return;
            }
            if (strong.test(state)) counts[0]++;
            else counts[1]++;
            blocks.merge(state.method_26204(), 1, Integer::sum);
            positions.add(pos);
        });

        if (positions.isEmpty()) return bell[0] ? new Base(null, 0, 0, true, Map.of()) : null;

        class_238 bounds = new class_238(positions.getFirst());
        for (class_2338 p : positions) bounds = bounds.method_991(new class_238(p));
        return new Base(bounds, counts[0], counts[1], bell[0], blocks);
    }

    private int score(class_1923 pos, Base b)
    {
        boolean nearVillage = ignoreVillages.get() && nearBell(pos);
        return b.strong * 3 + (nearVillage ? 0 : b.weak);
    }

    private boolean nearBell(class_1923 center)
    {
        for (int x = -1; x <= 1; x++)
        for (int z = -1; z <= 1; z++)
        {
            Base b = scanner.results().get(new class_1923(Mc.chunkX(center) + x, Mc.chunkZ(center) + z));
            if (b != null && b.bell) return true;
        }
        return false;
    }

    private boolean isFlagged(class_1923 pos, Base b) { return b.bounds != null && score(pos, b) >= minScore.getInt(); }

    public int flaggedCount()
    {
        int n = 0;
        for (var entry : scanner.results().entrySet()) if (isFlagged(entry.getKey(), entry.getValue())) n++;
        return n;
    }

    private static String summary(Base b)
    {
        return b.counts.entrySet().stream()
                .sorted(Map.Entry.<class_2248, Integer>comparingByValue(Comparator.reverseOrder()))
                .limit(3)
                .map(e -> e.getValue() + "x " + e.getKey().method_9518().getString())
                .collect(Collectors.joining(", "));
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        int fill = (color.get() & 0xFFFFFF) | 0x20000000;
        for (var entry : scanner.results().entrySet())
        {
            Base b = entry.getValue();
            if (!isFlagged(entry.getKey(), b)) continue;

            RenderUtil.drawBox(event, b.bounds, fill, color.get(), 1.5f, throughWalls.get());
            class_243 center = b.bounds.method_1005();
            if (tracers.get())
                RenderUtil.drawLine(event, tracerStart, center, color.get(), 1.5f, throughWalls.get());
            RenderUtil.drawText(event, "Base? " + score(entry.getKey(), b) + " - " + summary(b),
                    new class_243(center.field_1352, b.bounds.field_1325 + 1, center.field_1350), color.get() | 0xFF000000, 0.5f);
        }
    }
}
