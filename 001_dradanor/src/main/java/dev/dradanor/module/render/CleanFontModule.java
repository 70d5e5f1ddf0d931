package dev.dradanor.module.render;

import dev.dradanor.gui.UiScale;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.class_11719;
import net.minecraft.class_2960;

/**
 * Replaces Minecraft's pixel-art default font with the client's smooth font,
 * picked per GUI density.
 */
public class CleanFontModule extends Module {

    /** Body/UI font. */
    public static final class_11719 CLEAN = font("clean");

    /**
     * Display font for titles. Always mapped to its density variant,
     * whether or not the module is enabled.
     */
    public static final class_11719 TITLE = font("title");

    // Per-density font caches, indexed by density 0-12. Slot 0 reuses
    // slot 1 so a zero density still gets a font.
    private static final class_11719[] CLEAN_BY_DENSITY = byDensity("clean");
    private static final class_11719[] TITLE_BY_DENSITY = byDensity("title");

    public CleanFontModule() {
        super("Clean Font",
            "Smooth font for all text instead of Minecraft's pixel font",
            Category.COSMETIC);
        // Enabled by default.
        setEnabled(true);
    }

    /**
     * Returns the density-matched replacement for {@code source}, or
     * {@code source} unchanged. The vanilla default font is only swapped
     * while the module is enabled and the GUI density is at least 2.
     */
    public class_11719 replace(class_11719 source) {
        // Capped at 12 to stay inside the 13-entry caches.
        int density = Math.min(12, UiScale.density());
        if (CLEAN.equals(source)) return CLEAN_BY_DENSITY[density];
        // The title font is swapped independent of the body-font gate below.
        if (TITLE.equals(source)) return TITLE_BY_DENSITY[density];
        // At densities below 2 the vanilla default font is kept.
        if (density < 2) return source;
        if (!isEnabled() || !class_11719.field_61972.equals(source)) return source;
        // Outside a world every default-font text is swapped. Inside one, only text flagged as
        // client text is swapped.
        if (mc.field_1687 == null || UiScale.isClientText()) return CLEAN_BY_DENSITY[density];
        // Other text while in a world keeps the vanilla font.
        return source;
    }

    private static class_11719 font(String name) {
        return new class_11719.class_11721(class_2960.method_60655("dradanor", name));
    }

    private static class_11719[] byDensity(String name) {
        class_11719[] styles = new class_11719[13];
        for (int d = 1; d <= 12; d++) styles[d] = font(name + "_" + d);
        styles[0] = styles[1];
        return styles;
    }
}
