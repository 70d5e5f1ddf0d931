package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2848;

/**
 * Stops and restarts sprinting before every attack while moving, so each
 * hit deals sprint knockback.
 */
public class MoreKnockbackModule extends Module {

    public MoreKnockbackModule() {
        super("More Knockback", "Every hit deals sprint knockback", Category.ATTACK);
    }

    @Override
    public void onPreAttack(class_1297 target) {
        if (!(target instanceof class_1309) || mc.field_1724.field_3913.method_3128().method_35587() == 0) return;
        if (mc.field_1724.method_5624()) {
            mc.method_1562().method_52787(new class_2848(mc.field_1724, class_2848.class_2849.field_12985));
        }
        mc.method_1562().method_52787(new class_2848(mc.field_1724, class_2848.class_2849.field_12981));
        mc.field_1724.method_5728(true);
    }
}
