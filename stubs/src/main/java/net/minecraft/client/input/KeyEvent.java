package net.minecraft.client.input;

/**
 * Stand-in for the game's KeyEvent, written from this project's calls alone (see stubs/README.md).
 * Modifier bits: 1 shift, 2 control.
 */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }
}
