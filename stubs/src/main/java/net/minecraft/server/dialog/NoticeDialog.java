package net.minecraft.server.dialog;

import java.util.Optional;

/**
 * Stand-in for the game's NoticeDialog, written from this project's calls alone: a notice with at most one button.
 */
public record NoticeDialog(CommonDialogData common, Optional<ActionButton> action) implements Dialog {
}
