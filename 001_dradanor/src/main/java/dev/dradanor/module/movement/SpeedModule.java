package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.MoveUtil;

public class SpeedModule extends Module {
    public enum Mode {STRAFE, VANILLA}

    private final EnumSetting<Mode> mode =
            add(new EnumSetting<>("Mode", "How to go faster", Mode.STRAFE));
    private final NumberSetting speed = (NumberSetting) add(new NumberSetting("Speed", "Strafe speed in blocks per tick", 0.32, 0.1, 2.0, 0.01))
            .visibleWhen(() -> mode.is(Mode.STRAFE));
    private final BoolSetting autoJump = (BoolSetting) add(new BoolSetting("Auto Jump", "Jump whenever you land", true))
            .visibleWhen(() -> mode.is(Mode.STRAFE));
    private final NumberSetting multiplier = (NumberSetting) add(new NumberSetting("Multiplier", "Ground speed multiplier", 1.3, 1.0, 3.0, 0.05))
            .visibleWhen(() -> mode.is(Mode.VANILLA));

    public SpeedModule() {
        super("Speed", "Move faster", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    @Override
    public void onPreMotion() {
        if (!MoveUtil.isMoving() || mc.field_1724.method_5715() || mc.field_1724.method_6128()
                || mc.field_1724.method_5799() || mc.field_1724.method_5771() || mc.field_1724.method_5765()
                || mc.field_1724.method_31549().field_7479)
            return;
        var velocity = mc.field_1724.method_18798();
        switch (mode.get()) {
            case STRAFE -> {
                if (autoJump.get() && mc.field_1724.method_24828()) mc.field_1724.method_6043();
                var horizontal = MoveUtil.strafe(Math.max(speed.get(), MoveUtil.horizontalSpeed()));
                mc.field_1724.method_18800(horizontal.field_1352, mc.field_1724.method_18798().field_1351, horizontal.field_1350);
            }
            case VANILLA -> {
                if (mc.field_1724.method_24828())
                    mc.field_1724.method_18800(velocity.field_1352 * multiplier.get(), velocity.field_1351, velocity.field_1350 * multiplier.get());
            }
        }
    }
}
