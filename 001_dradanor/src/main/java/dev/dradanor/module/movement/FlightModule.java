package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

import net.minecraft.class_243;

/**
 * Lets you fly.
 */
public class FlightModule extends dev.dradanor.module.Module {

    public enum Mode {
        /** Uses the player's flying abilities. */
        VANILLA,

        /** Sets your velocity directly every tick. */
        VELOCITY
    }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode",
            "How to fly", Mode.VELOCITY));

    private final NumberSetting speed = add(new NumberSetting("Speed",
            "Horizontal speed in blocks per tick", 1.0, 0.05, 5.0, 0.05));

    private final NumberSetting verticalSpeed = (NumberSetting) add(new NumberSetting("Vertical Speed",
            "Jump and sneak speed in blocks per tick", 0.6, 0.05, 5.0, 0.05))
            .visibleWhen(() -> mode.is(Mode.VELOCITY));

    /** Dip down briefly every so often, so the server does not kick you for flying. */
    private final BoolSetting antiKick = add(new BoolSetting("Anti Kick",
            "Dip down briefly every couple of seconds so the server doesn't kick you for flying", true));

    private int ticks;

    public FlightModule() {
        super("Flight", "Lets you fly", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    @Override
    protected void onDisable() {
        if (nullCheck() || !mode.is(Mode.VANILLA)) {
            return;
        }

        // Keep flight only where the game mode allows it.
        boolean creative = mc.field_1724.method_68878() || mc.field_1724.method_7325();
        mc.field_1724.method_31549().field_7479 = creative && mc.field_1724.method_31549().field_7479;
        mc.field_1724.method_31549().field_7478 = creative;
        mc.field_1724.method_31549().method_7248(0.05f);
    }

    @Override
    public void onTick() {
        ticks++;

        // Every 40 ticks, fall for a moment.
        boolean kick = antiKick.get() && ticks % 40 == 0;

        switch (mode.get()) {
            case VANILLA -> {
                mc.field_1724.method_31549().field_7478 = true;
                mc.field_1724.method_31549().field_7479 = true;
                mc.field_1724.method_31549().method_7248(speed.getFloat() / 10.0f);

                if (kick) {
                    mc.field_1724.method_18800(mc.field_1724.method_18798().field_1352, -0.04,
                            mc.field_1724.method_18798().field_1350);
                }
            }

            case VELOCITY -> {
                class_243 horizontal = MoveUtil.strafe(speed.get());
                double y = kick ? -0.04 : MoveUtil.vertical(verticalSpeed.get());
                mc.field_1724.method_18800(horizontal.field_1352, y, horizontal.field_1350);
            }
        }
    }
}
