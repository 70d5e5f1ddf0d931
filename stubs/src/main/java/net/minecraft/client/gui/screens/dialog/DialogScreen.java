package net.minecraft.client.gui.screens.dialog;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.dialog.Dialog;

/**
 * Stand-in for the game's DialogScreen, written from this project's calls alone (see stubs/README.md).
 * A screen that shows one server dialog.
 */
public abstract class DialogScreen<T extends Dialog> extends Screen {
    private final T dialog;

    protected DialogScreen(Component title, T dialog) {
        super(title);
        this.dialog = dialog;
    }
}
