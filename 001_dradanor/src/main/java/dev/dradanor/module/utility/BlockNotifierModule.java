/*
 * Tells you once about each listed block that loads nearby. When the Blocks text changes, onTick
 * parses it into filter and clears both the scanner and the known set; a dimension change clears
 * only known. The scanner calls scan per chunk, and each tick the positions not yet in known are
 * checked against the live block state and grouped by block. Each group gets one toast, and
 * optionally one chat line, naming the count and the nearest position; one sound plays per tick.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.BlockMatcher;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.Toasts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3417;
import net.minecraft.class_5321;

/**
 * Pops up a toast when one of the blocks you list loads in near you.
 * A block it has already told you about is remembered, so moving away
 * and back doesn't ping you twice; the memory resets when the list or
 * the dimension changes.
 */
public class BlockNotifierModule extends dev.dradanor.module.Module {
    private final StringSetting blocks = add(new StringSetting("Blocks",
            "Blocks to tell you about, comma separated (e.g. spawner, ancient_debris)", "spawner"));
    private final NumberSetting range = add(new NumberSetting("Range",
            "Chunks around you to look in", 8, 1, 32, 1));
    private final BoolSetting sound = add(new BoolSetting("Sound", "Play a ding with it", true));
    private final BoolSetting chat = add(new BoolSetting("Chat", "Also say it in chat", false));

    /**
     * Results are keyed per chunk by ChunkScanner; this module only reads its values.
     */
    private final ChunkScanner<List<class_2338>> scanner = new ChunkScanner<>(this::scan);
    /**
     * Positions are packed to longs with method_10063; add returning false is what suppresses
     * repeats.
     */
    private final Set<Long> known = new HashSet<>();

    /**
     * Rejects everything until the first parse in onTick.
     */
    private Predicate<class_2680> filter = s -> false;
    private String parsedFrom;

    public BlockNotifierModule() {
        super("Block Notifier", "A toast when one of your chosen blocks loads in", Category.MISC);
    }

    @Override
    protected void onEnable() {
        // Nulling parsedFrom and currentDimension makes the first tick parse the list and record
        // the dimension.
        scanner.clear();
        known.clear();
        currentDimension = null;
        parsedFrom = null;
    }

    private class_5321<class_1937> currentDimension;

    private List<class_2338> scan(class_2818 chunk) {
        List<class_2338> found = new ArrayList<>();
        ChunkScanner.forEachBlock(chunk, filter, (pos, state) -> found.add(pos.method_10062()));
        // A chunk with no matches yields null rather than an empty list.
        return found.isEmpty() ? null : found;
    }

    @Override
    public void onTick() {
        if (mc.field_1687 == null || mc.field_1724 == null)
            return;
        if (!blocks.get().equals(parsedFrom)) {
            parsedFrom = blocks.get();
            filter = BlockMatcher.parse(parsedFrom);
            scanner.clear();
            known.clear();
        }
        if (mc.field_1687.method_27983() != currentDimension) {
            currentDimension = mc.field_1687.method_27983();
            known.clear();
        }
        scanner.tick(range.get().intValue(), 4, 10000);

        Map<class_2248, List<class_2338>> fresh = new LinkedHashMap<>();
        for (List<class_2338> list : scanner.results().values())
            for (class_2338 pos : list)
                if (known.add(pos.method_10063())) {
                    class_2680 state = mc.field_1687.method_8320(pos);
                    if (filter.test(state))
                        fresh.computeIfAbsent(state.method_26204(), b -> new ArrayList<>()).add(pos);
                }
        /*
         * Cap memory: once an absurd number of positions is remembered,
         * forget those that are no longer in any loaded scan result.
         */
        if (known.size() > 50_000) {
            // Positions from chunks that are no longer in the scan results are forgotten, so if
            // those chunks load again they are reported again.
            Set<Long> loaded = new HashSet<>();
            for (List<class_2338> list : scanner.results().values())
                for (class_2338 pos : list)
                    loaded.add(pos.method_10063());
            known.retainAll(loaded);
        }

        for (Map.Entry<class_2248, List<class_2338>> entry : fresh.entrySet()) {
            class_2338 nearest = null;
            double best = Double.MAX_VALUE;
            for (class_2338 pos : entry.getValue()) {
                double d = mc.field_1724.method_5707(class_243.method_24953(pos));
                if (d < best) {
                    best = d;
                    nearest = pos;
                }
            }
            String name = entry.getKey().method_9518().getString();
            int n = entry.getValue().size();
            // For example, three spawners give the title "3x" plus the name and the text "nearest
            // at x, y, z". A single one gives just the name and "at x, y, z".
            String where = "at " + nearest.method_10263() + ", " + nearest.method_10264() + ", " + nearest.method_10260();
            Toasts.show(n > 1 ? n + "x " + name : name,
                    (n > 1 ? "nearest " : "") + where);
            if (chat.get())
                ChatUtil.info((n > 1 ? n + " " + name + ", nearest " : name + " ") + where);
        }
        // One sound covers the whole tick, however many block groups were new.
        if (!fresh.isEmpty() && sound.get())
            mc.field_1724.method_5783(class_3417.field_14627, 0.7f, 1.4f);
    }
}
