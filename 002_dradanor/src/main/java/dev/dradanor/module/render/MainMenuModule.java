package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

/**
 * The client's own main menu. While on, the title screen is replaced by the client's
 * ({@link dev.dradanor.gui.FemboyTitleScreen}) and other screens get the themed background.
 */
public class MainMenuModule extends Module {

    private final NumberSetting swirlSpeed = add(new NumberSetting("Swirl Speed", "How fast the background swirls", 1.0, 0.0, 5.0, 0.1));
    private final BoolSetting skin = add(new BoolSetting("Skin", "Show your skin beside the menu", true));

    public MainMenuModule() {
        super("Main Menu", "The client's own title screen and menu background", Category.THEME);
        setEnabled(true);
    }

    public float swirlSpeed() {
        return swirlSpeed.getFloat();
    }

    public boolean skin() {
        return skin.get();
    }
}
