package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

public class AntiWebModule extends dev.dradanor.module.Module {

    private final BoolSetting cobweb = add(new BoolSetting("Cobweb", "No cobweb slowdown", true));
    private final BoolSetting berryBush = add(new BoolSetting("Berry Bush", "No sweet berry bush slowdown", true));
    private final BoolSetting powderSnow = add(new BoolSetting("Powder Snow", "No powder snow slowdown", true));

    public AntiWebModule() {
        super("Anti Web", "Walk through cobwebs at full speed", Category.RAGE);
    }

    /** True when the slowdown from {@code state} should be ignored. */
    public boolean ignores(class_2680 state) {
        if (!isEnabled()) return false;
        if (state.method_27852(class_2246.field_10343)) return cobweb.get();
        if (state.method_27852(class_2246.field_16999)) return berryBush.get();
        if (state.method_27852(class_2246.field_27879)) return powderSnow.get();
        return false;
    }
}
