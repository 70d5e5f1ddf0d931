package dev.dradanor.module.combat;

import dev.dradanor.mixin.InputAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_10185;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_241;

public class WTapModule extends dev.dradanor.module.Module {
    public WTapModule() {
        super("W Tap", "Briefly release forward after a charged sprint attack", Category.LEGIT);
    }

    private final EnumSetting<Tap> mode = add(new EnumSetting<>("Mode", "Let go of W, or also tap S for a harder reset", Tap.W_TAP));
    private final NumberSetting ticks = add(new NumberSetting("Ticks", "How long to let go for", 2, 1, 5, 1));
    private final NumberSetting minCharge = add(new NumberSetting("Min Charge", "Only after hits at least this charged", 0.9, 0.0, 1.0, 0.05));

    private float chargeAtHit;
    private boolean sprintingAtHit;
    private int left;

    @Override
    public void onPreAttack(class_1297 target) {
        chargeAtHit = mc.field_1724.method_7261(0.5f);
        sprintingAtHit = mc.field_1724.method_5624();
    }

    @Override
    public void onPostAttack(class_1297 target) {
        if (target instanceof class_1309 && sprintingAtHit && chargeAtHit >= minCharge.getFloat()) {
            left = ticks.getInt();
        }
    }

    @Override
    public void onInput() {
        if (left <= 0) return;
        left--;

        // Overwrite this tick's input with forward released (and back held for
        // an S tap), then rebuild the movement vector from it.
        class_10185 keys = mc.field_1724.field_3913.field_54155;
        boolean back = mode.is(Tap.S_TAP) && keys.comp_3159();
        mc.field_1724.field_3913.field_54155 = new class_10185(false, back || keys.comp_3160(),
                keys.comp_3161(), keys.comp_3162(), keys.comp_3163(), keys.comp_3164(), false);

        int forwardAxis = back || keys.comp_3160() ? -1 : 0;
        int strafeAxis = (keys.comp_3161() ? 1 : 0) - (keys.comp_3162() ? 1 : 0);
        class_241 movement = new class_241(strafeAxis, forwardAxis);
        ((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
                movement.method_35587() > 0 ? movement.method_35581() : class_241.field_1340);

        mc.field_1724.method_5728(false);
    }

    public enum Tap {
        W_TAP,
        S_TAP
    }
}
