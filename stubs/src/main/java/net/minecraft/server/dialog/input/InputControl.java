package net.minecraft.server.dialog.input;

/**
 * Stand-in for the game's InputControl, written from this project's calls alone: the kind of an input (text box, checkbox).
 */
public interface InputControl {
}
