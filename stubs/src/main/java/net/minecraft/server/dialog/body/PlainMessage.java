package net.minecraft.server.dialog.body;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's PlainMessage, written from this project's calls alone: a text part of a dialog's body.
 */
public record PlainMessage(Component contents) implements DialogBody {
}
