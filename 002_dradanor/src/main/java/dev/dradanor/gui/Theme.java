package dev.dradanor.gui;

/**
 * The client's colours and surface look, in one place: the click GUI, the HUD elements, the
 * screens and the chat prefix all read them from here. Colours are ARGB.
 */
public final class Theme {

    private static final int ACCENT = 0xFFFF77C8;
    private static final int[] BLOBS = {0x99FF5FB4, 0x80C23BE0, 0x70FF9AC8, 0x55FFB38A, 0x669070FF};

    private Theme() {}

    /** The Wallpaper's palette while it is on (it recolours the menu and HUD), else null. */
    private static dev.dradanor.module.theme.WallpaperModule.Palette wallpaper() {
        return dev.dradanor.module.theme.WallpaperModule.active();
    }

    // --- text and accents ---
    public static int accent() { return wallpaper() == null ? ACCENT : 0xFF000000 | wallpaper().accent(); }
    public static int text() { return wallpaper() == null ? 0xFFFFFFFF : 0xFF000000 | wallpaper().text(); }
    public static int muted() { return wallpaper() == null ? 0xB0FFFFFF : 0xFF000000 | wallpaper().muted(); }
    public static int warning() { return 0xFFFF5A5A; }
    public static int good() { return 0xFF6BE38A; }
    public static int okay() { return 0xFFFFD25A; }
    public static int healthLow() { return 0xFFFF4A4A; }
    public static int healthFull() { return 0xFF6BE38A; }
    public static int chatPrefix() { return ACCENT; }
    public static int offDot() { return 0xFF6A5A66; }

    // --- HUD elements ---
    public static int hudText() { return text(); }
    public static int hudAccent() { return accent(); }
    public static int hudMuted() { return muted(); }
    /** Background tint of a HUD element's glass. */
    public static int list() { return 0x70201028; }
    /** How the module list colours its rows, and its fixed colour. */
    public static dev.dradanor.module.hud.HudColors listColors() { return dev.dradanor.module.hud.HudColors.PASTEL; }
    public static int listColor() { return ACCENT; }
    public static int barTrack() { return 0x40FFFFFF; }

    // --- panels and surfaces ---
    /** A panel's tint; over the wallpaper, its base colour as dark as Wallpaper's Shade says. */
    public static int panel() {
        return wallpaper() == null ? 0xA0201028 : Math.round(dev.dradanor.module.theme.WallpaperModule.shade() * 255) << 24 | wallpaper().base();
    }
    public static int content() { return 0x60301838; }
    public static int surface() { return 0x30FFFFFF; }
    public static int surfaceHover() { return 0x50FFFFFF; }
    public static int divider() { return 0x30FFFFFF; }
    public static int switchOff() { return 0xFF4A3A48; }
    /** What a screen lays over the world behind it. */
    public static int dim() { return 0x80000000; }
    /** Whether screens blur the world behind them: the Background module's Blur, or the default (on) while it is off. */
    public static boolean blur() {
        var modules = dev.dradanor.DradaNor.getModules();
        var background = modules == null ? null : modules.get(dev.dradanor.module.theme.BackgroundModule.class);
        return background == null || !background.isEnabled() || background.blur();
    }
    /** Corner radius of panels, in GUI pixels. */
    public static int roundness() { return 6; }

    // --- glass ---
    public static boolean shadow() { return true; }
    /** RGB of the sheen and the rim light (no alpha). */
    public static int highlight() { return 0xFFFFFF; }
    public static float rim() { return 1.0F; }
    public static float sheen() { return 1.0F; }

    // --- title screen ---
    public static int swirl() { return 0xFFFFFFFF; }
    /** Tint of the title screen's i-th colour blob. */
    public static int blob(int i) { return BLOBS[Math.floorMod(i, BLOBS.length)]; }
    public static int menuTitle() { return 0xFFFFFFFF; }
    public static int menuTagline() { return 0xD0FFD6EC; }
    public static int menuPrimary() { return 0xC0FF5FB4; }
    public static int menuPrimaryHover() { return 0xE0FF77C8; }
    public static int menuSecondary() { return 0x70301838; }
    public static int menuSecondaryHover() { return 0xA0502858; }
    public static int menuButtonText() { return 0xFFFFFFFF; }
    public static int menuFooter() { return 0x90FFFFFF; }
    public static int menuNameTag() { return 0x80201028; }
    public static int menuTopShade() { return 0x60000000; }
    public static int menuBottomShade() { return 0x90000000; }
}
