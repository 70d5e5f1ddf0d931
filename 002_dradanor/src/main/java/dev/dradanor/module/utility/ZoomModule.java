package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

/** Zoom: while on, the field of view is narrowed by the zoom factor. */
public class ZoomModule extends dev.dradanor.module.Module {
    private final NumberSetting factor = add(new NumberSetting("Factor", "How many times closer", 4.0, 1.0, 20.0, 0.5));

    public ZoomModule() {
        super("Zoom", "Zooms the view in", Category.PLAYER);
    }

    /** The field of view to draw with for the game's one. */
    public float modifyFov(float fov) {
        return isEnabled() ? fov / factor.getFloat() : fov;
    }
}
