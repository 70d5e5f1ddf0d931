/*
 * Pins the world's time of day to the Time setting while keeping the server's own clock so it can
 * be reported and restored. Incoming class_2761 packets are cancelled and replayed on the main
 * thread with the chosen time, after their server values are stored. onTick repeats the pin every
 * tick, and onDisable writes the saved server time back.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_2761;

public class TimeChangerModule extends Module {
    private final NumberSetting time = add(new NumberSetting("Time", "Time of day in ticks: 1000 morning, 6000 noon, 13000 night, 18000 midnight", 6000, 0, 24000, 100));

    /**
     * -1 means not yet captured; onEnable, onTick or a packet fills it, and onDisable resets it.
     */
    private long serverTimeOfDay = -1;
    private boolean serverTicksTime = true;

    public TimeChangerModule() {
        super("Time Changer", "Changes the time of day you see", Category.COSMETIC);
    }

    /** The world's own time of day: the server's, which this module keeps while it pins the one you see. */
    public long serverDayTime() {
        // Falls back to the world's current value when disabled or before the first capture.
        return isEnabled() && serverTimeOfDay >= 0 ? serverTimeOfDay : mc.field_1687.method_8532();
    }

    @Override
    protected void onEnable() {
        if (nullCheck()) return;
        serverTimeOfDay = mc.field_1687.method_8532();
    }

    @Override
    protected void onDisable() {
        // With nothing captured there is nothing to restore; the last flag the server sent is
        // reused, or true if no packet arrived.
        if (nullCheck() || serverTimeOfDay < 0) return;
        mc.field_1687.method_29089(mc.field_1687.method_75260(), serverTimeOfDay, serverTicksTime);
        serverTimeOfDay = -1;
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2761 packet)) return;
        // Cancelling keeps the server's time out of the world; the task below applies the chosen
        // time instead.
        event.cancel();

        mc.execute(() -> {
            if (nullCheck()) return;
            // Remember the server's clock so it can be restored on disable.
            serverTimeOfDay = packet.comp_3220();
            serverTicksTime = packet.comp_3221();
            mc.field_1687.method_29089(packet.comp_3219(), time.get().longValue(), false);
        });
    }

    @Override
    public void onTick() {
        // Captures the clock on the first tick if onEnable ran without a world and left it at -1.
        if (serverTimeOfDay < 0) serverTimeOfDay = mc.field_1687.method_8532();
        // Keep the client clock pinned to the chosen time every tick.
        mc.field_1687.method_29089(mc.field_1687.method_75260(), time.get().longValue(), false);
    }
}
