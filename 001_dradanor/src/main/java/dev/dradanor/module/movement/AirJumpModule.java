/*
 * Lets the jump key call method_6043 while airborne and keeps a target block height in level. Each
 * tick drains every queued press of both keys. A jump press resets level to the current block Y
 * and calls method_6043, and a sneak press lowers level by one. Presses are still drained but
 * ignored when FreeCam is on, a screen is open or method_24828 is true. With Maintain Level on,
 * holding jump calls method_6043 again whenever the block Y equals level.
 */
package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.FreeCamModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.Mc;

public class AirJumpModule extends dev.dradanor.module.Module {
    private final BoolSetting maintainLevel = add(new BoolSetting("Maintain Level", "Hold jump to stay at the same height, sneak to go down a block", false));

    /**
     * Block Y target, set on enable and by jump presses; hold-to-jump only fires on an exact match
     * with the current block Y.
     */
    private int level;


    public AirJumpModule() {
        super("Air Jump", "Lets you jump in the air", Category.RAGE);
    }

    @Override
    protected void onEnable() {
        if(nullCheck()) return;
        level = mc.field_1724.method_24515().method_10264();
        // clear jump state so its not buffered over several ticks
        while(mc.field_1690.field_1903.method_1436());
        while(mc.field_1690.field_1832.method_1436());

    }

    @Override
    public void onTick() {
        boolean cancel = DradaNor.isEnabled(FreeCamModule.class) || Mc.screen() != null || mc.field_1724.method_24828();

        // reset level to current
        while (mc.field_1690.field_1903.method_1436()) {
            // The loop continues rather than breaking, so every queued press is consumed even when
            // cancelled and none fires on a later tick.
            if(cancel) continue;
            level = mc.field_1724.method_24515().method_10264();
            mc.field_1724.method_6043();

        }

        // reset level to level-1 to move down a block
        while (mc.field_1690.field_1832.method_1436()) {
            if(cancel) continue;
            level -= 1;
        }

        if(cancel) return;

        // hold the jump key. cheat the original onGround check so  it still works like normal on ground
        if(maintainLevel.get() && mc.field_1724.method_24515().method_10264() == level) {
            if (mc.field_1690.field_1903.method_1434()) {
                mc.field_1724.method_6043();
            }
        }
    }

}
