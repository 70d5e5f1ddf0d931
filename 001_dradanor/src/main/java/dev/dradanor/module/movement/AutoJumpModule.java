package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_243;

public class AutoJumpModule extends dev.dradanor.module.Module {

    public enum Mode { JUMP, LOW_HOP }

    /** When a jump is allowed. */
    public enum When { ALWAYS, WALKING, SPRINTING }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>(
            "Mode", "A normal jump, or a small hop of your chosen height", Mode.JUMP));
    private final EnumSetting<When> when = add(new EnumSetting<>(
            "Jump If", "Always, only while moving, or only while sprinting", When.ALWAYS));
    private final NumberSetting height = add(new NumberSetting(
            "Hop Height", "Upward speed of a Low Hop", 0.25, 0.0, 2.0, 0.05));

    public AutoJumpModule() {
        super("Auto Jump", "Jumps for you", Category.BASIC);
    }

    @Override
    public void onTick() {
        // Only jumps from the ground, and never while sneaking.
        if (mc.field_1724 == null || !mc.field_1724.method_24828() || mc.field_1724.method_5715()) return;

        // Any non-zero forward or sideways input counts as moving.
        boolean moving = mc.field_1724.field_6250 != 0 || mc.field_1724.field_6212 != 0;
        boolean go = switch (when.get()) {
            case ALWAYS -> true;
            case WALKING -> moving;
            case SPRINTING -> moving && mc.field_1724.method_5624();
        };
        if (!go) return;

        if (mode.is(Mode.JUMP)) {
            mc.field_1724.method_6043();
        } else {
            // Low Hop sets the upward speed directly and keeps the horizontal speed; a Hop Height
            // of 0 gives no hop.
            class_243 v = mc.field_1724.method_18798();
            mc.field_1724.method_18800(v.field_1352, height.get(), v.field_1350);
        }
    }
}
