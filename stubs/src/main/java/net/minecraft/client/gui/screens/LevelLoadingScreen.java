package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's LevelLoadingScreen, written from this project's calls alone (see stubs/README.md).
 * Shown while the level loads.
 */
public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() {
        super(Component.empty());
    }
}
