package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

/**
 * Cosmetic tweaks to the look of end crystals.
 *
 * <p>Render hooks read a uniform scale, an animation speed and an outline colour
 * from this module.</p>
 */
public class CrystalChamsModule extends dev.dradanor.module.Module {

    private final NumberSetting scale = add(new NumberSetting("Scale", "Crystal size", 1.0, 0.1, 3.0, 0.05));
    private final NumberSetting speed = add(new NumberSetting("Speed", "Spin and bounce speed", 1.0, 0.0, 5.0, 0.05));
    private final BoolSetting outline = add(new BoolSetting("Outline", "Draw a glowing outline", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Outline colour", 0xFFFF77C8)).visibleWhen(outline::get);

    public CrystalChamsModule() {
        super("Crystal Chams", "Changes how end crystals look", Category.COSMETIC);
    }

    /** The scale applied to end crystals, 1 when the module is off. */
    public float getScale() {
        // Returning the neutral value when disabled lets render hooks call this unconditionally.
        return isEnabled() ? scale.getFloat() : 1f;
    }

    /** Scales the crystal's animation age, which drives both its spin and its bob. */
    public float modifyAge(float age) {
        // Speed 0 freezes the animation, and 2 runs it twice as fast.
        return isEnabled() ? age * speed.getFloat() : age;
    }

    /** The outline colour to render with, or {@code original} when the outline is off. */
    public int modifyOutline(int original) {
        // The OR forces full alpha whatever the setting holds. For example, 0x40FF77C8 becomes
        // 0xFFFF77C8.
        return isEnabled() && outline.get() ? color.get() | 0xFF000000 : original;
    }
}
