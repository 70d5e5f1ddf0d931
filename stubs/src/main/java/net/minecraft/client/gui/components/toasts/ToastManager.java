package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's ToastManager: keeps the toasts shown. Written from this project's calls alone.
 */
public class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        toasts.add(toast);
    }

    public List<Toast> toasts() {
        return toasts;
    }
}
