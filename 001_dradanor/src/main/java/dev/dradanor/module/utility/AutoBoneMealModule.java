/*
 * Once Delay milliseconds have passed since the last successful use, scans the cube of blocks
 * around the player's feet and keeps only those whose centre is within Range of the eyes. It stops
 * at the first growable block that reports it can be fertilized and passes the crop filter. It
 * interacts with that block's face through PlaceUtil, using a stack of item class_1802.field_8324
 * under the chosen switch mode. The scan ends for this tick whether or not the use worked.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2256;
import net.minecraft.class_2282;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2473;
import net.minecraft.class_2513;
import net.minecraft.class_2680;
import net.minecraft.class_3830;
import net.minecraft.class_3965;

/**
 * Bone meals fertilizable plants around the player, one at a time, a
 * configurable delay apart.
 */
public class AutoBoneMealModule extends dev.dradanor.module.Module {
    private final NumberSetting range = add(new NumberSetting("Range", "How far to reach", 4.5, 1, 6, 0.5));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between uses",
            100, 0, 1000, 10));
    private final BoolSetting cropsOnly = add(new BoolSetting("Crops Only",
            "Only crops, stems, saplings, berries and cocoa (not grass)", true));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before using", true));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch",
            "How to switch to bone meal", InventoryUtil.SwitchMode.SILENT));

    /**
     * Reset only after a successful interaction, so a failed attempt is tried again on the next
     * tick.
     */
    private final Timer timer = new Timer();

    public AutoBoneMealModule() {
        super("Auto Bone Meal", "Bone meals plants around you", Category.AUTO);
    }

    @Override
    public void onTick() {
        if (!timer.passed(delay.get().doubleValue())) return;

        // Range is rounded up so the cube encloses the whole reach sphere: 4.5 becomes 5, which
        // gives an 11 by 11 by 11 cube.
        int r = (int) Math.ceil(range.get().doubleValue());
        class_2338 feet = mc.field_1724.method_24515();
        class_243 eyes = mc.field_1724.method_33571();
        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-r, -r, -r), feet.method_10069(r, r, r))) {
            // Squared distances are compared, so no square root is needed. Blocks near the cube's
            // corners fall outside the sphere and are skipped.
            if (eyes.method_1025(class_243.method_24953(pos)) > range.get().doubleValue() * range.get().doubleValue()) continue;
            class_2680 state = mc.field_1687.method_8320(pos);
            if (!(state.method_26204() instanceof class_2256 growable)) continue;
            if (!growable.method_9651(mc.field_1687, pos, state)) continue;
            if (cropsOnly.get() && !isCrop(state.method_26204())) continue;

            // The hit targets the block's centre on face field_11036 at the block's own position.
            class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos.method_10062(), false);
            if (PlaceUtil.interact(hit, stack -> stack.method_31574(class_1802.field_8324), switchMode.get(), rotate.get()))
                timer.reset();
            return; // one at a time, pacing by the delay
        }
    }

    /**
     * A block counts as a crop only if it is an instance of one of these five block classes.
     */
    private static boolean isCrop(class_2248 block) {
        return block instanceof class_2302
                || block instanceof class_2513
                || block instanceof class_2473
                || block instanceof class_3830
                || block instanceof class_2282;
    }
}
