/*
 * Holds the settings other code reads to hide or resize the totem pop animation; Scale is only
 * shown while Hide is off.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

public class TotemAnimationModule extends Module {
    private final BoolSetting hide = add(new BoolSetting("Hide", "Don't show the animation at all", false));
    private final NumberSetting scale = (NumberSetting) add(new NumberSetting("Scale", "Size of the floating totem", 0.6, 0.1, 2.0, 0.05))
            .visibleWhen(() -> !hide.get());

    public TotemAnimationModule() {
        super("Totem Animation", "Changes the totem pop animation", Category.COSMETIC);
    }

    public boolean hide() {
        // True only while the module is enabled and Hide is on.
        return isEnabled() && hide.get();
    }

    public float getScale() {
        // Returns 1.0 while disabled rather than the setting (default 0.6, range 0.1 to 2.0).
        return isEnabled() ? scale.getFloat() : 1.0f;
    }
}
