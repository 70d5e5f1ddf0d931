/*
 * Once per Delay, looks for the nearest matching water block within Range of the eyes that has a
 * clear line to it. It then briefly selects a hotbar bucket, turns toward the block, uses the
 * item, and puts the slot and view back. The timer is reset only after an actual scoop, so ticks
 * without a target or bucket don't hold back the next try.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.Timer;

import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Scoops up nearby still water with empty buckets.
 */
public class AutoDrainModule extends Module {

    private final NumberSetting range = add(new NumberSetting("Range", "How far to reach", 4.5, 1, 5, 0.5));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between scoops", 150, 0, 1000, 10));

    private final Timer timer = new Timer();

    public AutoDrainModule() {
        super("Auto Drain", "Scoop up nearby still water with empty buckets", Category.WORLD);
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1761 == null
                || !timer.passed(delay.get().doubleValue()))
            return;
        // Finds a hotbar slot holding class_1802.field_8550; without one, nothing else runs.
        int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8550));
        if (slot < 0)
            return;

        class_243 eyes = mc.field_1724.method_33571();
        // Scans a cube around the feet with half-side ceil(range), then trims it to the true
        // sphere by squared distance: Range 4.5 gives r = 5, an 11 by 11 by 11 box of 1331
        // positions.
        int r = (int) Math.ceil(range.get().doubleValue());
        class_2338 feet = mc.field_1724.method_24515();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;

        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-r, -r, -r), feet.method_10069(r, r, r))) {
            class_3610 fluid = mc.field_1687.method_8316(pos);
            // Only fluid states that pass both checks, the first on the state and the second
            // against class_3486.field_15517, become candidates.
            if (!fluid.method_15771() || !fluid.method_15767(class_3486.field_15517))
                continue;
            class_243 at = class_243.method_24953(pos);
            double d = eyes.method_1025(at);
            // d >= bestDist also skips ties, so the first position found at the smallest distance
            // wins.
            if (d > range.get().doubleValue() * range.get().doubleValue() || d >= bestDist)
                continue;
            class_3965 line = mc.field_1687.method_17742(new class_3959(eyes, at,
                    class_3959.class_3960.field_17559, class_3959.class_242.field_1345, mc.field_1724));
            // A ray from the eyes to the candidate rejects it when the ray hits a block that is
            // not the candidate itself.
            if (line.method_17783() == class_239.class_240.field_1332 && !line.method_17777().equals(pos))
                continue; // a wall in the way
            best = pos.method_10062();
            bestDist = d;
        }
        if (best == null)
            return;

        // Slot and rotation are saved first so the scoop leaves the player's selection and view as
        // they were.
        int previous = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(slot);
        float yaw = mc.field_1724.method_36454();
        float pitch = mc.field_1724.method_36455();
        Rotation look = Rotation.between(eyes, class_243.method_24953(best));
        // Rotation is set before the use call so the use is aimed at best, and it is restored
        // right after in the same tick.
        mc.field_1724.method_36456(look.yaw());
        mc.field_1724.method_36457(look.pitch());
        mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
        mc.field_1724.method_6104(class_1268.field_5808);
        mc.field_1724.method_36456(yaw);
        mc.field_1724.method_36457(pitch);
        InventoryUtil.select(previous);
        timer.reset();
    }
}
