package net.minecraft.server.dialog.input;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's BooleanInput, written from this project's calls alone: a checkbox: its starting state and the text sent when it is on or off.
 */
public record BooleanInput(Component label, boolean initial, String onTrue, String onFalse) implements InputControl {
}
