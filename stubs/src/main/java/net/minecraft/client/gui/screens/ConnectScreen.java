package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's ConnectScreen, written from this project's calls alone (see stubs/README.md).
 * Shown while connecting to a server.
 */
public class ConnectScreen extends Screen {
    public ConnectScreen() {
        super(Component.literal("Connecting"));
    }
}
