package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Stand-in for the game's MultiLineEditBox, written from this project's calls alone (see stubs/README.md).
 * A text field of several lines: holds its text and whether it has the focus.
 */
public class MultiLineEditBox implements GuiEventListener {
    private String value = "";
    private boolean focused;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
