package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's ChatComponent, written from this project's calls alone (see stubs/README.md).
 * The chat keeps its lines, newest first; the shown lines are rebuilt from them on refresh.
 */
public class ChatComponent {
    // --- lines (host) ---
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage> trimmedMessages = new ArrayList<>();
    private int addedTime;

    public void addMessage(Component message) {
        GuiMessage line = new GuiMessage(addedTime++, message);
        allMessages.addFirst(line);
        trimmedMessages.addFirst(line);
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    private void refreshTrimmedMessages() {
        trimmedMessages.clear();
        trimmedMessages.addAll(allMessages);
    }

    /** The shown lines, oldest first. */
    public List<String> lines() {
        return trimmedMessages.reversed().stream().map(m -> m.content().getString()).toList();
    }
}
