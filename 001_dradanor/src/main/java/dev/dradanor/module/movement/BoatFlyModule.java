package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_243;

/** Boat fly, steers the boat in any direction. */
public class BoatFlyModule extends Module
{
    private final NumberSetting speed = add(new NumberSetting("Speed", "Horizontal speed in blocks per tick", 1.0, 0.1, 5.0, 0.05));
    private final NumberSetting verticalSpeed = add(new NumberSetting("Vertical Speed", "Up and down speed in blocks per tick", 0.4, 0.0, 2.0, 0.05));
    private final NumberSetting fall = add(new NumberSetting("Fall", "Constant sink speed while idle, to avoid fly kicks", 0.02, 0.0, 0.2, 0.01));

    public BoatFlyModule()
    {
        super("Boat Fly", "Fly with boats", Category.RAGE);
    }

    @Override
    public void onTick()
    {
        class_1297 vehicle = mc.field_1724.method_5854();
        if (!(vehicle instanceof class_10255)) return;

        class_243 horizontal = MoveUtil.strafe(speed.get());

        double y = -fall.get();
        if (mc.field_1690.field_1903.method_1434()) y = verticalSpeed.get();
        else if (mc.field_1690.field_1867.method_1434()) y = -verticalSpeed.get();

        // turn the boat to where the player is looking
        vehicle.method_36456(mc.field_1724.method_36454());
        vehicle.method_18800(horizontal.field_1352, y, horizontal.field_1350);
    }
}
