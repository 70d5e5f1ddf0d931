package dev.dradanor.util.playerbypass;

import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.Toasts;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/**
 * Plain-text module chat, action bar and toast helpers.
 */
public final class ModuleChat {

    private ModuleChat() {
    }

    public static Body body() {
        return new Body();
    }

    /**
     * Sends the body's text to chat.
     */
    public static void send(dev.dradanor.module.Module module, Body body) {
        ChatUtil.info(body.toString());
    }

    /**
     * A literal string to send verbatim to chat.
     */
    public static void send(dev.dradanor.module.Module module, String text) {
        ChatUtil.info(text);
    }

    /**
     * Shows the body's text on the action bar.
     */
    public static void actionBarAlways(dev.dradanor.module.Module module, Body body) {
        Mc.actionBar(body.toString());
    }

    /**
     * Shows a toast, optionally with a sound.
     */
    public static void toast(class_1799 icon, String title, class_2561 message, boolean sound) {
        Toasts.show(title, message.getString());
        if (sound) {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4758(class_3417.field_14627, 1.2f));
        }
    }

    /**
     * Line accumulator.
     */
    public static final class Body {

        private final StringBuilder text = new StringBuilder();

        public Body text(String s) {
            text.append(s);
            return this;
        }

        public Body name(String s) {
            return text(s);
        }

        public Body danger(String s) {
            return text(s);
        }

        public Body good(String s) {
            return text(s);
        }

        public Body warn(String s) {
            return text(s);
        }

        public Body value(Object v) {
            return text(String.valueOf(v));
        }

        public Body coords(int x, int y, int z) {
            return text(x + ", " + y + ", " + z);
        }

        public Body append(class_2561 c) {
            return text(c.getString());
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
