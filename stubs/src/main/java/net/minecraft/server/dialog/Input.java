package net.minecraft.server.dialog;

import net.minecraft.server.dialog.input.InputControl;

/**
 * Stand-in for the game's Input, written from this project's calls alone: an input of a dialog: the key its value is sent under, and its control.
 */
public record Input(String key, InputControl control) {
}
