package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's GenericMessageScreen, written from this project's calls alone (see stubs/README.md).
 * A screen that shows one message.
 */
public class GenericMessageScreen extends Screen {
    public GenericMessageScreen(Component message) {
        super(message);
    }
}
