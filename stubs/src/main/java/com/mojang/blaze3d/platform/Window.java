package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's Window, written from this project's calls alone (see stubs/README.md).
 * No window is opened: it only holds a size (854x480 pixels, gui scale 2).
 */
public class Window {
    // --- size (host) ---
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
