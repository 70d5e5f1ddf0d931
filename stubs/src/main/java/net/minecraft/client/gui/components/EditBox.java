package net.minecraft.client.gui.components;

/**
 * Stand-in for the game's EditBox, written from this project's calls alone (see stubs/README.md).
 * A one-line text field: holds its text.
 */
public class EditBox implements net.minecraft.client.gui.components.events.GuiEventListener {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // --- shown and focused (KeyboardMixin: typing blocks module keys) ---
    private boolean visible = true;
    private boolean focused;

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    // --- made by a screen: place, size, longest text, hint and who hears of changes ---
    private int maxLength = 32;
    private net.minecraft.network.chat.Component hint;
    private java.util.function.Consumer<String> responder;

    public EditBox() {
    }

    public EditBox(net.minecraft.client.gui.Font font, int x, int y, int width, int height, net.minecraft.network.chat.Component message) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setHint(net.minecraft.network.chat.Component hint) {
        this.hint = hint;
    }

    public void setResponder(java.util.function.Consumer<String> responder) {
        this.responder = responder;
    }

}
