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
        addMessage(message, null, null);
    }

    /** A line with its signature and tag (the mod's chat hooks see every line here); at most 100 lines are kept. */
    public void addMessage(Component message, net.minecraft.network.chat.MessageSignature signature,
                           net.minecraft.client.multiplayer.chat.GuiMessageTag tag) {
        GuiMessage line = new GuiMessage(addedTime++, message);
        addMessage(line);
        addVisibleMessage(line);
    }

    private void addMessage(GuiMessage line) {
        allMessages.addFirst(line);
        while (allMessages.size() > 100) allMessages.removeLast();
    }

    private void addVisibleMessage(GuiMessage line) {
        trimmedMessages.addFirst(line);
        while (trimmedMessages.size() > 100) trimmedMessages.removeLast();
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    private void refreshTrimmedMessages() {
        trimmedMessages.clear();
        trimmedMessages.addAll(allMessages);
    }

    /** How many lines were added in all (the host prints the ones each input line added). */
    public int added() {
        return addedTime;
    }

    /** The shown lines, oldest first. */
    public List<String> lines() {
        return trimmedMessages.reversed().stream().map(m -> m.content().getString()).toList();
    }

    // --- the lines sent, for the up arrow (SpamModule, ChatMacroModule) ---
    private final List<String> recentChat = new ArrayList<>();

    /** Remembers a sent line; the same line twice in a row is kept once. */
    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.getLast().equals(message)) recentChat.add(message);
    }

    public List<String> getRecentChat() {
        return recentChat;
    }
}
