package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's AbstractCommandBlockEditScreen, written from this project's calls alone (see stubs/README.md).
 * Editing a command block's command.
 */
public abstract class AbstractCommandBlockEditScreen extends Screen {
    protected AbstractCommandBlockEditScreen() {
        super(Component.empty());
    }
}
