package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

// Riptide off water and out of the rain.
public class TridentBoostModule extends Module {
    private final BoolSetting anywhere = add(new BoolSetting("Anywhere", "Riptide without water or rain", true));
    private final NumberSetting multiplier = add(new NumberSetting("Multiplier", "Riptide launch strength multiplier", 1.5, 0.5, 5.0, 0.1));
    private final NumberSetting charge = add(new NumberSetting("Charge", "Ticks to draw the trident before it can be thrown", 10, 0, 10, 1));

    public TridentBoostModule() {
        super("Trident Boost", "Better riptide tridents", Category.RAGE);
    }

    public boolean anywhere() {
        return isEnabled() && anywhere.get();
    }

    /** Ticks a trident must be drawn before riptide lets go: the Charge setting while on, else vanilla's. */
    public int chargeTicks(int vanilla) {
        return isEnabled() ? charge.getInt() : vanilla;
    }

    public float modifyStrength(float strength) {
        return isEnabled() ? strength * multiplier.getFloat() : strength;
    }
}
