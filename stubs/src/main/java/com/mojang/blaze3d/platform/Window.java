package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's Window, written from this project's calls alone (see stubs/README.md).
 */
public class Window {
}
