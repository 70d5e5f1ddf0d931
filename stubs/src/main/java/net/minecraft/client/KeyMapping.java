package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Stand-in for the game's KeyMapping, written from this project's calls alone (see stubs/README.md).
 */
public class KeyMapping {
    private final String name;
    private InputConstants.Key key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int code) {
        this.name = name;
        this.key = type.getOrCreate(code);
    }

    public String getName() {
        return name;
    }

    /** The key this mapping is bound to (read through Fabric's KeyBindingHelper). */
    public InputConstants.Key boundKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    // Presses not yet handled.
    private int clickCount;

    /** One press of the key (the game counts them so that none is lost between ticks). */
    public void click() {
        clickCount++;
    }

    /** Takes one waiting press; false when there is none. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
