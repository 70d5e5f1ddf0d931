package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.ModuleManager;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.joml.Matrix3x2f;

/**
 * Makes existing menus tilt towards your mouse like a card. Purely visual.
 */
public class ThreeDUiModule extends dev.dradanor.module.Module {

    private final NumberSetting strength = add(new NumberSetting("Strength",
            "How far menus lean", 1.0, 0.2, 3.0, 0.1));
    private final NumberSetting smoothness = add(new NumberSetting("Smoothness",
            "How gently the tilt follows the mouse", 0.85, 0.0, 0.97, 0.01));
    private final BoolSetting inventories = add(new BoolSetting("Inventories",
            "Chests and your inventory too", true));

    private static float shx, shy;
    private static long last;
    private static boolean pushed;

    public ThreeDUiModule() {
        super("3D UI", "Menus tilt towards your mouse like a card", Category.COSMETIC);
    }

    public static void begin(class_437 screen, class_332 graphics, int mouseX, int mouseY) {
        pushed = false;
        ModuleManager modules = DradaNor.getModules();
        if (modules == null) return;
        ThreeDUiModule self = modules.get(ThreeDUiModule.class);
        if (self == null || !self.isEnabled() || screen.field_22789 <= 0 || screen.field_22790 <= 0) return;
        if (!self.inventories.get() && screen instanceof class_465) return;

        float w = screen.field_22789;
        float h = screen.field_22790;
        float nx = Math.max(-1, Math.min(1, (mouseX - w / 2) / (w / 2)));
        float ny = Math.max(-1, Math.min(1, (mouseY - h / 2) / (h / 2)));
        // a touch of parallax goes a long way here
        float k = 0.035f * self.strength.getFloat();
        float wantX = -ny * nx * k;
        float wantY = nx * k * 0.6f - ny * nx * k * 0.3f;

        long now = System.nanoTime();
        float dt = last == 0 ? 1 : Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;
        float keep = (float) Math.pow(self.smoothness.getFloat(), dt * 60);
        shx = shx * keep + wantX * (1 - keep);
        shy = shy * keep + wantY * (1 - keep);

        graphics.method_51448().pushMatrix();
        // shear around the cursor, which is the one pixel that's always accurate
        graphics.method_51448().translate(mouseX, mouseY);
        graphics.method_51448().mul(new Matrix3x2f(1, shy, shx, 1, 0, 0));
        graphics.method_51448().translate(-mouseX, -mouseY);
        pushed = true;
    }

    public static void end(class_332 graphics) {
        if (!pushed) return;
        pushed = false;
        graphics.method_51448().popMatrix();
    }
}
