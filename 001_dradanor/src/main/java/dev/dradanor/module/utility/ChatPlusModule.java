package dev.dradanor.module.utility;

import dev.dradanor.mixin.ChatHudAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_3417;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Making chat readable: adds a timestamp in front of every line, folds
 * repeated messages ("x5") instead of filling the screen, marks the
 * lines that mention you and (optionally) keeps far more history than
 * the vanilla 100-line cap. Timestamps are stamped on the message when
 * it arrives.
 *
 * Defaults to on.
 */
public class ChatPlusModule extends dev.dradanor.module.Module {
    /**
     * 24-hour clock in the local time zone, giving prefixes like [14:05].
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private final BoolSetting timestamps = add(new BoolSetting("Timestamps",
            "Show the time each message arrived", true));
    private final BoolSetting antiSpam = add(new BoolSetting("Anti Spam",
            "Fold repeated messages into one line with a count", true));
    private final BoolSetting highlight = add(new BoolSetting("Highlight Name",
            "Mark messages that mention you", true));
    private final ColorSetting highlightColor = (ColorSetting) add(new ColorSetting("Highlight Color",
            "Colour of the mention marker", 0xFFFF77C8)).visibleWhen(highlight::get);
    private final BoolSetting ding = (BoolSetting) add(new BoolSetting("Ding",
            "Play a soft sound when you're mentioned", true)).visibleWhen(highlight::get);
    private final BoolSetting longHistory = add(new BoolSetting("Long History",
            "Keep 1000 lines instead of 100", true));

    /**
     * Plain text of the last incoming message before any prefix, so timestamps never stop a repeat
     * from matching.
     */
    private String lastRaw = "";
    private int repeats = 1;

    public ChatPlusModule() {
        super("Chat Plus", "Timestamps, anti spam, mentions and longer chat history", Category.MISC);
        // On by default.
        setEnabled(true);
    }

    /**
     * How many lines chat keeps.
     */
    public int historyLimit() {
        // Falls back to 100 whenever the module is off, even with Long History set.
        return isEnabled() && longHistory.get() ? 1000 : 100;
    }

    /**
     * Rebuild an incoming message with our prefixes, or return it
     * unchanged while the module is off.
     */
    public class_2561 process(class_2561 message, ChatHudAccessor chat) {
        if (!isEnabled())
            return message;
        String raw = message.getString();

        // Blank messages never fold. lastRaw is updated even with Anti Spam off.
        boolean dupe = antiSpam.get() && raw.equals(lastRaw) && !raw.isBlank();
        if (dupe) {
            /*
             * Repeat: replace the previous line with ours carrying the
             * running count, instead of stacking another identical one.
             */
            List<class_303> lines = chat.dradanor$getMessages();
            if (!lines.isEmpty()) {
                // Index 0 is taken as the previous line. It is removed and the hud refreshed
                // before the new line with the count takes its place.
                lines.removeFirst();
                chat.dradanor$refresh();
            }
            // Counts identical messages in a row, so the third one shows (x3).
            repeats++;
        } else
            repeats = 1;
        lastRaw = raw;

        class_5250 built = class_2561.method_43473();
        if (timestamps.get())
            built.method_10852(class_2561.method_43470("[" + LocalTime.now().format(TIME) + "] ")
                    .method_27692(class_124.field_1080));

        if (highlight.get() && mentionsMe(raw)) {
            built.method_10852(class_2561.method_43470("» ")
                    .method_10862(class_2583.field_24360
                            .method_27703(class_5251.method_27717(highlightColor.get() & 0xFFFFFF))
                            .method_10982(true)));
            // No ding for folded repeats, so a repeated mention sounds only once.
            if (ding.get() && !dupe)
                mc.method_1483().method_4873(
                        class_1109.method_4757(
                                class_3417.field_14622.comp_349(), 1.6f, 0.5f));
        }
        built.method_10852(message);

        if (dupe)
            built.method_10852(class_2561.method_43470(" (x" + repeats + ")")
                    .method_27692(class_124.field_1080));
        return built;
    }

    /**
     * True if the line contains your name, ignoring case, and isn't
     * something you or this client said.
     */
    private boolean mentionsMe(String raw) {
        if (mc.field_1724 == null)
            return false;
        String name = mc.field_1724.method_7334().name().toLowerCase(Locale.ROOT);
        String text = raw.toLowerCase(Locale.ROOT);
        /*
         * Don't highlight our own lines or the client's own messages.
         */
        if (text.startsWith("<" + name + ">") || text.startsWith("[dradanor]"))
            return false;
        // Plain case-insensitive substring match, so a short name also matches inside longer
        // words.
        return text.contains(name);
    }
}
