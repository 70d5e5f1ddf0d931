/*
 * Adjusts an already-posed player model in place from its render state. It returns early when the
 * module is off, when the state belongs to another player and Others Too is off, or when any of
 * three state flags is set. One phase, field_53450 times 0.6662, and one speed, field_53451 capped
 * at 1, drive the sines and cosines of every style, and amount scales most of the changes. Some
 * styles add to existing part angles, some overwrite them and some multiply them, so the result
 * depends on the pose the model already had.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_591;

/**
 * Walks your player model with a different personality: a swagger, a boss
 * stroll, a catwalk and more. Purely visual.
 */
public class WalkStyleModule extends dev.dradanor.module.Module {
    public enum Style { SWAGGER, BOSS, CATWALK, ROBOT, ZOMBIE, NINJA }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "How you walk", Style.SWAGGER));
    private final NumberSetting amount = add(new NumberSetting("Amount", "How strongly", 1.0, 0.2, 2.0, 0.05));
    private final BoolSetting others = add(new BoolSetting("Others Too", "Everyone walks like this (on your screen)", false));

    public WalkStyleModule() {
        super("Walk Style", "Walk with a swagger, a boss stroll, a catwalk and more", Category.COSMETIC);
    }

    @Override
    public String getInfo() {
        return style.getDisplayName();
    }

    /**
     * Adjusts the pose of a player model for the chosen walk style.
     */
    public void pose(class_591 model, class_10055 state) {
        // pose does its own enabled check, so it is safe to call while the module is off.
        if (!isEnabled() || mc.field_1724 == null) return;
        // Players are matched by entity id, comparing field_53528 against the local player's
        // method_5628.
        if (!others.get() && state.field_53528 != mc.field_1724.method_5628()) return;
        if (state.field_53413 || state.field_53411 || state.field_53412) return;

        float pos = state.field_53450;
        // Because speed is capped at 1, amount is the only way past base strength, and at speed 0
        // every speed-scaled term vanishes.
        float speed = Math.min(1, state.field_53451);
        float k = amount.getFloat();
        float phase = pos * 0.6662F;
        float sin = class_3532.method_15374(phase);
        float cos = class_3532.method_15362(phase);

        // leave the right arm to the attack swing
        class_1297 entity = mc.field_1687 == null ? null : mc.field_1687.method_8469(state.field_53528);
        // False when there is no world, or when the id does not resolve to a class_1309. While
        // true, field_3401's pitch is never overwritten.
        boolean attacking = entity instanceof class_1309 living && living.method_6055(0) > 0;

        switch (style.get()) {
            case SWAGGER -> {
                // a lazy sway: shoulders rolling, arms loose, weight shifting
                model.field_3391.field_3675 += sin * 0.18f * speed * k;
                // Swing amplitude is 1.1 * speed * k, so at full speed with amount 1 it swings
                // between -1.1 and 1.1.
                if (!attacking) model.field_3401.field_3654 = cos * 1.1f * speed * k;
                model.field_27433.field_3654 = -cos * 1.1f * speed * k;
                // abs(cos) makes the roll offset range from 0.12 to 0.30 times speed and amount,
                // never negative.
                model.field_3401.field_3674 += (0.12f + Math.abs(cos) * 0.18f) * speed * k;
                model.field_27433.field_3674 -= (0.12f + Math.abs(cos) * 0.18f) * speed * k;
                model.field_3398.field_3654 -= 0.12f * k;
                model.field_3398.field_3675 += sin * 0.12f * speed * k;
            }
            case BOSS -> {
                // arms folded, shorter steps
                if (!attacking) {
                    model.field_3401.field_3654 = 0.55f;
                    model.field_3401.field_3674 = 0.35f;
                    model.field_3401.field_3675 = -0.4f;
                }
                model.field_27433.field_3654 = 0.55f;
                model.field_27433.field_3674 = -0.35f;
                model.field_27433.field_3675 = 0.4f;
                // Multiplying keeps the model's existing leg swing, cut to 70%.
                model.field_3392.field_3654 *= 0.7f;
                model.field_3397.field_3654 *= 0.7f;
                model.field_3398.field_3654 -= 0.18f * k;
                model.field_3391.field_3675 += sin * 0.06f * speed * k;
            }
            case CATWALK -> {
                // one foot directly in front of the other, big hip roll
                model.field_3391.field_3675 += sin * 0.22f * speed * k;
                // Legs are set to fixed values rather than added to, discarding their earlier
                // rotation on these axes.
                model.field_3392.field_3675 = -0.25f * speed * k;
                model.field_3397.field_3675 = 0.25f * speed * k;
                model.field_3392.field_3674 = 0.08f * speed * k;
                model.field_3397.field_3674 = -0.08f * speed * k;
                if (!attacking) model.field_3401.field_3654 *= 0.5f;
                model.field_27433.field_3654 *= 0.5f;
                model.field_3401.field_3674 += 0.15f * k;
                model.field_27433.field_3674 -= 0.15f * k;
            }
            case ROBOT -> {
                // limb swing quantised to the nearest third, snapping between steps
                float step = Math.round(cos * 3f) / 3f;
                if (!attacking) model.field_3401.field_3654 = step * 0.9f * speed * k;
                model.field_27433.field_3654 = -step * 0.9f * speed * k;
                model.field_3392.field_3654 = -step * 0.8f * speed * k;
                model.field_3397.field_3654 = step * 0.8f * speed * k;
                model.field_3401.field_3674 = 0f;
                model.field_27433.field_3674 = 0f;
                // head turns snap to quarter steps too
                model.field_3398.field_3675 = Math.round(model.field_3398.field_3675 * 4f) / 4f;
                model.field_3398.field_3654 = Math.round(model.field_3398.field_3654 * 4f) / 4f;
            }
            case ZOMBIE -> {
                // arms straight out in front
                if (!attacking) model.field_3401.field_3654 = -1.45f + sin * 0.06f;
                model.field_27433.field_3654 = -1.45f - sin * 0.06f;
                model.field_3401.field_3675 = -0.1f;
                model.field_27433.field_3675 = 0.1f;
                model.field_3398.field_3654 += 0.15f;
            }
            case NINJA -> {
                // high knees, arms tucked close
                if (!attacking) {
                    // The max with 0.3 keeps the arms raised at 1.25 * 0.3 * k even while standing
                    // still.
                    model.field_3401.field_3654 = 1.25f * Math.max(0.3f, speed) * k;
                    model.field_3401.field_3674 = 0.1f;
                }
                model.field_27433.field_3654 = 1.25f * Math.max(0.3f, speed) * k;
                model.field_27433.field_3674 = -0.1f;
                model.field_3398.field_3654 -= 0.25f * speed * k;
                // Scaling by 1.2 enlarges whatever leg swing the model already had.
                model.field_3392.field_3654 *= 1.2f;
                model.field_3397.field_3654 *= 1.2f;
            }
        }
    }
}
