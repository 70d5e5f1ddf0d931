package net.minecraft.client;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's GuiMessage (a chat line), written from this project's calls alone (see stubs/README.md).
 */
public record GuiMessage(int addedTime, Component content) {
}
