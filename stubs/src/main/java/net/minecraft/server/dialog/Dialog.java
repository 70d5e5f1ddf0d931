package net.minecraft.server.dialog;

/**
 * Stand-in for the game's Dialog, written from this project's calls alone (see stubs/README.md).
 */
public interface Dialog {
    /** The title, body and inputs every dialog has. */
    CommonDialogData common();
}
