/*
 * Each tick, once the delay timer has run out, this scans a box around the player's block position
 * and acts on the first position that qualifies. A position qualifies if ripe() accepts its block,
 * or if it is empty and seedFor() maps the block underneath to a seed predicate. Acting resets the
 * timer and returns at once, so at most one block is handled per timer period. ripe() reads
 * block-state properties of a few block types, and seedFor() returns null when nothing can be
 * planted on that soil.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Timer;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2282;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2421;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Harvests ripe crops around the player and plants seeds back on empty soil.
 */
public class AutoFarmModule extends dev.dradanor.module.Module {

    private final NumberSetting range = add(new NumberSetting("Range", "How far to reach", 4.5, 1.0, 5.5, 0.5));
    /**
     * This is passed straight to timer.passed as a double, and 0 allows an action on every tick.
     */
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between actions", 80, 0, 1000, 10));
    private final BoolSetting replant = add(new BoolSetting("Replant", "Plant the seed back", true));
    private final BoolSetting melons = add(new BoolSetting("Melons & Pumpkins", "Break melons and pumpkins too", true));

    private final Timer timer = new Timer();

    public AutoFarmModule() {
        super("Auto Farm", "Harvest and replant ripe crops around you", Category.WORLD);
    }

    @Override
    public void onTick() {
        // Every later step dereferences the player, the world and field_1761, so the tick is
        // skipped until all three exist.
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1761 == null) return;
        if (!timer.passed(delay.get().doubleValue())) return;

        class_243 eye = mc.field_1724.method_33571();
        // Example: a range of 4.5 gives r = 5, so the box spans 11 by 5 by 11 positions. The
        // vertical offset is always ±2, and the distance test below trims the corners.
        int r = (int) Math.ceil(range.get().doubleValue());
        class_2338 center = mc.field_1724.method_24515();

        // Harvest the first ripe crop in range.
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-r, -2, -r), center.method_10069(r, 2, r))) {
            // Squared distances avoid a square root. With a range of 4.5 the cutoff is 20.25,
            // measured from the eye to the point that class_243.method_24953 builds from pos.
            if (eye.method_1025(class_243.method_24953(pos)) > range.get().doubleValue() * range.get().doubleValue()) continue;
            class_2680 state = mc.field_1687.method_8320(pos);
            // Harvesting is checked before replanting at each position, and the first action ends
            // the tick.
            if (ripe(state)) {
                PlaceUtil.lookAt(class_243.method_24953(pos));
                mc.field_1761.method_2910(pos.method_10062(), class_2350.field_11036);
                mc.field_1724.method_6104(class_1268.field_5808);
                // The timer is reset only after an action, so ticks where nothing is found do not
                // push back the next one.
                timer.reset();
                return;
            }

            // Replant on empty farmland or soul sand.
            if (replant.get() && state.method_26215()) {
                // The seed choice depends on the block underneath, not on the empty position
                // itself.
                class_2680 below = mc.field_1687.method_8320(pos.method_10074());
                Predicate<class_1799> seed = seedFor(below.method_26204());
                // The item must be in the hotbar or already in the offhand, or no interaction is
                // attempted.
                if (seed != null && (InventoryUtil.findHotbar(seed) >= 0 || seed.test(mc.field_1724.method_6079()))) {
                    // The hit point is the below block's point raised by 0.5 on Y, on the
                    // class_2350.field_11036 face of that block.
                    class_3965 hit = new class_3965(class_243.method_24953(pos.method_10074()).method_1031(0.0, 0.5, 0.0),
                            class_2350.field_11036, pos.method_10074().method_10062(), false);
                    // If interact reports failure, the loop moves on to the next position in the
                    // same tick instead of returning.
                    if (PlaceUtil.interact(hit, seed, InventoryUtil.SwitchMode.SILENT, true)) {
                        timer.reset();
                        return;
                    }
                }
            }
        }
    }

    /**
     * class_2302 blocks decide through their own method_9825. class_2421 counts as ripe from a
     * property value of 3, and class_2282 from 2. The two remaining block constants count only
     * while the melons setting is on, and anything else is never ripe.
     */
    private boolean ripe(class_2680 state) {
        class_2248 b = state.method_26204();
        if (b instanceof class_2302 crop) return crop.method_9825(state);
        if (b instanceof class_2421) return state.method_11654(class_2421.field_11306) >= 3;
        if (b instanceof class_2282) return state.method_11654(class_2282.field_10779) >= 2;
        return melons.get() && (b == class_2246.field_46283 || b == class_2246.field_46282);
    }

    /**
     * For any soil other than the two recognised blocks this returns null, and the caller treats
     * that as nothing to plant. The field_10362 case accepts any of four items.
     */
    private static Predicate<class_1799> seedFor(class_2248 soil) {
        if (soil == class_2246.field_10362) {
            return s -> s.method_31574(class_1802.field_8317)
                    || s.method_31574(class_1802.field_8179)
                    || s.method_31574(class_1802.field_8567)
                    || s.method_31574(class_1802.field_8309);
        }
        if (soil == class_2246.field_10114) {
            return s -> s.method_31574(class_1802.field_8790);
        }
        return null;
    }
}
