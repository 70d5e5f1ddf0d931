package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/**
 * Stand-in for the game's Hud, written from this project's calls alone (see stubs/README.md).
 */
public class Hud {
    // --- chat (host) ---
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }
}
