package net.minecraft.server.dialog.body;

/**
 * Stand-in for the game's DialogBody, written from this project's calls alone: a part of a dialog's body.
 */
public interface DialogBody {
}
