package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/**
 * Stand-in for the game's KeyboardHandler, written from this project's calls alone (see stubs/README.md):
 * a key event marks the key held or released ({@link InputConstants}) and goes to the open screen, or with
 * none open to the key mappings bound to it; typed characters go to the open screen.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** @param action 1 press, 0 release, 2 repeat */
    public void keyPress(long window, int action, KeyEvent input) {
        InputConstants.setKeyDown(input.key(), action != 0);
        Screen screen = minecraft.gui.screen();
        // With no screen open the mappings bound to the key are held while it is down and count its press; letting go always lets them go.
        InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(input.key());
        if (screen == null || action == 0) KeyMapping.set(key, action != 0);
        if (screen == null && action == 1) KeyMapping.click(key);
        if (screen != null && action != 0) screen.keyPressed(input);
        if (screen != null && action == 0) screen.keyReleased(input);
    }

    /** A character typed: the open screen takes it. */
    public void charTyped(long window, net.minecraft.client.input.CharacterEvent event) {
        if (minecraft.gui.screen() != null) minecraft.gui.screen().charTyped(event);
    }

    // --- the system clipboard (kept here: there is no desktop) ---
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
