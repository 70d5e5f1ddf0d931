package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

// Gets you up walls without jumping.
public class SpiderModule extends Module {
    private final NumberSetting speed = add(new NumberSetting("Speed", "Climb speed in blocks per tick", 0.2, 0.05, 1.0, 0.01));

    public SpiderModule() {
        super("Spider", "Climb walls like a spider", Category.RAGE);
    }

    @Override
    public void onTick() {
        if (!mc.field_1724.field_5976 || !MoveUtil.isMoving()) return;
        mc.field_1724.method_18800(mc.field_1724.method_18798().field_1352, speed.get(), mc.field_1724.method_18798().field_1350);
    }
}
