package dev.dradanor.module.theme;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;

/**
 * The name the client goes by: on the title screen, the chat prefix, the splash and the
 * notifications. The statics fall back to the defaults while the modules are not made yet or the
 * module is off.
 */
public class BrandingModule extends Module {

    private static final String NAME = "DradaNor";
    private static final String TAGLINE = "";
    private static final String CREDIT = "";

    private final StringSetting name = add(new StringSetting("Name", "The client's name", NAME));
    private final StringSetting tagline = add(new StringSetting("Tagline", "The line under the name on the title screen", TAGLINE));
    private final StringSetting credit = add(new StringSetting("Credit", "The line in the title screen's corner", CREDIT));
    private final BoolSetting version = add(new BoolSetting("Show Version", "Show the version after the name", true));

    public BrandingModule() {
        super("Branding", "The client's name, tagline and credit", Category.THEME);
    }

    /** The module while it is on, else null. */
    private static BrandingModule on() {
        if (DradaNor.getModules() == null) return null;
        BrandingModule module = DradaNor.getModules().get(BrandingModule.class);
        return module != null && module.isEnabled() ? module : null;
    }

    public static String name() {
        BrandingModule m = on();
        return m == null || m.name.get().isBlank() ? NAME : m.name.get();
    }

    public static String tagline() {
        BrandingModule m = on();
        return m == null ? TAGLINE : m.tagline.get();
    }

    public static String credit() {
        BrandingModule m = on();
        return m == null ? CREDIT : m.credit.get();
    }

    public static boolean showVersion() {
        BrandingModule m = on();
        return m == null || m.version.get();
    }
}
