package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

/**
 * Wasp. The client's tick rate asks it for a timer speed of its own ({@link #timerSpeed()}), its Timer
 * setting while it is on.
 */
public class WaspModule extends dev.dradanor.module.Module {
    private final NumberSetting timer = add(new NumberSetting("Timer", "How fast the game ticks while on (1 is normal)", 1.0, 0.1, 5.0, 0.05));

    public WaspModule() {
        super("Wasp", "Wasp movement", Category.RAGE);
    }

    /** The timer speed this module wants; 1 is the game's own speed, and it is 1 while off. */
    public float timerSpeed() {
        return isEnabled() ? timer.getFloat() : 1.0f;
    }
}
