package net.minecraft.server.dialog.input;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's TextInput, written from this project's calls alone: a text box with its starting text.
 */
public record TextInput(Component label, String initial) implements InputControl {
}
