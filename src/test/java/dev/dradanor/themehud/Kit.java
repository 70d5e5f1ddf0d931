package dev.dradanor.themehud;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;

import host.Host;

/** Modules by class, and what the last HUD pass drew. */
final class Kit {
    private Kit() {
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    /** Draws a frame and gives every HUD call it recorded, one a line. */
    static String hud() {
        Host.frame();
        return String.join("\n", Host.lastHud().calls());
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** The chat's lines, joined. */
    static String chat() {
        return String.join("\n", Host.client().gui.getChat().lines());
    }

    /** Whether the player was told: a line in the chat or on a notification card in the HUD. */
    static boolean told(String text) {
        return chat().contains(text) || hud().contains(text);
    }
}
