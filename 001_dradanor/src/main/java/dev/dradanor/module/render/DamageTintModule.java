package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.ColorUtil;

import net.minecraft.class_332;

/**
 * Flashes a colour across the screen when you are hurt, fading out as the hurt-time
 * counter runs down.
 */
public class DamageTintModule extends dev.dradanor.module.Module {

    private final ColorSetting color = add(new ColorSetting("Color", "Tint colour, alpha is the peak strength", 0x70FF2040));

    public DamageTintModule() {
        super("Damage Tint", "Tints your screen when you get hurt", Category.COSMETIC);
    }

    @Override public void onRender2D(class_332 context, float tickDelta) {
        // Hurt time counts down after a hit; dividing by its maximum gives the
        // fraction of the flash still remaining.
        int maxHurt = mc.field_1724.field_6254;
        // Checking maxHurt first keeps the division below from dividing by zero.
        if (mc.field_1724.field_6235 <= 0 || maxHurt <= 0) {
            return;
        }

        // Subtracting tickDelta smooths the fade between ticks. At 5 of 10 with delta 0.5,
        // strength is 0.45.
        float strength = Math.max(0f, (mc.field_1724.field_6235 - tickDelta) / maxHurt);
        // At the default alpha of 0x70 (112) and strength 0.45, this gives 50.
        int alpha = (int) (color.getAlpha() * strength);
        if (alpha <= 0) {
            return;
        }

        context.method_25294(0, 0, context.method_51421(), context.method_51443(),
                ColorUtil.withAlpha(color.get(), alpha));
    }
}
