package net.minecraft.client.gui.components.toasts;

/**
 * Stand-in for the game's Toast (a notification shown in the corner), written from this project's calls alone.
 */
public interface Toast {
}
