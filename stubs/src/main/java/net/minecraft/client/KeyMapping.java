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

    // Every mapping made, so that a key press reaches the mappings bound to it.
    private static final java.util.List<KeyMapping> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();

    {
        ALL.add(this);
    }

    /** One press of a key, counted on every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.click();
    }

    /** A key held or let go, on every mapping bound to it. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.setDown(down);
    }

    /** The bound key's name, as the options file keeps it ("key.keyboard.f"). */
    public String saveString() {
        return key.getName();
    }
}
