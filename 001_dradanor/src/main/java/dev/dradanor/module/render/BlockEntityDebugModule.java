package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.BlockEntityLeakTracker;
import dev.dradanor.util.BlockSight;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.LightLeakScanner;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Boxes block entities the server sent, including ones anti-xray hides, and
 * blocks hinted at by events, sounds and light.
 */
public class BlockEntityDebugModule extends dev.dradanor.module.Module {

    private static final int MAX_CHAT_PER_TICK = 5;
    /** Longest NBT string put in a chat message. */
    private static final int MAX_NBT_CHARS = 200;

    private final NumberSetting maxY = add(new NumberSetting("Max Y",
            "Only show things at or below this height (320 shows everything)", 0, -64, 320, 1));
    private final BoolSetting underground = add(new BoolSetting(
            "Underground Only", "Only things buried under real ground (leaves don't count), which drops trees, caves' open air and surface builds", true));
    private final NumberSetting minDepth = (NumberSetting) add(new NumberSetting("Min Depth",
            "Blocks of ground above it, at least", 6, 1, 64, 1)).visibleWhen(underground::get);
    private final BoolSetting groupTracers = add(new BoolSetting(
            "Group Tracers", "One tracer per cluster instead of one per block", true));
    private final BoolSetting blockFilter = add(new BoolSetting("Block Filter", "Only the blocks listed in Blocks", false));
    private final StringSetting blocks = (StringSetting) add(new StringSetting("Blocks", "Block ids, comma separated",
            "chest,trapped_chest,barrel,shulker_box,spawner,ender_chest,hopper,furnace,beacon"))
            .visibleWhen(blockFilter::get);
    private final BoolSetting chat = add(new BoolSetting("Chat Notifications", "Say in chat when a new one is found", false));
    private final BoolSetting showNbt = (BoolSetting) add(new BoolSetting("Show NBT", "Add the block entity's data to the chat message", true))
            .visibleWhen(chat::get);
    private final BoolSetting hints = add(new BoolSetting("Hidden Block Hints", "Blocks given away by events and sounds", true));
    private final BoolSetting lightLeaks = (BoolSetting) add(new BoolSetting("Light Leaks", "Hidden blocks given away by their light", true))
            .visibleWhen(hints::get);
    private final NumberSetting minLight = (NumberSetting) add(new NumberSetting("Min Leak Light",
            "Ignore leaks dimmer than this; natural glowing blocks like glow lichen give 7 at most, torches and lanterns 14 or more", 8, 1, 15, 1))
            .visibleWhen(() -> hints.get() && lightLeaks.get());
    private final BoolSetting naturalLight = (BoolSetting) add(new BoolSetting("Natural Light Filter",
            "Ignore light that lava, lit redstone ore, glow berries, trial chambers, ancient cities or strongholds give off behind anti-xray", true))
            .visibleWhen(() -> hints.get() && lightLeaks.get());
    private final BoolSetting ignorePvp = add(new BoolSetting(
            "Ignore Ender Chests", "Ender chests are PvP gear people place anywhere, not a base", true));
    private final ColorSetting color = add(new ColorSetting("Color", "Block entities the server sent", 0xFFFF8C1A));
    private final ColorSetting hintColor = add(new ColorSetting("Hint Color", "Blocks only given away by events, sounds or light", 0xFF6EC8FF));
    private final NumberSetting range = add(new NumberSetting("Range", "Furthest to draw", 256, 16, 1024, 16));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", "Lines to each one", true));
    private final BoolSetting hideVisible = add(new BoolSetting(
            "Hide When Visible", "Hide a block's box and tracer while you can see it yourself", true));
    private final BoolSetting spawnerBeams = add(new BoolSetting(
            "Spawner Beams", "A beam up from every spawner", true));

    private record Found(class_2338 pos, class_2248 block, boolean real) {}

    private final Map<Long, Found> found = new HashMap<>();
    private final LightLeakScanner lightScanner = new LightLeakScanner();
    private int seenGeneration = -1;
    private String lastFilter = "";
    private boolean lastLight;
    private int lastMinLight = -1;

