package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.ChunkScanner;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2636;
import net.minecraft.class_2818;

/**
 * Finds mob spawners a player put down. Spawners within a few blocks of
 * structure blocks are treated as natural and drawn in the natural colour;
 * the rest are flagged as placed.
 */
public class SpawnerEspModule extends Module {
    private static final int CHUNKS_PER_TICK = 4;
    private static final long RESCAN_MILLIS = 5000;

    /** How far around a spawner to look for structure blocks. */
    private static final int STRUCTURE_RADIUS = 4;
    private static final Set<class_2248> STRUCTURE_BLOCKS = Set.of(
            class_2246.field_10445, class_2246.field_9989, class_2246.field_10343,
            class_2246.field_10167, class_2246.field_10161, class_2246.field_10620,
            class_2246.field_10266, class_2246.field_10364, class_2246.field_10159,
            class_2246.field_10056, class_2246.field_10065, class_2246.field_10416,
            class_2246.field_10387, class_2246.field_10576, class_2246.field_23869,
            class_2246.field_23874, class_2246.field_23875, class_2246.field_23880);

    private record Spawner(class_2338 pos, String mob, boolean natural) {}

    private final NumberSetting range = add(new NumberSetting("Range", "Scan radius in chunks", 8, 1, 16, 1));
    private final NumberSetting yLimit = add(new NumberSetting("Max Y",
            "Only flag things below this height (bases hide under y 0)", 0, -64, 320, 1));
    private final BoolSetting showNatural = add(new BoolSetting("Show Natural",
            "Also show spawners inside dungeons and other structures", false));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", "See spawners through terrain", true));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Draw lines to placed spawners", false));
    private final BoolSetting hideVisible = add(new BoolSetting("Hide When Visible",
            "Hide a block's box and tracer while you can see it yourself", true));
    private final BoolSetting notify = add(new BoolSetting("Notify", "Say in chat when a placed spawner is found", true));
    private final ColorSetting placedColor = add(new ColorSetting("Placed Color", "Spawners players placed", 0xFFFF4466));
    private final ColorSetting naturalColor = add(new ColorSetting("Natural Color", "Spawners in natural structures", 0xFF888888));

    { naturalColor.visibleWhen(showNatural::get); }

    private final ChunkScanner<List<Spawner>> scanner = new ChunkScanner<>(this::scan);
    private final Set<class_2338> notified = new HashSet<>();

    public SpawnerEspModule() {
        super("Spawner Esp", "Finds spawners players placed outside dungeons", Category.ESP);
    }

    @Override
    public String getInfo() {
        return Integer.toString(placedCount());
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
        for (List<Spawner> spawners : scanner.results().values()) {
            for (Spawner spawner : spawners) {
                if (!spawner.natural && notified.add(spawner.pos)) {
                    ChatUtil.info("Placed " + spawner.mob + " spawner at " + ChatUtil.coords(spawner.pos));
                }
            }
        }
    }

    private List<Spawner> scan(class_2818 chunk) {
        List<Spawner> spawners = new ArrayList<>();
        for (class_2586 blockEntity : chunk.method_12214().values()) {
            if (!(blockEntity instanceof class_2636 spawner)) {
                continue;
            }
            class_2338 pos = blockEntity.method_11016();
            if (pos.method_10264() >= yLimit.getInt()) {
                continue;
            }
            class_1297 mob = spawner.method_11390().method_8283(mc.field_1687, pos);
            String name = mob == null ? "empty" : mob.method_5864().method_5897().getString();
            spawners.add(new Spawner(pos, name, inStructure(pos)));
        }
        return spawners.isEmpty() ? null : spawners;
    }

    /** True when structure blocks sit within a few blocks of the spawner in any direction. */
    private boolean inStructure(class_2338 spawnerPos) {
        for (class_2338 pos : class_2338.method_10097(spawnerPos.method_10069(-STRUCTURE_RADIUS, -STRUCTURE_RADIUS, -STRUCTURE_RADIUS),
                spawnerPos.method_10069(STRUCTURE_RADIUS, STRUCTURE_RADIUS, STRUCTURE_RADIUS))) {
            if (STRUCTURE_BLOCKS.contains(mc.field_1687.method_8320(pos).method_26204())) {
                return true;
            }
        }
        return false;
    }

    public int placedCount() {
        int count = 0;
        for (List<Spawner> spawners : scanner.results().values()) {
            for (Spawner spawner : spawners) {
                if (!spawner.natural) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        class_243 tracerStart = RenderUtil.tracerOrigin(event);
        for (List<Spawner> spawners : scanner.results().values()) {
            for (Spawner spawner : spawners) {
                if (spawner.natural && !showNatural.get()) {
                    continue;
                }
                if (hideVisible.get() && BlockSight.visible(spawner.pos)) {
                    continue;
                }
                int color = spawner.natural ? naturalColor.get() : placedColor.get();
                class_243 center = class_243.method_24953(spawner.pos);
                RenderUtil.drawBox(event, new class_238(spawner.pos), color & 0x00FFFFFF | 0x30000000, color, 1.5f, throughWalls.get());
                if (!spawner.natural && tracers.get()) {
                    RenderUtil.drawLine(event, tracerStart, center, color, 1.5f, throughWalls.get());
                }
                RenderUtil.drawText(event, spawner.mob + (spawner.natural ? "" : " (placed)"),
                        center.method_1031(0, 1, 0), color | 0xFF000000, 0.5f);
            }
        }
    }
}
