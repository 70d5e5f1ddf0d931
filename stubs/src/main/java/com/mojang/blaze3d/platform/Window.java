package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's Window, written from this project's calls alone (see stubs/README.md).
 * No window is opened: a handle number, a size in pixels (854x480) and a GUI scale (2).
 */
public class Window {
    private final long handle;
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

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

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }

    // --- size in screen coordinates (LaptopWorld); the same as pixels here ---
    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    // --- minimised (FramerateLimitTracker) ---
    private boolean minimized;

    public boolean isMinimized() {
        return minimized;
    }

}