    public BlockEntityDebugModule() {
        super("Block Entity Debug", "Boxes block entities, even ones anti-xray hides", Category.ESP);
    }

    @Override
    protected void onEnable() {
        BlockEntityLeakTracker.recordAdditions(true);
        resync();
        restartLightScan();
    }

    @Override
    protected void onDisable() {
        BlockEntityLeakTracker.recordAdditions(false);
        lightScanner.clear();
        found.clear();
    }

    private boolean lightLeaksOn() {
        return hints.get() && lightLeaks.get();
    }

    private void restartLightScan() {
        lightScanner.clear();
        lightScanner.minLight(minLight.getInt());
        lightScanner.naturalFilter(naturalLight.get());
        // queue the loaded chunks around the player
        if (lightLeaksOn() && mc.field_1687 != null && mc.field_1724 != null) {
            lightScanner.queueLoaded(mc.field_1687, mc.field_1724.method_24515(), mc.field_1690.method_38521());
        }
    }

    private String filterKey() {
        return minLight.get() + "|" + naturalLight.get() + "|" + ignorePvp.get() + "|"
                + maxY.get() + "|" + underground.get() + "|" + minDepth.get() + "|"
                + blockFilter.get() + blocks.get()
                + hints.get() + lightLeaks.get();
    }

