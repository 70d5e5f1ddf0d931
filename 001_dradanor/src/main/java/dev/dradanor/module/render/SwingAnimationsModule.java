/*
 * Exposes two cosmetic settings for other code to read: a swing duration in ticks (1 to 30,
 * default 10) and a No Equip toggle.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

public class SwingAnimationsModule extends Module {
    private final NumberSetting duration = add(new NumberSetting("Duration", "Ticks per swing (vanilla is 6)", 10, 1, 30, 1));
    private final BoolSetting noEquip = add(new BoolSetting("No Equip", "Hold items steady after switching or attacking", true));

    public SwingAnimationsModule() {
        super("Swing Animations", "Custom arm swing animations", Category.COSMETIC);
    }

    /**
     * Returns the setting whether or not the module is enabled, so callers must check the enabled
     * state themselves.
     */
    public int getDuration() {
        return duration.getInt();
    }

    /**
     * True only while the module is enabled and the toggle is on.
     */
    public boolean noEquip() {
        return isEnabled() && noEquip.get();
    }
}
