/*
 * Replaces the world field of view, read through the static apply hook, with the FOV setting while
 * the module is enabled. In static mode the setting is returned as is. Otherwise the incoming FOV
 * is scaled by the setting over the vanilla FOV option, so effects that change the FOV still apply
 * on top.
 */
package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_310;

public class CustomFovModule extends Module {
    private final NumberSetting fov = add(new NumberSetting("FOV", "Field of view in degrees", 100, 10, 170, 1));
    private final BoolSetting staticFov = add(new BoolSetting(
        "Static", "Ignore sprinting, speed and bow zoom", false));

    public CustomFovModule() {
        super("Custom FOV", "Changes your field of view", Category.COSMETIC);
    }

    @Override
    public String getInfo() {
        return fov.getInt() + "°";
    }

    /** Adjusts the world FOV. */
    public static float apply(float worldFov) {
        if (DradaNor.getModules() == null) return worldFov;
        CustomFovModule module = DradaNor.getModules().get(CustomFovModule.class);
        if (!module.isEnabled()) return worldFov;
        if (module.staticFov.get()) return module.fov.getFloat();
        // Scale by our value over the vanilla slider value, so sprinting and
        // zoom effects still apply on top.
        int base = class_310.method_1551().field_1690.method_41808().method_41753();
        // A zero base would divide by zero, so the world FOV is left unchanged.
        if (base <= 0) return worldFov;
        // For example, a setting of 100, a vanilla option of 70 and an incoming 77 give 110.
        return worldFov * module.fov.getFloat() / base;
    }
}
