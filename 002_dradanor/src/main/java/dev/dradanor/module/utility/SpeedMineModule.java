package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

/** Speed Mine: while on, the player breaks blocks this many times faster. */
public class SpeedMineModule extends dev.dradanor.module.Module {
    private final NumberSetting multiplier = add(new NumberSetting("Multiplier", "How many times faster blocks break", 1.5, 1.0, 5.0, 0.1));

    public SpeedMineModule() {
        super("Speed Mine", "Breaks blocks faster", Category.WORLD);
    }

    /** The factor the player's mining speed is multiplied by: 1 while off. */
    public float speedMultiplier() {
        return isEnabled() ? multiplier.getFloat() : 1F;
    }
}
