package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's ChatScreen, written from this project's calls alone (see stubs/README.md).
 * The chat line being typed.
 */
public class ChatScreen extends Screen {
    /** The text the chat line starts with. */
    protected final String initial;

    public ChatScreen(String initial, boolean draft) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }
}
