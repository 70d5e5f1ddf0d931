/*
 * Sends a slot's text, or pre-fills the chat box with it, when that slot's key is pressed. onKey
 * only records which slot was pressed, and onTick does the work. onTick clears the pending slot
 * first, so a press that bails out is dropped rather than kept for later. Sends are spaced by the
 * cooldown, measured from lastSend.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.Mc;

import java.util.Locale;

import net.minecraft.class_408;

/**
 * Chat macros: a key that either sends a message (or runs a command) or
 * just opens the chat box with it typed out, ready for you to send.
 * A cooldown between sends keeps you under server chat-rate limits.
 */
public class ChatMacroModule extends dev.dradanor.module.Module {
    private static final int SLOTS = 8;

    private final BoolSetting openInChat = add(new BoolSetting("Open In Chat",
            "Put it in the chat box for you to send, instead of sending it", false));
    private final NumberSetting cooldown = add(new NumberSetting("Cooldown",
            "Seconds between sends, so you don't get kicked for spam", 1.0, 0, 10, 0.5));

    /**
     * These two arrays run in parallel: index i holds the key and the text of macro i+1.
     */
    private final KeySetting[] keys = new KeySetting[SLOTS];
    private final StringSetting[] texts = new StringSetting[SLOTS];

    /**
     * macro to fire on the next tick (-1 none)
     */
    private int pending = -1;
    private long lastSend;

    public ChatMacroModule() {
        super("Chat Macro", "Keys that send a chat message or command", Category.MISC);
        for (int i = 0; i < SLOTS; i++) {
            keys[i] = add(new KeySetting("Macro " + (i + 1) + " Key", "Press to send macro " + (i + 1), -1));
            texts[i] = add(new StringSetting("Macro " + (i + 1) + " Text",
                    "What it sends (start with / for a command)", ""));
        }
    }

    @Override
    public void onKey(int key) {
        // Further presses are ignored until onTick has consumed the one already pending.
        if (pending != -1)
            return;
        for (int i = 0; i < SLOTS; i++)
            if (keys[i].get() != -1 && keys[i].is(key) && !texts[i].get().isBlank()) {
                pending = i;
                return;
            }
    }

    @Override
    public void onTick() {
        int slot = pending;
        pending = -1;
        if (slot < 0 || mc.field_1724 == null || mc.method_1562() == null || Mc.screen() != null)
            return;

        // Runs of whitespace collapse to one space, so "  /home   base " becomes "/home base",
        // which is then cut to 256 characters.
        String text = texts[slot].get().trim().replaceAll("\\s+", " ");
        if (text.isEmpty() || text.equals("/"))
            return;
        if (text.length() > 256)
            text = text.substring(0, 256);

        if (openInChat.get()) {
            Mc.setScreen(new class_408(text, false));
            return;
        }

        long now = System.currentTimeMillis();
        // With a 1.0 second cooldown and the last send 400 ms ago, left is 600, which shows as
        // "0.6s left". lastSend starts at 0, so the first send always passes.
        long left = (long) (cooldown.get() * 1000) - (now - lastSend);
        if (left > 0) {
            Mc.actionBar(String.format(Locale.ROOT, "Chat Macro on cooldown, %.1fs left", left / 1000.0));
            return;
        }
        lastSend = now;
        Mc.chat().method_1803(text);
        // For a command, the leading slash is stripped before it goes to the command path.
        if (text.startsWith("/"))
            mc.method_1562().method_45730(text.substring(1));
        else
            mc.method_1562().method_45729(text);
    }
}
