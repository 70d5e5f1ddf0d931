package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_238;

public class ReverseStepModule extends dev.dradanor.module.Module {

    private final NumberSetting height = add(new NumberSetting("Height", "Highest drop to snap down", 3, 0.5, 10, 0.5));
    private final NumberSetting speed = add(new NumberSetting("Speed", "Downward speed in blocks per tick", 1, 0.1, 5, 0.1));

    private boolean wasOnGround;

    public ReverseStepModule() {
        super("Reverse Step", "Walk down ledges instantly", Category.RAGE);
    }

    @Override
    public void onTick() {
        boolean onGround = mc.field_1724.method_24828();
        boolean walkedOff = wasOnGround && !onGround && mc.field_1724.method_18798().field_1351 <= 0;
        wasOnGround = onGround;
        if (!walkedOff || mc.field_1690.field_1903.method_1434() || mc.field_1724.method_5799() || mc.field_1724.method_5771() || mc.field_1724.method_6128()) return;

        // Space from the player down to the maximum drop height
        class_238 box = mc.field_1724.method_5829().method_989(0, -height.get(), 0)
                .method_991(mc.field_1724.method_5829());
        if (mc.field_1687.method_20812(mc.field_1724, box).iterator().hasNext()) {
            mc.field_1724.method_18800(mc.field_1724.method_18798().field_1352, -speed.get(), mc.field_1724.method_18798().field_1350);
        }
    }
}
