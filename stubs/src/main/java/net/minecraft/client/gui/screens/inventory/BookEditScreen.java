package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's BookEditScreen, written from this project's calls alone (see stubs/README.md).
 * Writing in a book and quill.
 */
public class BookEditScreen extends Screen {
    public BookEditScreen() {
        super(Component.empty());
    }
}
