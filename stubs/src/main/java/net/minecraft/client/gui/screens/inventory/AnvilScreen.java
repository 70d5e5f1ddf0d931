package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's AnvilScreen, written from this project's calls alone (see stubs/README.md).
 * The anvil's screen, where an item is renamed by typing.
 */
public class AnvilScreen extends AbstractContainerScreen<Object> {
    public AnvilScreen(Component title) {
        super(title);
    }
}
