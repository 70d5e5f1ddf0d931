package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_1294;

/**
 * Takes control of your height while levitating: rise with jump and sink with sneak instead of
 * being dragged up by the effect.
 */
public class LevitationControlModule extends dev.dradanor.module.Module {

    public LevitationControlModule() {
        super("Levitation Control", "Control your height while levitating", Category.RAGE);
    }

    private final NumberSetting upSpeed = add(new NumberSetting("Up Speed",
            "Rise speed while holding jump", 0.3, 0, 2, 0.05));
    private final NumberSetting downSpeed = add(new NumberSetting("Down Speed",
            "Sink speed while sneaking", 0.3, 0, 2, 0.05));

    /** Overrides the vertical speed after the player's travel step while levitating. */
    public void afterTravel() {
        if (!isEnabled() || !mc.field_1724.method_6059(class_1294.field_5902)) return;
        double y = 0;
        if (mc.field_1690.field_1903.method_1434()) y = upSpeed.get();
        else if (mc.field_1690.field_1832.method_1434()) y = -downSpeed.get();
        mc.field_1724.method_18800(mc.field_1724.method_18798().field_1352, y,
                mc.field_1724.method_18798().field_1350);
    }
}
