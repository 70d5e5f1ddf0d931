package dev.dradanor.module.movement;

import dev.dradanor.mixin.CreativeInventoryScreenAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1761;
import net.minecraft.class_304;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_471;
import net.minecraft.class_473;
import net.minecraft.class_481;
import net.minecraft.class_7743;

import org.lwjgl.glfw.GLFW;

/**
 * Lets you run, jump and look around while a GUI is open, by syncing the movement keys with
 * the keyboard while the screen is up.
 */
public class GuiMoveModule extends dev.dradanor.module.Module {

    /** Also sync the sneak key. */
    private final BoolSetting sneak = add(new BoolSetting("Sneak",
            "Also allow sneaking", false));

    /** Turn your head with the arrow keys. */
    private final BoolSetting arrowLook = add(new BoolSetting("Arrow Look",
            "Turn your head with the arrow keys", true));

    /** Degrees per tick for arrow-key looking. */
    private final NumberSetting lookSpeed = (NumberSetting) add(new NumberSetting("Look Speed",
            "Degrees per tick for arrow look", 6.0, 1.0, 20.0, 0.5))
            .visibleWhen(arrowLook::get);

    /** Whether we synced keys last tick, so we know to let go when disabled. */
    private boolean wasActive;

    public GuiMoveModule() {
        super("Gui Move", "Move while menus are open", Category.BASIC);
    }

    @Override
    protected void onDisable() {
        // Let go of every key we may have held.
        if (wasActive && !nullCheck()) {
            release();
        }
        wasActive = false;
    }

    @Override
    public void onTick() {
        class_437 screen = Mc.screen();
        if (screen == null || !allows(screen)) {
            wasActive = false;
            return;
        }

        wasActive = true;

        for (class_304 key : movementKeys()) {
            KeyUtil.sync(key);
        }

        if (sneak.get()) {
            KeyUtil.sync(mc.field_1690.field_1832);
        }

        if (arrowLook.get()) {
            long window = mc.method_22683().method_4490();
            float speed = lookSpeed.getFloat();

            if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT) == GLFW.GLFW_PRESS) {
                mc.field_1724.method_36456(mc.field_1724.method_36454() - speed);
            }
            if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT) == GLFW.GLFW_PRESS) {
                mc.field_1724.method_36456(mc.field_1724.method_36454() + speed);
            }
            if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_UP) == GLFW.GLFW_PRESS) {
                mc.field_1724.method_36457(class_3532.method_15363(mc.field_1724.method_36455() - speed,
                        -90.0f, 90.0f));
            }
            if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_DOWN) == GLFW.GLFW_PRESS) {
                mc.field_1724.method_36457(class_3532.method_15363(mc.field_1724.method_36455() + speed,
                        -90.0f, 90.0f));
            }
        }
    }

    /** Releases every movement key and the sneak key. */
    private void release() {
        for (class_304 key : movementKeys()) {
            key.method_23481(false);
        }
        mc.field_1690.field_1832.method_23481(false);
    }

    private class_304[] movementKeys() {
        return new class_304[] {
                mc.field_1690.field_1894, mc.field_1690.field_1881, mc.field_1690.field_1913,
                mc.field_1690.field_1849, mc.field_1690.field_1903, mc.field_1690.field_1867
        };
    }

    /** Which screens we sync movement for. Screens that read the keyboard are left alone. */
    private static boolean allows(class_437 screen) {
        if (screen instanceof class_408
                || screen instanceof class_7743
                || screen instanceof class_471
                || screen instanceof class_473) {
            return false;
        }

        // The creative search tab has a text field, so it reads the keyboard.
        if (screen instanceof class_481
                && CreativeInventoryScreenAccessor.dradanor$getSelectedTab().method_47312()
                        == class_1761.class_7916.field_41055) {
            return false;
        }

        return true;
    }
}
