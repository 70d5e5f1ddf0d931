package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's Window, written from this project's calls alone (see stubs/README.md).
 * No real window: a handle number only.
 */
public class Window {
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    public long handle() {
        return handle;
    }
}
