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

    // --- Alt (bit 4), and Control as text fields read it (TextEditor) ---
    public boolean hasAltDown() {
        return (modifiers & 4) != 0;
    }

    public boolean hasControlDownWithQuirk() {
        return hasControlDown();
    }
}
