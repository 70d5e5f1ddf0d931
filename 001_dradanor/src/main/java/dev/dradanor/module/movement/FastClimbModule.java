package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_243;

/**
 * Configurable ladder and vine speed, above vanilla's 0.2.
 */
public class FastClimbModule extends dev.dradanor.module.Module {

    private final NumberSetting speed = add(new NumberSetting("Speed",
            "Upward speed while climbing, vanilla is 0.2", 0.2872, 0.2, 1.0, 0.01));

    public FastClimbModule() {
        super("Fast Climb", "Climb faster", Category.BASIC);
    }

    @Override
    public void onTick() {
        boolean pushing = mc.field_1724.field_5976 || mc.field_1690.field_1903.method_1434();
        if (!pushing || !mc.field_1724.method_6101()) {
            return;
        }

        class_243 velocity = mc.field_1724.method_18798();
        mc.field_1724.method_18800(velocity.field_1352, speed.get(), velocity.field_1350);
    }
}
