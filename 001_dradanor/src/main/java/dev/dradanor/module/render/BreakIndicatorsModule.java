package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Toasts;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2620;
import net.minecraft.class_2680;

/**
 * Shows which blocks other players are mining, who is mining them, and how far
 * along they are.
 *
 * This is nothing but the server telling you, through its break progress packets.
 * What this adds is the box, the stage, the name, and warning you when someone
 * has started on the blocks around you.
 */
public class BreakIndicatorsModule extends dev.dradanor.module.Module {

    private final BoolSetting names =
            add(new BoolSetting("Names", "Label each block with who's mining it and the progress", true));
    private final BoolSetting throughWalls =
            add(new BoolSetting("Through Walls", "Show breaks behind other blocks", true));

    private final BoolSetting selfAlert =
            add(new BoolSetting("Self Alert", "Flag breaks on the blocks around you and pop a warning", true));
    private final NumberSetting timeout =
            add(new NumberSetting("Timeout", "Seconds without an update before a break is dropped", 10, 1, 60, 1));

    /** breaking entity id -> where, how far along, and when the server last said so. */
    private final Map<Integer, Break> breaks = new ConcurrentHashMap<>();

    /** Entity ids already flagged, so one player does not spam the warning. */
    private final Set<Integer> warned = new HashSet<>();

    /**
     * time is the local receive time, not a server time.
     */
    private record Break(class_2338 pos, int stage, long time) {}

    public BreakIndicatorsModule() {
        super("Break Indicators", "Shows what other players are mining and how far along", Category.ESP);
    }

    @Override
    public String getInfo() {
        // Null when empty, so no count is shown.
        return breaks.isEmpty() ? null : String.valueOf(breaks.size());
    }

    @Override
    protected void onDisable() {
        breaks.clear();
        warned.clear();
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2620 packet)) return;

        int stage = packet.method_11278();
        // Only stages 0 to 9 are live progress. Any other value ends the break for that id.
        if (stage < 0 || stage > 9) {
            // The break has stopped.
            breaks.remove(packet.method_11280());
            return;
        }
        // Keyed by the breaker's id, so a player starting a new block replaces their old entry.
        breaks.put(packet.method_11280(), new Break(packet.method_11277().method_10062(), stage, System.currentTimeMillis()));
    }

    @Override
    public void onBlockUpdate(class_2338 pos, class_2680 state) {
        // A block that turned to air is no longer being broken.
        if (state.method_26215()) breaks.values().removeIf(b -> b.pos().equals(pos));
    }

    @Override
    public void onTick() {
        if (nullCheck()) return;

        // Timeout is in seconds: 10 gives a cutoff 10000 ms ago.
        long cutoff = System.currentTimeMillis() - (long) (timeout.get() * 1000);
        breaks.values().removeIf(b -> b.time() < cutoff);
        // Warnings are forgotten once their break is gone, so the same player is warned again on a
        // later break.
        warned.retainAll(breaks.keySet());

        if (!selfAlert.get()) return;

        Set<class_2338> around = aroundMe();
        for (var entry : breaks.entrySet()) {
            if (!around.contains(entry.getValue().pos())) continue;
            // add returns false for an id already warned, giving one toast per id while its break
            // lasts.
            if (warned.add(entry.getKey())) {
                Toasts.show("Break Indicators",
                        breakerName(entry.getKey()) + " is mining your surround");
            }
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (nullCheck() || breaks.isEmpty()) return;

        // Danger colouring only applies while Self Alert is on.
        Set<class_2338> around = selfAlert.get() ? aroundMe() : Set.of();

        for (var entry : breaks.entrySet()) {
            Break b = entry.getValue();
            // Stage 0 is 10% and stage 9 is 100%.
            float progress = (b.stage() + 1) / 10f;
            boolean danger = around.contains(b.pos());

            // Red for a break around you, green-to-red climbing with the break otherwise.
            int rgb = danger ? 0xFF2050 : lerpColor(0x55FF55, 0xFF5555, progress);

            // Grows with the break, filling the block once it is nearly done.
            double inset = 0.5 * (1f - progress);
            // Stage 0 gives an inset of 0.45, leaving a box 0.1 wide. Stage 9 gives 0, the full
            // block.
            class_238 box = new class_238(b.pos()).method_1011(inset);

            // The fill alpha is stronger for danger (0x70 against 0x45), and the outline is always
            // opaque.
            RenderUtil.drawBox(event, box,
                    (danger ? 0x70 : 0x45) << 24 | rgb, 0xFF000000 | rgb,
                    danger ? 2.5f : 1.5f, throughWalls.get());

            if (names.get()) {
                String label = breakerName(entry.getKey()) + " " + Math.round(progress * 100) + "%";
                RenderUtil.drawText(event, label,
                        class_243.method_24953(b.pos()).method_1031(0, 0.8, 0), 0xFF000000 | rgb, 0.4f);
            }
        }
    }

    /** The blocks touching you, feet and head both, plus below your feet and above your head. */
    private Set<class_2338> aroundMe() {
        // Four directions at two heights, plus one below and one two above: ten positions.
        class_2338 feet = mc.field_1724.method_24515();
        Set<class_2338> set = new HashSet<>();
        for (class_2350 d : class_2350.class_2353.field_11062) {
            set.add(feet.method_10093(d));
            set.add(feet.method_10084().method_10093(d));
        }
        set.add(feet.method_10074());
        set.add(feet.method_10086(2));
        return set;
    }

    private String breakerName(int entityId) {
        class_1297 e = mc.field_1687.method_8469(entityId);
        // Falls back to "Someone" when the entity is not loaded.
        return e != null ? e.method_5477().getString() : "Someone";
    }

    /**
     * Blends each channel linearly, dropping alpha. Half way from 0x55FF55 to 0xFF5555 gives
     * 0xAAAA55.
     */
    private static int lerpColor(int from, int to, float t) {
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }
}
