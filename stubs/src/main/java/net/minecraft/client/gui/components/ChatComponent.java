package net.minecraft.client.gui.components;

/**
 * Stand-in for the game's ChatComponent, written from this project's calls alone (see stubs/README.md).
 */
public class ChatComponent {
}
