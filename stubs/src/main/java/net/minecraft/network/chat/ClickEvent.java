package net.minecraft.network.chat;

/**
 * Stand-in for the game's ClickEvent, written from this project's calls alone: what clicking a text does.
 */
public interface ClickEvent {
    /** Runs a command (with or without its slash). */
    record RunCommand(String command) implements ClickEvent {}
}
