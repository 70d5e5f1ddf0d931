package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.HoleUtil;

import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Pulls you toward the centre of a hole below you so you drop into it instead of passing over.
 */
public class HoleAnchorModule extends dev.dradanor.module.Module {

    /** How far below you a hole can be. */
    private final NumberSetting depth = add(new NumberSetting("Depth",
            "How far below you a hole can be", 3, 1, 6, 1));

    /** Whether to anchor only while looking down, so walking off a ledge stays normal. */
    private final BoolSetting lookingDown = add(new BoolSetting("Looking Down",
            "Only anchor while looking downwards", false));

    /** The pitch you have to be looking down at. */
    private final NumberSetting pitch = (NumberSetting) add(new NumberSetting("Pitch",
            "Minimum downward pitch", 60.0, 0.0, 90.0, 1.0))
            .visibleWhen(lookingDown::get);

    /** Whether to also accelerate the fall, instead of only steering sideways. */
    private final BoolSetting pull = add(new BoolSetting("Pull",
            "Also speed up the fall into the hole", true));

    public HoleAnchorModule() {
        super("Hole Anchor", "Stops you over holes so you drop into them", Category.BASIC);
    }

    @Override
    public void onTick() {
        if (lookingDown.get() && mc.field_1724.method_36455() < pitch.get()) {
            return;
        }

        class_2338 feet = mc.field_1724.method_24515();

        // Already in a hole.
        if (HoleUtil.isHole(feet)) {
            return;
        }

        for (int step = 1; step <= depth.getInt(); step++) {
            class_2338 below = feet.method_10087(step);

            // Do not reach through floors.
            if (!mc.field_1687.method_8320(below).method_26220(mc.field_1687, below).method_1110()) {
                return;
            }

            if (!HoleUtil.isHole(below)) {
                continue;
            }

            // Drive toward the centre so the drop lands on the block rather than off its rim.
            class_243 target = class_243.method_24955(below);
            class_243 velocity = mc.field_1724.method_18798();
            double y = pull.get() ? Math.min(velocity.field_1351, -0.4) : velocity.field_1351;

            mc.field_1724.method_18800((target.field_1352 - mc.field_1724.method_23317()) * 0.5, y,
                    (target.field_1350 - mc.field_1724.method_23321()) * 0.5);
            return;
        }
    }
}
