/*
 * Holds the position captured on enable. Each tick it passes class_243.field_1353 to method_18799,
 * writes the stored coordinates back with method_5814 and sets field_6017 to 0.0. Unless Allow
 * Look is set, the stored yaw and pitch are also reapplied.
 */
package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_243;

public class AirStuckModule extends dev.dradanor.module.Module {
    private final BoolSetting allowLook = add(new BoolSetting("Allow Look", "You can still look round", true));

    private class_243 position;
    private float yaw;
    private float pitch;

    public AirStuckModule() {
        super("AirStuck", "Hold your position", Category.BASIC);
    }

    @Override
    protected void onEnable() {
        if(mc.field_1724 == null) return;
        position = mc.field_1724.method_73189();
        yaw = mc.field_1724.method_36454();
        pitch = mc.field_1724.method_36455();
    }

    @Override
    protected void onDisable() {
        position = null;
    }

    @Override
    public void onTick() {
        if(mc.field_1724 == null) return;
        // onDisable clears position, so if position is null here the current state is captured
        // again before the coordinates are read.
        if(position == null) onEnable();

        mc.field_1724.method_18799(class_243.field_1353);

        mc.field_1724.method_5814(position.field_1352, position.field_1351, position.field_1350);

        mc.field_1724.field_6017 = 0.0;

        if(!allowLook.get()) {
            mc.field_1724.method_36456(yaw);
            mc.field_1724.method_36457(pitch);
        }

    }
}
