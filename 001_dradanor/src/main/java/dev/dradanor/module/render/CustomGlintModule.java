package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_9848;

/**
 * Recolours Minecraft's enchantment glint on items and worn armour, and
 * changes its speed and pattern size. The vanilla textures are restored when
 * the module is switched off.
 */
public class CustomGlintModule extends Module {
    public enum ColorMode { CUSTOM, ACCENT }

    private final EnumSetting<ColorMode> colorMode = add(new EnumSetting<>(
        "Color", "Your own colour or the theme accent", ColorMode.CUSTOM));
    private final ColorSetting itemColor = add(new ColorSetting(
        "Item Color", "Glint colour on items", 0xFF6EA8FE));
    private final BoolSetting separateArmor = add(new BoolSetting(
        "Separate Armor", "A different colour for worn armour", false));
    private final ColorSetting armorColor = add(new ColorSetting(
        "Armor Color", "Glint colour on worn armour", 0xFFC792EA));
    private final NumberSetting intensity = add(new NumberSetting(
        "Intensity", "How bright the glint is", 1.0, 0.05, 1.0, 0.05));
    private final NumberSetting speed = add(new NumberSetting(
        "Speed", "How fast the glint moves", 1.0, 0.1, 4.0, 0.1));
    private final NumberSetting patternSize = add(new NumberSetting(
        "Pattern Size", "Bigger or smaller glint streaks", 1.0, 0.25, 4.0, 0.25));

    // Vanilla's glint textures, replaced by tinted copies while enabled.
    private final GlintTexture items = new GlintTexture(
        class_2960.method_60656("textures/misc/enchanted_glint_item.png"));
    private final GlintTexture armor = new GlintTexture(
        class_2960.method_60656("textures/misc/enchanted_glint_armor.png"));

    /** The glint accumulates rather than tracking the clock, so bumping Speed
     *  never snaps the animation. */
    private double glintClock = Double.NaN;
    private long glintClockReal;

    public CustomGlintModule() {
        super("Custom Glint", "Recolour the enchantment glint, its speed and pattern size", Category.COSMETIC);
    }

    /** The module if it is enabled, otherwise null. */
    public static CustomGlintModule active() {
        if (DradaNor.getModules() == null) return null;
        CustomGlintModule module = DradaNor.getModules().get(CustomGlintModule.class);
        return module != null && module.isEnabled() ? module : null;
    }

    @Override
    protected void onEnable() {
        // NaN restarts the glint clock from real time on the next call.
        glintClock = Double.NaN;
    }

    @Override
    protected void onDisable() {
        // Disabling may happen off the render thread; restore on it.
        if (mc.method_18854()) restore();
        else mc.execute(this::restore);
    }

    @Override
    public void onTick() {
        // Tinting only runs while a world is loaded.
        if (mc.field_1687 == null) return;
        // Alpha is stripped here because each pixel keeps the alpha of the shipped texture.
        int itemRgb = (colorMode.get() == ColorMode.ACCENT ? Theme.accent() : itemColor.get()) & 0xFFFFFF;
        // The armour colour only applies in CUSTOM mode. In ACCENT mode, items and armour share
        // the accent.
        int armorRgb = colorMode.get() == ColorMode.CUSTOM && separateArmor.get()
            ? armorColor.get() & 0xFFFFFF : itemRgb;
        float strength = intensity.get().floatValue();
        items.tint(itemRgb, strength);
        armor.tint(armorRgb, strength);
    }

    /**
     * The glint animation clock, advanced at the rate set by Speed.
     */
    public long glintMillis(long realMillis) {
        if (Double.isNaN(glintClock)) {
            glintClock = realMillis;
        } else {
            // Adds elapsed real time scaled by Speed, ignoring backward steps. At Speed 2, 50 real
            // ms advance the clock by 100.
            glintClock += Math.max(0L, realMillis - glintClockReal) * speed.get();
        }
        glintClockReal = realMillis;
        return (long) glintClock;
    }

    /** Pattern Size for the UV scale the glint shaders use. */
    public float uvScaleMultiplier() {
        // Pattern Size 2 halves the UV scale.
        return 1F / patternSize.get().floatValue();
    }

