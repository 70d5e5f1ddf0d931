package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's ProgressScreen, written from this project's calls alone (see stubs/README.md).
 * Shown while a long task runs.
 */
public class ProgressScreen extends Screen {
    public ProgressScreen() {
        super(Component.empty());
    }
}
