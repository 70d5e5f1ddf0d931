package com.mojang.blaze3d;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's Blaze3D, written from this project's calls alone. There is no desktop here:
 * a path asked to be opened in the system's file browser is recorded instead.
 */
public final class Blaze3D {
    private Blaze3D() {}

    /** The paths asked to be opened, in order. */
    public static final List<Path> OPENED = new ArrayList<>();

    public static void openPath(Path path) {
        OPENED.add(path);
    }
}
