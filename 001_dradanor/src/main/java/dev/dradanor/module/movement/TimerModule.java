package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;

public class TimerModule extends Module {
    private final NumberSetting speed = add(new NumberSetting("Speed", "Tick rate multiplier", 1.1, 0.1, 5.0, 0.01));

    public TimerModule() {
        super("Timer", "Changes how fast the game ticks", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return String.valueOf(speed.get());
    }

    public float getMultiplier() {
        return speed.getFloat();
    }
}
