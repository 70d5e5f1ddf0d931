package net.minecraft.client.gui.screens.dialog;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.dialog.Dialog;

/**
 * Stand-in for the game's DialogScreen, written from this project's calls alone (see stubs/README.md).
 * A screen that shows one server dialog.
 */
public abstract class DialogScreen<T extends Dialog> extends Screen {
    private final T dialog;

    protected DialogScreen(Component title, T dialog) {
        super(title);
        this.dialog = dialog;
    }

    /** Does what a pressed button asks (a command is sent to the server), then closes the dialog. */
    public void runAction(java.util.Optional<net.minecraft.network.chat.ClickEvent> action) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (action.isPresent() && action.get() instanceof net.minecraft.network.chat.ClickEvent.RunCommand run
                && mc.getConnection() != null) {
            String command = run.command();
            mc.getConnection().sendCommand(command.startsWith("/") ? command.substring(1) : command);
        }
        onClose();
    }
}
