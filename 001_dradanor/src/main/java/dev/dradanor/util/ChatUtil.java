package dev.dradanor.util;

import dev.dradanor.gui.Theme;
import dev.dradanor.module.hud.ModuleNotificationsModule;
import dev.dradanor.module.theme.BrandingModule;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Player facing messages written to the vanilla chat, prefixed with the branding name.
 */
public final class ChatUtil {
    /**
     * While above zero every {@link #info(String)} goes to chat instead of the alert queue, so an acknowledgement answers in the conversation its command came from.
     */
    public static int replying;

    private ChatUtil() {
    }

    /**
     * One writer for every module message. Routes to the alert queue unless a chat reply is active.
     */
    public static void info(String message) {
        class_310 mc = class_310.method_1551();

        if (mc.field_1705 == null) {
            return;
        }

        if (replying == 0 && ModuleNotificationsModule.alert(message)) {
            return;
        }

        chat(message);
    }

    public static void chat(String message) {
        if (class_310.method_1551().field_1705 == null) {
            return;
        }

        Mc.addChat(class_2561.method_43470("[" + BrandingModule.name() + "] ")
                .method_27694(style -> style.method_36139(Theme.chatPrefix() & 0xffffff))
                .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))
        );
    }

    public static String coords(class_2338 pos) {
        return pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260();
    }
}
