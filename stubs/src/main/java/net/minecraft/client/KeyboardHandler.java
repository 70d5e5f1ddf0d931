package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/**
 * Stand-in for the game's KeyboardHandler, written from this project's calls alone (see stubs/README.md):
 * a key event goes to the open screen.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** @param action 1 press, 0 release, 2 repeat */
    public void keyPress(long window, int action, KeyEvent input) {
        Screen screen = minecraft.gui.screen();
        if (screen != null && action != 0) screen.keyPressed(input);
    }
}
