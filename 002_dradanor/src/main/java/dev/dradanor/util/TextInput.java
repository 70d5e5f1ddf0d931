/*
 * Keeps the client's text input started while an open screen whose class is in the dev.dradanor
 * package is showing, and stops it otherwise. Repeat calls with the same screen do nothing.
 */
package dev.dradanor.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class TextInput {
    /**
     * The screen text input was last started for, or null when none is active.
     */
    private static Object owner;

    private TextInput() {
    }

    public static void sync() {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = Mc.screen();
        Object want = screen != null && screen.getClass().getName().startsWith("dev.dradanor.") ? screen : null;
        if (want == owner) return;
        // The previous owner is stopped before the switch, so at most one owner is ever active.
        if (owner != null) mc.textInputManager().stopTextInput(owner);
        owner = want;
        if (want != null) mc.textInputManager().startTextInput(want);
    }
}
