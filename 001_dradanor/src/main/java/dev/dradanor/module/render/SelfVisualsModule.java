package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

import java.awt.Color;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1309;

/**
 * Cosmetic looks for your own body in third person: see-through, a tint (a flat colour or the rainbow)
 * and a glowing outline in a colour of your own. Client-side, it only changes how your own model is drawn.
 */
public class SelfVisualsModule extends dev.dradanor.module.Module {
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How solid you are (below 1 you're see-through)", 1.0, 0.1, 1.0, 0.05));
    private final BoolSetting tint = add(new BoolSetting("Tint", "Colour your model", false));
    private final ColorSetting tintColor = add(new ColorSetting("Tint Color", "The tint", 0xFFFF8AD8));
    private final BoolSetting rainbow = add(new BoolSetting("Rainbow", "The tint cycles through the rainbow", false));
    private final BoolSetting glow = add(new BoolSetting("Glow Outline", "A glowing outline round you", false));
    private final ColorSetting glowColor = add(new ColorSetting("Glow Color", "The outline's colour", 0xFFFF5FD2));

    public SelfVisualsModule() {
        super("Self Visuals", "See-through, tinted or glowing self in third person", Category.COSMETIC);
    }

    /** True for your own player's render state while the module is on. */
    private boolean mine(class_10042 state) {
        // Matched by entity id, so only the local player's render state counts.
        return isEnabled() && mc.field_1724 != null && state instanceof class_10055 player
            && player.field_53528 == mc.field_1724.method_5628();
    }

    /** Whether your body should be drawn translucent this frame. */
    public boolean ghost(class_10042 state) {
        // The check is below 0.999, not 1.0, so a slider value that sits just under 1 still counts
        // as solid.
        return mine(state) && opacity.get() < 0.999;
    }

    /** The colour your body is drawn with this frame, alpha scaled by Opacity. */
    public int tint(class_10042 state, int original) {
        if (!mine(state)) return original;
        int color = original;
        if (tint.get()) {
            int c = rainbow.get()
                ? Color.HSBtoRGB(System.currentTimeMillis() % 4000 / 4000f, 0.55f, 1f)
                : tintColor.get();
            // The tint is forced fully opaque, so the multiply leaves the alpha as it was, and
            // Opacity alone sets it.
            color = multiply(color, 0xFF000000 | c);
        }
        // At opacity 0.5, alpha 255 becomes 127, rounded down by the cast.
        int alpha = (int) (((color >>> 24) & 0xFF) * opacity.get());
        return (color & 0xFFFFFF) | (alpha << 24);
    }

    /** Recolours your own glowing outline. */
    public void outline(class_1309 entity, class_10042 state) {
        if (!isEnabled() || entity != mc.field_1724 || !glow.get()) return;
        int c = rainbow.get()
            ? Color.HSBtoRGB(System.currentTimeMillis() % 4000 / 4000f, 0.7f, 1f)
            : glowColor.get();
        // The outline colour is stored without its alpha byte.
        state.field_61821 = c & 0xFFFFFF;
    }

    private static int multiply(int a, int b) {
        // Each channel is multiplied and scaled back to 0-255. 200 × 128 / 255 gives 100.
        int r = ((a >> 16) & 0xFF) * ((b >> 16) & 0xFF) / 255;
        int g = ((a >> 8) & 0xFF) * ((b >> 8) & 0xFF) / 255;
        int bl = (a & 0xFF) * (b & 0xFF) / 255;
        int al = ((a >>> 24) & 0xFF) * ((b >>> 24) & 0xFF) / 255;
        return (al << 24) | (r << 16) | (g << 8) | bl;
    }
}
