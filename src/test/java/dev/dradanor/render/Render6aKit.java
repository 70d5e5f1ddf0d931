package dev.dradanor.render;

import dev.dradanor.module.hud.ModuleNotificationsModule;

import host.Host;

import java.util.List;

/** What the r6a render tests share beyond RenderKit: the chat lines an action adds. */
final class Render6aKit {
    private Render6aKit() {
    }

    /** The chat lines the action adds (with module notifications off, so reports go to the chat). */
    static List<String> chatAfter(Runnable action) {
        ModuleNotificationsModule notifications = RenderKit.module(ModuleNotificationsModule.class);
        boolean was = notifications.isEnabled();
        notifications.setEnabled(false);
        int before = Host.client().gui.hud.getChat().lines().size();
        try {
            action.run();
        } finally {
            notifications.setEnabled(was);
        }
        List<String> lines = Host.client().gui.hud.getChat().lines();
        return List.copyOf(lines.subList(before, lines.size()));
    }
}
