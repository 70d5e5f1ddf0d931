package net.minecraft.server.dialog;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's CommonButtonData, written from this project's calls alone: a button's label.
 */
public record CommonButtonData(Component label) {
}
