package net.minecraft.client.gui.components.events;

/**
 * Stand-in for the game's GuiEventListener, written from this project's calls alone (see stubs/README.md).
 * Something on a screen that takes input and can hold the focus.
 */
public interface GuiEventListener {
    default boolean isFocused() {
        return false;
    }

    default void setFocused(boolean focused) {
    }
}
