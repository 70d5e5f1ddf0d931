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

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2627;
import net.minecraft.class_2818;
import net.minecraft.class_3719;

/** Finds chunks packed with chests, barrels and shulkers, the signature of a storage base. */
public class StashEspModule extends Module {
    private static final int CHUNKS_PER_TICK = 4;
    private static final long RESCAN_MILLIS = 5000;

    private record Stash(class_238 bounds, int chests, int barrels, int shulkers) {
        int total() {
            return chests + barrels + shulkers;
        }

        String summary() {
            return chests + " chests, " + barrels + " barrels, " + shulkers + " shulkers";
        }
    }

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8, 1, 16, 1));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y", "Only flag things below this height (bases hide under y 0)", 0, -64, 320, 1));
    private final NumberSetting minStorage = add(new NumberSetting("Min Storage", "Storage blocks a chunk needs to count as a stash", 10, 2, 100, 1));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", "See stashes through terrain", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Draw lines to stashes", false));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Say in chat when a stash is found", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Highlight colour", 0xFF33CCFF));

    private final ChunkScanner<Stash> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_1923> notified = new HashSet<>();

    public StashEspModule() {
        super("Stash Esp", "Finds chunks packed with chests and shulkers", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(stashCount());
    }

    @Override
    protected void onDisable() {
        scanner.clear();
        notified.clear();
    }

    @Override
    public void onTick() {
        scanner.tick(range.getInt(), CHUNKS_PER_TICK, RESCAN_MILLIS);
        if (!notify.get()) {
            return;
        }
        for (Map.Entry<class_1923, Stash> entry : scanner.results().entrySet()) {
            Stash stash = entry.getValue();
            if (stash.total() >= minStorage.getInt() && notified.add(entry.getKey())) {
                ChatUtil.info("Stash at " + ChatUtil.coords(class_2338.method_49638(stash.bounds.method_1005()))
                        + " (" + stash.summary() + ")");
            }
        }
    }

    private Stash scan(class_2818 chunk) {
        int chests = 0;
        int barrels = 0;
        int shulkers = 0;
        class_238 bounds = null;
        for (class_2586 blockEntity : chunk.method_12214().values()) {
            if (blockEntity.method_11016().method_10264() >= yLimit.getInt()) {
                continue;
            }
            if (blockEntity instanceof class_2595) {
                chests++;
            } else if (blockEntity instanceof class_3719) {
                barrels++;
            } else if (blockEntity instanceof class_2627) {
                shulkers++;
            } else {
                continue;
            }
            class_238 box = new class_238(blockEntity.method_11016());
            bounds = bounds == null ? box : bounds.method_991(box);
        }
        return bounds == null ? null : new Stash(bounds, chests, barrels, shulkers);
    }

    public int stashCount() {
        int count = 0;
        for (Stash stash : scanner.results().values()) {
            if (stash.total() >= minStorage.getInt()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        int fill = color.get() & 0x00FFFFFF | 0x20000000;
        for (Stash stash : scanner.results().values()) {
            if (stash.total() < minStorage.getInt()) {
                continue;
            }
            RenderUtil.drawBox(event, stash.bounds, fill, color.get(), 1.5f, throughWalls.get());
            class_243 center = stash.bounds.method_1005();
            if (tracers.get()) {
                RenderUtil.drawLine(event, tracerStart, center, color.get(), 1.5f, throughWalls.get());
            }
            RenderUtil.drawText(event, "Stash: " + stash.summary(),
                    new class_243(center.field_1352, stash.bounds.field_1325 + 1, center.field_1350), color.get() | 0xFF000000, 0.5f);
        }
    }
}
