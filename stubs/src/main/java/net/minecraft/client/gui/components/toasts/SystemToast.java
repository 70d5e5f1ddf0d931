package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's SystemToast (a titled message), written from this project's calls alone.
 */
public class SystemToast implements Toast {
    private final SystemToastId id;
    private final Component title;
    private final Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    public SystemToastId id() {
        return id;
    }

    public Component title() {
        return title;
    }

    public Component message() {
        return message;
    }

    public static class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }
}
