package net.minecraft.server.dialog;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.dialog.body.DialogBody;

/**
 * Stand-in for the game's CommonDialogData, written from this project's calls alone: what every dialog has: a title, the body parts and the inputs.
 */
public record CommonDialogData(Component title, List<DialogBody> body, List<Input> inputs) {
}
