package net.minecraft.client.gui.components;

/**
 * Stand-in for the game's EditBox, written from this project's calls alone (see stubs/README.md).
 * A one-line text field: holds its text.
 */
public class EditBox {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
