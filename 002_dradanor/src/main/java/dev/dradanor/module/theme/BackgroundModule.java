package dev.dradanor.module.theme;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

/**
 * Whether the menu blurs the world behind it; on by default.
 */
public class BackgroundModule extends dev.dradanor.module.Module {
    private final BoolSetting blur = add(new BoolSetting("Blur", "Blur the world behind the menu", true));

    public BackgroundModule() {
        super("Background", "Blur behind the menu; off for the defaults", Category.BACKDROP);
        setEnabled(true);
    }

    public boolean blur() {
        return blur.get();
    }
}
