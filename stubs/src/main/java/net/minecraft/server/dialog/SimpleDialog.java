package net.minecraft.server.dialog;

import java.util.List;

/**
 * Stand-in for the game's SimpleDialog, written from this project's calls alone: a dialog whose buttons are its main actions.
 */
public interface SimpleDialog extends Dialog {
    List<ActionButton> mainActions();
}
