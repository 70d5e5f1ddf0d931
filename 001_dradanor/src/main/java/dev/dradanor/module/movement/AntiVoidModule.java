package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_2338;
import net.minecraft.class_2828;

/**
 * Pushes the player back up when they fall near the bottom of the world with nothing solid
 * anywhere beneath them.
 */
public class AntiVoidModule extends dev.dradanor.module.Module {

    public enum Mode {
        JUMP, FLAG
    }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>(
            "Mode", "How to get out of the void", Mode.JUMP));
    private final NumberSetting height = add(new NumberSetting(
            "Height", "Trigger this many blocks above the bottom of the world", 5.0, 0.0, 64.0, 1.0));

    public AntiVoidModule() {
        super("Anti Void", "Stops you from falling into the void", Category.RAGE);
    }

    @Override
    public String getInfo() {
        return mode.getDisplayName();
    }

    @Override
    public void onTick() {
        // Only acts while airborne, moving downward and not flying; zero vertical speed also
        // skips.
        if (mc.field_1724.method_24828() || mc.field_1724.method_18798().field_1351 >= 0 || mc.field_1724.method_31549().field_7479) return;
        // Only act this close to the bottom of the world.
        if (mc.field_1724.method_23318() > mc.field_1687.method_31607() + height.get()) return;
        if (!isOverVoid()) return;

        switch (mode.get()) {
            case JUMP -> mc.field_1724.method_18800(mc.field_1724.method_18798().field_1352, 0.42, mc.field_1724.method_18798().field_1350);
            case FLAG -> mc.method_1562().method_52787(new class_2828
                    .class_2829(mc.field_1724.method_23317(), mc.field_1724.method_23318() + 50, mc.field_1724.method_23321(), false, false));
        }
    }

    /**
     * Scans the player's column down to the bottom, one block at a time. Any block with a
     * non-empty collision shape means ground. Only a column that is empty all the way down returns
     * true.
     */
    private boolean isOverVoid() {
        class_2338.class_2339 pos = mc.field_1724.method_24515().method_25503();
        while (pos.method_10264() >= mc.field_1687.method_31607()) {
            if (!mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110()) return false;
            pos.method_10100(0, -1, 0);
        }
        return true;
    }
}
