package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

// Swims at a set speed, horizontally and on jump or sneak.
public class WaterSpeedModule extends Module {
    private final NumberSetting speed = add(new NumberSetting("Speed", "Horizontal swim speed in blocks per tick", 0.4, 0.05, 2.0, 0.01));
    private final NumberSetting verticalSpeed = add(new NumberSetting("Vertical Speed", "Jump and sneak swim speed", 0.2, 0.0, 1.0, 0.01));

    public WaterSpeedModule() {
        super("Water Speed", "Swim faster", Category.RAGE);
    }

    @Override
    public void onPreMotion() {
        if (!mc.field_1724.method_5799() || mc.field_1724.method_5765() || mc.field_1724.method_31549().field_7479)
            return;
        // Strafe at the set speed while moving, otherwise keep the current horizontal velocity.
        // Without vertical input the current vertical velocity is kept.
        var horizontal = MoveUtil.isMoving()
                ? MoveUtil.strafe(speed.get())
                : mc.field_1724.method_18798().method_18805(1, 0, 1);
        double y = MoveUtil.vertical(verticalSpeed.get());
        mc.field_1724.method_18800(horizontal.field_1352, y == 0 ? mc.field_1724.method_18798().field_1351 : y, horizontal.field_1350);
    }
}
