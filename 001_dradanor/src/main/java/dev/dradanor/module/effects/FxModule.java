package dev.dradanor.module.effects;

import dev.dradanor.module.Category;
import dev.dradanor.setting.Setting;

/**
 * A {@link dev.dradanor.module.Module} for the cosmetic render effects.
 *
 * <p>Adds what those modules keep reaching for: time, the partial tick and a palette
 * gradient.
 */
public abstract class FxModule extends dev.dradanor.module.Module {

    /** Time epoch shared by every effect, so phases stay consistent between them. */
    private static final long START = System.nanoTime();

    protected FxModule(String name, String description, Category category) {
        super(name, description, category);
    }

    /**
     * Seconds since this class loaded, shared by every effect. For example, 2.5e9 elapsed
     * nanoseconds reads as 2.5.
     */
    public static double time() {
        return (System.nanoTime() - START) / 1.0E9;
    }

    protected static float tickDelta() {
        // The fraction of the current tick, used to interpolate positions between ticks.
        return mc.method_61966().method_60637(true);
    }

    // --- palette ---------------------------------------------------------------------

    protected Palette palette(int defaultStart, int defaultEnd) {
        return Palette.create(this, defaultStart, defaultEnd);
    }

    /** Registers a setting from elsewhere in this package, keeping its type. */
    <S extends Setting<?>> S addSetting(S setting) {
        return add(setting);
    }
}
