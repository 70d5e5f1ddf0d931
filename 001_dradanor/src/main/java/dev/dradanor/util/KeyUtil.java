/*
 * Reads a key mapping's bound key straight from the window through GLFW instead of trusting the
 * mapping's own state, and sync copies that reading back into the mapping. Mouse-type keys are
 * polled as mouse buttons, and everything else goes through isKeyDown with the same code.
 */
package dev.dradanor.util;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class KeyUtil {

    private static final class_310 mc = class_310.method_1551();

    private KeyUtil() {}

    public static boolean isPhysicallyPressed(class_304 mapping) {
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(mapping);
        // A binding whose code equals field_16237's code reports not pressed, without querying the
        // window.
        if (key.method_1444() == class_3675.field_16237.method_1444()) return false;
        long window = mc.method_22683().method_4490();

        if (key.method_1442() == class_3675.class_307.field_1672) {
            return GLFW.glfwGetMouseButton(window, key.method_1444()) == GLFW.GLFW_PRESS;
        }
        return isKeyDown(key.method_1444());
    }

    public static boolean isKeyDown(int keyCode) {
        return class_3675.method_15987(mc.method_22683(), keyCode);
    }

    /** Sets the mapping's pressed state from the physical key state. */
    public static void sync(class_304 mapping) {
        mapping.method_23481(isPhysicallyPressed(mapping));
    }
}
