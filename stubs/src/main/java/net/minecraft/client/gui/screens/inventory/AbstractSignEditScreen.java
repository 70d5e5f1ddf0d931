package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's AbstractSignEditScreen, written from this project's calls alone (see stubs/README.md).
 * Editing the lines of a sign.
 */
public abstract class AbstractSignEditScreen extends Screen {
    protected AbstractSignEditScreen(Component title) {
        super(title);
    }
}
