package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_5134;

// Vanilla step height is 0.6.
public class StepModule extends Module {
    private static final double VANILLA_STEP = 0.6;

    private final NumberSetting height = add(new NumberSetting("Height", "Step height in blocks", 1.0, 0.6, 4.0, 0.1));

    public StepModule() {
        super("Step", "Step up blocks instantly", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return String.valueOf(height.get());
    }

    @Override
    public void onTick() {
        // Drop back to normal height while sneaking.
        var step = mc.field_1724.method_5996(class_5134.field_47761);
        var wanted = mc.field_1724.method_5715() ? VANILLA_STEP : height.get();
        if (step != null && step.method_6201() != wanted) step.method_6192(wanted);
    }

    @Override
    protected void onDisable() {
        if (nullCheck()) return;
        var step = mc.field_1724.method_5996(class_5134.field_47761);
        if (step != null) step.method_6192(VANILLA_STEP);
    }
}
