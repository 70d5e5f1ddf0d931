package net.minecraft.server.dialog;

import java.util.List;

/**
 * Stand-in for the game's MultiActionDialog, written from this project's calls alone: a dialog with a list of buttons.
 */
public record MultiActionDialog(CommonDialogData common, List<ActionButton> actions) implements Dialog {
}