    private void restore() {
        items.restore();
        armor.restore();
    }

    /** The glint texture, swappable and lazily read from the shipped asset. */
    private static final class GlintTexture {
        private final class_2960 id;
        private int width, height;
        private int[] original;
        private int[] pattern;
        /** What we registered, to notice the texture having been replaced. */
        private Tinted ours;
        /**
         * -1 can never match a real key, because keys are non-negative.
         */
        private long writtenKey = -1L;
        private boolean unusable;

        GlintTexture(class_2960 id) {
            this.id = id;
        }

        void tint(int rgb, float intensity) {
            if (unusable) return;
            class_1044 current = current();
            if (current == null) return;
            // This is an identity check against the instance registered last.
            if (current != ours) {
                // Not ours (first use, or replaced from outside): re-read the
                // shipped pixels before tinting.
                ours = null;
                writtenKey = -1L;
                if (!readShipped()) {
                    unusable = true;
                    return;
                }
            }
            // Packs the 24-bit colour above the intensity byte. Full intensity sets the low byte
            // to 255, and unchanged settings skip rebuilding the image.
            long key = ((long) (rgb & 0xFFFFFF) << 8) | Math.round(intensity * 255F);
            if (key == writtenKey) return;

            class_1011 image = new class_1011(width, height, false);
            // Channels are pre-scaled by intensity to 0..1, so a pattern brightness of 255 gives
            // the full tint channel.
            float r = class_9848.method_61327(rgb) * intensity / 255F;
            float g = class_9848.method_61329(rgb) * intensity / 255F;
            float b = class_9848.method_61331(rgb) * intensity / 255F;
            for (int i = 0, y = 0; y < height; y++) {
                for (int x = 0; x < width; x++, i++) {
                    // Shipped alpha, with the pattern's brightness times the tint.
                    int l = pattern[i];
                    image.method_61941(x, y,
                        class_9848.method_61324(
                            class_9848.method_61320(original[i]),
                            Math.round(l * r),
                            Math.round(l * g),
                            Math.round(l * b)));
                }
            }
            try {
                Tinted next = new Tinted("dradanor custom glint", image, current);
                // Registers the copy under the vanilla id, replacing the vanilla texture.
                mc.method_1531().method_4616(id, next);
                ours = next;
                writtenKey = key;
            } catch (RuntimeException alreadyClosed) {
                // If registering fails, back off instead of failing every tick.
                image.close();
                unusable = true;
            }
        }

        void restore() {
            // Only release our own.
            if (ours != null && current() == ours) mc.method_1531().method_4615(id);
            ours = null;
            writtenKey = -1L;
            // Clearing unusable lets the next enable try again, and the shipped pixels are read
            // again.
            unusable = false;
            pattern = null;
            original = null;
        }

        private class_1044 current() {
            try {
                return mc.method_1531().method_4619(id);
            } catch (IllegalStateException notLoaded) {
                return null;
            }
        }

        private boolean readShipped() {
            Optional<class_3298> resource = mc.method_1478().method_14486(id);
            if (resource.isEmpty()) return false;
            try (InputStream in = resource.get().method_14482();
                 class_1011 image = class_1011.method_4309(in)) {
                int w = image.method_4307(), h = image.method_4323();
                int[] pixels = new int[w * h];
                int[] luma = new int[w * h];
                for (int i = 0, y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++, i++) {
                        int argb = image.method_61940(x, y);
                        pixels[i] = argb;
                        // The pattern brightness is the largest of the R, G and B channels.
                        luma[i] = Math.max(class_9848.method_61327(argb),
                            Math.max(class_9848.method_61329(argb), class_9848.method_61331(argb)));
                    }
                }
                width = w;
                height = h;
                original = pixels;
                pattern = luma;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Our pixels, with the settings of the texture it replaces carried over.
     */
    private static final class Tinted extends class_1043 {
        Tinted(String label, class_1011 image, class_1044 original) {
            super(() -> label, image);
            // Carries this setting over from the texture being replaced.
            this.field_63613 = original.method_75484();
        }
    }
}
