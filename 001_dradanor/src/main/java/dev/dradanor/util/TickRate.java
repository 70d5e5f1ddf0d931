package dev.dradanor.util;

import dev.dradanor.DradaNor;
import dev.dradanor.module.movement.ScaffoldModule;
import dev.dradanor.module.movement.TimerModule;
import dev.dradanor.module.movement.WaspModule;
import dev.dradanor.module.utility.TpsSyncModule;

import net.minecraft.class_2596;
import net.minecraft.class_2761;

/**
 * Estimates the server's tick rate from the intervals between time-update packets, and exposes
 * the client tick-rate multiplier used by TPS-Sync and Timer.
 */
public final class TickRate {
    private TickRate() {}

    private static final int SAMPLES = 10;
    private static final float[] samples = new float[SAMPLES];
    private static int sampleCount, nextSample;
    private static long lastUpdate = -1L;

    public static synchronized void onPacket(class_2596<?> packet) {
        if (!(packet instanceof class_2761)) return;

        long now = System.nanoTime();
        if (lastUpdate >= 0) {
            float seconds = (now - lastUpdate) / 1_000_000_000.0f;
            // 20 game ticks passed between time updates; clamp so a spike can't read > 20.
            samples[nextSample] = Math.min(20.0f, 20.0f / Math.max(seconds, 0.05f));
            nextSample = (nextSample + 1) % SAMPLES;
            sampleCount = Math.min(sampleCount + 1, SAMPLES);
        }
        lastUpdate = now;
    }

    public static synchronized float getTps() {
        if (sampleCount == 0) return 20.0f;
        float total = 0;
        for (int i = 0; i < sampleCount; i++) total += samples[i];
        return total / sampleCount;
    }

    /** Client tick-rate multiplier: manual Timer wins, then Scaffold, then Wasp, then TPS-Sync, then 1. */
    public static float getTimerMultiplier() {
        if (DradaNor.getModules() == null) return 1.0f;
        TimerModule timer = DradaNor.getModules().get(TimerModule.class);
        if (timer.isEnabled()) return timer.getMultiplier();
        // Modules with their own timer speed come next.
        float scaffold = DradaNor.getModules().get(ScaffoldModule.class)
            .timerSpeed();
        if (scaffold != 1.0f) return scaffold;
        float wasp = DradaNor.getModules().get(WaspModule.class)
            .timerSpeed();
        if (wasp != 1.0f) return wasp;
        if (DradaNor.isEnabled(TpsSyncModule.class)) {
            return Math.max(0.1f, getTps() / 20.0f);
        }
        return 1.0f;
    }
}
