package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's Window, written from this project's calls alone (see stubs/README.md).
 * No real window: a handle number, a size in pixels and a GUI scale.
 */
public class Window {
    private final long handle;
    private int width = 854;
    private int height = 480;
    private int guiScale = 2;

    public Window(long handle) {
        this.handle = handle;
    }

    public long handle() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
