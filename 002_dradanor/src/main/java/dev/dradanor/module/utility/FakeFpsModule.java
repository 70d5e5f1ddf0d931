package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

/** Fake FPS: while on, the frame rate the game reports is multiplied. */
public class FakeFpsModule extends dev.dradanor.module.Module {
    private final NumberSetting multiplier = add(new NumberSetting("Multiplier", "Times the real frame rate", 2.0, 1.0, 10.0, 0.5));

    public FakeFpsModule() {
        super("Fake FPS", "Shows a higher frame rate than the real one", Category.MISC);
    }

    /** The frame rate to report for the real one. */
    public int adjust(int fps) {
        return isEnabled() ? (int) Math.round(fps * multiplier.get()) : fps;
    }
}