    /**
     * Rebuilds the found set from the tracker's current view.
     */
    private void resync() {
        found.clear();
        lastFilter = filterKey();
        seenGeneration = BlockEntityLeakTracker.generation();

        // start from now rather than replaying history
        while (BlockEntityLeakTracker.pollAdded() != null) {}

        for (Map.Entry<class_2338, BlockEntityLeakTracker.Entry> entry : BlockEntityLeakTracker.view().entrySet()) {
            accept(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (lightLeaksOn()) {
            // hand the packet to the scanner on the client thread
            class_2596<?> packet = event.getPacket();
            mc.execute(() -> lightScanner.onPacketApplied(packet));
        }

        if (!(event.getPacket() instanceof class_2626 packet)
                || !BlockEntityLeakTracker.containsReal(packet.method_11309())) return;

        class_2680 state = packet.method_11308();
        if (state.method_26215() || state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_28888)) {
            event.cancel();
        }
    }

    @Override
    public void onTick() {
        if (lightLeaksOn() != lastLight || minLight.getInt() != lastMinLight) {
            lastLight = lightLeaksOn();
            lastMinLight = minLight.getInt();
            restartLightScan();
        }
        if (lightLeaksOn() && mc.field_1687 != null) {
            lightScanner.minLight(minLight.getInt());
            lightScanner.naturalFilter(naturalLight.get());
            lightScanner.tick(mc.field_1687);
        }

        // a filter or generation change rebuilds rather than trying to patch
        if (BlockEntityLeakTracker.generation() != seenGeneration || !filterKey().equals(lastFilter)) {
            resync();
            return;
        }

        int announced = 0;
        int more = 0;
        for (class_2338 pos; (pos = BlockEntityLeakTracker.pollAdded()) != null; ) {
            BlockEntityLeakTracker.Entry entry = BlockEntityLeakTracker.view().get(pos);
            if (entry == null || !accept(pos, entry) || !chat.get()) continue;

            if (announced++ < MAX_CHAT_PER_TICK) announce(pos, entry);
            else more++;
        }
        // anything past the per-tick limit is summed up in one line
        if (more > 0) ChatUtil.info("+" + more + " more");
    }

    @Override
    public String getInfo() {
        return found.isEmpty() ? null : Integer.toString(found.size());
    }

    private Set<class_2248> filterBlocks() {
        Set<class_2248> set = new HashSet<>();
        for (String raw : blocks.get().split(",")) {
            class_2960 id = class_2960.method_12829(raw.trim().toLowerCase(Locale.ROOT));
            if (id != null) class_7923.field_41175.method_17966(id).ifPresent(set::add);
        }
        return set;
    }

    private boolean accept(class_2338 pos, BlockEntityLeakTracker.Entry entry) {
        if (!entry.real()) {
            if (!hints.get()) return false;
            if (entry.source() == BlockEntityLeakTracker.Source.LIGHT && !lightLeaks.get()) return false;
        }
        if (!passesDetection(pos)) return false;
        class_2248 block = entry.block();
        if (ignorePvp.get() && block == class_2246.field_10443) return false;
        // hidden blocks of unknown type always pass the block filter
        if (blockFilter.get() && block != class_2246.field_10124 && !filterBlocks().contains(block)) return false;
        found.put(pos.method_10063(), new Found(pos.method_10062(), block, entry.real()));
        return true;
    }

    /**
     * Checks the height limit and, if enabled, how much ground sits above the block.
     */
    private boolean passesDetection(class_2338 pos) {
        if (pos.method_10264() > maxY.get()) return false;
        if (!underground.get() || mc.field_1687 == null) return true;
        if (!mc.field_1687.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return true;

        // top of the ground at this column, leaves not counted
        int surface = mc.field_1687.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
        return surface - 1 - pos.method_10264() >= minDepth.getInt();
    }

    private void announce(class_2338 pos, BlockEntityLeakTracker.Entry entry) {
        class_2487 nbt = entry.tag();

        StringBuilder text = new StringBuilder(entry.block() == class_2246.field_10124
                ? "Hidden block" : entry.block().method_9518().getString());
        if (!entry.real()) {
            text.append(" (from ").append(entry.source().name().toLowerCase(Locale.ROOT)).append(')');
        }

        // name the spawned mob if the data holds one
        String mob = nbt == null ? null : nbt.method_10562("SpawnData")
                .flatMap(data -> data.method_10562("entity"))
                .flatMap(entity -> entity.method_10558("id")).orElse(null);
        if (mob != null) text.append(" (").append(mob.replace("minecraft:", "")).append(')');
        text.append(" at ").append(ChatUtil.coords(pos));

        if (showNbt.get() && nbt != null) {
            String snbt = nbt.toString();
            text.append(' ').append(snbt.length() > MAX_NBT_CHARS ? snbt.substring(0, MAX_NBT_CHARS) + "..." : snbt);
        }
        ChatUtil.info(text.toString());
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1724 == null || found.isEmpty()) return;

        class_243 eye = mc.field_1724.method_33571();
        double rangeSq = range.get() * range.get();
        class_243 from = RenderUtil.tracerOrigin(event);
        List<Found> spawners = new ArrayList<>();
        Set<Long> traced = new HashSet<>();

        for (Found f : found.values()) {
            class_2338 pos = f.pos();
            if (eye.method_1025(class_243.method_24953(pos)) > rangeSq) continue;

            // skip blocks the player can already see
            if (hideVisible.get() && BlockSight.visible(pos)) continue;

            int c = f.real() ? color.get() : hintColor.get();
            RenderUtil.drawBox(event, new class_238(pos), (c & 0x00ffffff) | 0x50000000, c | 0xff000000, 1.5f, true);

            // one tracer per 8x8x8 cluster, not one per block
            boolean first = !groupTracers.get() || traced.add(class_2338.method_10064(pos.method_10263() >> 3,
                    pos.method_10264() >> 3, pos.method_10260() >> 3));
            if (tracers.get() && first) {
                RenderUtil.drawLine(event, from, class_243.method_24953(pos), c | 0xff000000, 1.5f, true);
            }

            if (f.block() == class_2246.field_10260) spawners.add(f);
        }

        if (spawnerBeams.get()) {
            for (Found f : spawners) {
                class_2338 p = f.pos();
                int c = color.get() | 0xff000000;
                RenderUtil.drawBox(event, new class_238(p.method_10263() + 0.3, p.method_10264() + 1, p.method_10260() + 0.3,
                        p.method_10263() + 0.7, p.method_10264() + 257, p.method_10260() + 0.7), (c & 0x00ffffff) | 0x30000000, c, 1.5f, true);
            }
        }
    }
}
