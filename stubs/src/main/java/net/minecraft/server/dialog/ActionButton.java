package net.minecraft.server.dialog;

import java.util.Optional;
import net.minecraft.server.dialog.action.Action;

/**
 * Stand-in for the game's ActionButton, written from this project's calls alone: a dialog button and what pressing it does (none: it only closes).
 */
public record ActionButton(CommonButtonData button, Optional<Action> action) {
}
