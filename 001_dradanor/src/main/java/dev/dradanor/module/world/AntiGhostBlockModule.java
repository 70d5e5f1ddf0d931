package dev.dradanor.module.world;

import dev.dradanor.DradaNor;
import dev.dradanor.mixin.ClientLevelAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_640;

public class AntiGhostBlockModule extends Module {

    private static final int MAX_PENDING = 256;

    private record Pending(int sequence, long since) {}

    private final Map<Long, Pending> pending = new LinkedHashMap<>();
    private class_638 world;

    public AntiGhostBlockModule() {
        super("Anti Ghost Block", "Broken blocks stay until the server confirms the break", Category.WORLD);
    }

    @Override
    protected void onEnable() {
        pending.clear();
        world = mc.field_1687;
    }

    @Override
    protected void onDisable() {
        pending.clear();
        world = null;
    }

    private static AntiGhostBlockModule active(class_638 level) {
        if (DradaNor.getModules() == null) return null;
        AntiGhostBlockModule module = DradaNor.getModules().get(AntiGhostBlockModule.class);
        if (module == null || !module.isEnabled()) return null;
        // When the client world changes, positions held for the old world no longer refer to the
        // same blocks, so the map is emptied and rebound to the new world.
        if (module.world != mc.field_1687) {
            module.pending.clear();
            module.world = mc.field_1687;
        }
        return level != null && level == mc.field_1687 && mc.field_1724 != null
                && mc.method_1562() != null && !mc.method_1542() ? module : null;
    }

    private static long timeoutNanos() {
        class_640 info = mc.method_1562() != null && mc.field_1724 != null
                ? mc.method_1562().method_2871(mc.field_1724.method_5667())
                : null;
        long ping = info == null ? 0 : Math.max(0, info.method_2959());
        // The wait is three pings plus 500 ms, never below 2 s; 600 ms ping gives 2300 ms and 100
        // ms gives 2000 ms. It is returned in nanoseconds to match System.nanoTime.
        return Math.max(2000, ping * 3 + 500) * 1_000_000L;
    }

    @Override
    public void onTick() {
        if (active(mc.field_1687) == null) return;
        long now = System.nanoTime();
        long timeout = timeoutNanos();
        pending.values().removeIf(entry -> now - entry.since >= timeout);
    }

    public static boolean holdBreak(class_2338 pos) {
        AntiGhostBlockModule module = active(mc.field_1687);
        if (module == null) return false;
        // An air block has nothing to keep in place, so it is not held.
        if (mc.field_1687.method_8320(pos).method_26215()) return false;

        int sequence = ((ClientLevelAccessor) mc.field_1687).dradanor$getPredictionHandler().method_41942();
        long key = pos.method_10063();
        // Breaking an already held position again keeps its first sequence and start time, so
        // repeats never extend the wait.
        if (!module.pending.containsKey(key)) {
            // LinkedHashMap iterates in insertion order, so the first key is the oldest hold;
            // dropping it keeps the map at MAX_PENDING entries.
            if (module.pending.size() >= MAX_PENDING) {
                Iterator<Long> oldest = module.pending.keySet().iterator();
                oldest.next();
                oldest.remove();
            }
            module.pending.put(key, new Pending(sequence, System.nanoTime()));
        }
        return true;
    }

    public static boolean waiting(class_2338 pos) {
        AntiGhostBlockModule module = active(mc.field_1687);
        if (module == null) return false;
        Pending entry = module.pending.get(pos.method_10063());
        if (entry == null) return false;
        // Expired holds are dropped here as well as on tick, so a lookup never keeps a stale
        // entry.
        if (System.nanoTime() - entry.since < timeoutNanos()) return true;
        module.pending.remove(pos.method_10063());
        return false;
    }

    public static boolean serverAnswered(class_638 level, class_2338 pos) {
        AntiGhostBlockModule module = active(level);
        return module != null && module.pending.remove(pos.method_10063()) != null;
    }

    public static void acknowledged(class_638 level, int sequence) {
        AntiGhostBlockModule module = active(level);
        // Sequences grow with each action, so an acknowledgement for sequence n settles every
        // break sent at n or earlier.
        if (module != null) module.pending.values().removeIf(entry -> entry.sequence <= sequence);
    }
}
