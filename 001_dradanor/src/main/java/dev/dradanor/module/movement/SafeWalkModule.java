package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class SafeWalkModule extends dev.dradanor.module.Module {

    private final NumberSetting fallDistance = add(new NumberSetting("Fall Distance", "Only stop at drops at least this deep", 1, 1, 20, 1));

    public SafeWalkModule() {
        super("Safe Walk", "Stops you from walking off edges", Category.BASIC);
    }

    /**
     * Whether input should be clipped at edges.
     */
    public boolean shouldClip() {
        if (!isEnabled() || mc.field_1724 == null || mc.field_1687 == null) return false;
        if (fallDistance.getInt() <= 1) return true;

        class_243 feet = mc.field_1724.method_73189();
        class_3965 hit = mc.field_1687.method_17742(new class_3959(
                feet, new class_243(feet.field_1352, mc.field_1687.method_31607(), feet.field_1350),
                class_3959.class_3960.field_17558, class_3959.class_242.field_36338, mc.field_1724
        ));
        if (hit.method_17783() == class_239.class_240.field_1333) return true;
        return feet.field_1351 - (hit.method_17777().method_10264() + 1) >= fallDistance.getInt();
    }
}
