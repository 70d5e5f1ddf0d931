/*
 * This runs two paths that share state through fields. On the timer path, onTick sends a line
 * picked from the semicolon list to the target player once the clock passes next, then schedules
 * the next send at a random point between the two delay settings. On the reply path, the listeners
 * registered in the constructor pass the target's lines to heard(), which sets replyTo and
 * replyAt. onTick sends that reply when replyAt is reached, and on that tick the reply takes
 * priority over the timer. Every send updates lastSent, which limits how soon heard() will queue
 * another reply.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_640;

/**
 * Sends chat messages to a chosen player and answers when they talk to you.
 */
public class AutoFlirtModule extends dev.dradanor.module.Module {

    /**
     * The name is trimmed and compared case-insensitively. An empty value makes onlineName return
     * null, so no timed message is sent, and it also ends the game-message listener early.
     */
    private final StringSetting player = add(new StringSetting("Player", "Who to flirt with", ""));
    private final StringSetting messages = add(new StringSetting("Messages",
            "Messages separated by ;. {player} is their name",
            "hi {player} :3; {player} ur so cute :3; {player} has the prettiest skin; thinking about {player} rn :3; {player} wanna be friends :3; {player} ur my favourite person on here; boop {player} :3; {player} come here i wanna show u something :3; {player} ur so pretty omg; can {player} be my duo :3; {player} hii i missed u; {player} is so cool fr; {player} u make this server better :3; hold my hand {player} :3; {player} u smell nice (in a minecraft way)"));
    private final BoolSetting whisper = add(new BoolSetting("Whisper",
            "Send them as private messages with /msg instead of in public chat", false));
    private final BoolSetting onlyOnline = add(new BoolSetting("Only Online",
            "Only flirt while they're in the tab list", true));

    private final NumberSetting minDelay = add(new NumberSetting("Min Delay",
            "Shortest wait between messages, in seconds", 30, 5, 600, 5));
    private final NumberSetting maxDelay = add(new NumberSetting("Max Delay",
            "Longest wait between messages, in seconds", 90, 5, 600, 5));

    private final BoolSetting replies = add(new BoolSetting("Replies",
            "Answer when they talk to you", true));
    private final BoolSetting onlyNamed = (BoolSetting) add(new BoolSetting("Only When Named",
            "Only answer their messages that have your name in, or that they whisper you."
                    + " Off answers everything they say", true)).visibleWhen(replies::get);
    private final StringSetting nicknames = (StringSetting) add(new StringSetting("Nicknames",
            "Other names they call you, separated by commas, as well as your username",
            ""))
            .visibleWhen(() -> replies.get() && onlyNamed.get());
    private final StringSetting replyMessages = (StringSetting) add(new StringSetting("Reply Messages",
            "Answers, separated by ;. {player} is their name",
            "hehe hi {player} :3; {player} stoppp ur making me blush; omg {player} talked to me :3; {player} ur so sweet; hiii {player}!!; {player} :3; awww {player}; {player} hehe; im blushing {player}; {player} u always know what to say; yes {player}? :3; {player} ur too nice to me"))
            .visibleWhen(replies::get);
    private final NumberSetting replyDelay = (NumberSetting) add(new NumberSetting("Reply Delay",
            "Most seconds to wait before answering, like you're typing", 4, 1, 20, 0.5))
            .visibleWhen(replies::get);
    private final NumberSetting replyGap = (NumberSetting) add(new NumberSetting("Reply Gap",
            "Never answer more often than this many seconds, so servers don't kick for spam", 8, 2, 60, 1))
            .visibleWhen(replies::get);

    private final Random random = new Random();
    /**
     * next is the wall-clock time in milliseconds for the next timed message. last and lastReply
     * hold the previous templates so pick() can avoid repeating them.
     */
    private long next;
    private String last;
    private String lastReply;

    private String replyTo;
    /**
     * replyAt is 0 when no reply is pending. While it is nonzero, heard() returns early, so at
     * most one reply is ever queued.
     */
    private long replyAt;
    /**
     * Timed messages set this too, so the reply gap also counts from the last timed message.
     */
    private long lastSent;

    public AutoFlirtModule() {
        super("Auto Flirt", "Says cute things to a player in chat :3", Category.MISC);

        // Signed chat carries its sender, so no name parsing is needed here.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receivedAt) -> {
            if (sender == null || !isEnabled() || mc.field_1724 == null) return;

            // A chat line counts as a whisper when its text contains "whispers to you" in any
            // case. When a signed body is present, that body is what gets searched for names.
            boolean incoming = message.getString().toLowerCase(Locale.ROOT).contains("whispers to you");
            heard(sender.name(), signedMessage != null ? signedMessage.method_44862() : message.getString(), incoming);
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay || !isEnabled() || mc.field_1724 == null) return;

            String target = player.get().trim();
            // The line passes through class_124.method_539 before matching, and a null result ends
            // the handler.
            String line = class_124.method_539(message.getString());
            if (target.isEmpty() || line == null) return;

            String name = Pattern.quote(target);
            // Pattern.quote makes the target name literal. The first alternative matches a
            // bracketed form such as "[Name -> me] hi" and captures "hi" in group 1. The second
            // matches "Name whispers to you: hi" or "Name whispers: hi" and captures into group 2.
            Matcher whisper = Pattern.compile("^\\[" + name + "\\s*->[^\\]]*\\]\\s*(.*)$"
                    + "|^" + name + " whispers(?: to you)?:\\s*(.*)$", Pattern.CASE_INSENSITIVE).matcher(line);
            // This allows a prefix with no ':', '>' or '»', then the name not preceded by a word
            // character and optionally in angle brackets, then one or more separators. For
            // example, "[VIP] <Name> hello" yields "hello" once backtracking lets the separator
            // class take the '>'.
            Matcher chat = Pattern.compile("^[^:>»]*?(?<![A-Za-z0-9_])<?" + name + ">?\\s*[:>»]+\\s*(.*)$",
                    Pattern.CASE_INSENSITIVE).matcher(line);

            // The whisper form is tried first, so a whisper line is never handled as public chat.
            if (whisper.matches()) {
                heard(target, whisper.group(1) != null ? whisper.group(1) : whisper.group(2), true);
            } else if (chat.matches()) {
                heard(target, chat.group(1), false);
            }
        });
    }

    private void heard(String sender, String message, boolean whisper) {
        if (!replies.get() || !sender.equalsIgnoreCase(player.get().trim())) return;
        // Lines from the local player's own name are ignored, so a target set to yourself never
        // triggers replies.
        if (sender.equalsIgnoreCase(mc.field_1724.method_7334().name())) return;

        // Example: with a reply gap of 8, a message 5 seconds after the last send is dropped, not
        // deferred.
        if (replyAt != 0 || System.currentTimeMillis() - lastSent < replyGap.get().doubleValue() * 1000) return;
        // Whispers skip the name check, so with onlyNamed on they are still answered.
        if (onlyNamed.get() && !whisper && !namesMe(message)) return;

        replyTo = sender;
        // The wait is 1 second plus a uniform share of (replyDelay − 1) seconds. A replyDelay of 4
        // gives 1000 to 4000 ms, and a replyDelay of 1 gives exactly 1000 ms.
        replyAt = System.currentTimeMillis() + (long) (1000 + random.nextDouble() * Math.max(0, replyDelay.get().doubleValue() - 1) * 1000);
    }

    /**
     * @return whether the message calls you by your username or any of the
     *     configured nicknames. Word boundaries so a name doesn't match inside a longer one.
     */
    private boolean namesMe(String message) {
        // Nicknames are split on commas, and blank entries are skipped below, so an empty setting
        // leaves only the username.
        List<String> names = new ArrayList<>(List.of(nicknames.get().split(",")));
        names.add(mc.field_1724.method_7334().name());

        for (String name : names) {
            name = name.trim();
            if (name.isEmpty()) continue;
            // Lookarounds are used instead of \b so that underscores and digits count as part of a
            // name. "Sam" matches in "hi sam!" but not in "sam_2".
            Pattern named = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(name) + "(?![A-Za-z0-9_])",
                    Pattern.CASE_INSENSITIVE);
            if (named.matcher(message).find()) return true;
        }
        return false;
    }

    @Override
    public String getInfo() {
        return player.get().isBlank() ? null : player.get().trim();
    }

    @Override
    protected void onEnable() {
        // nextInt(3000) gives 0 to 2999, so the first timed message comes 2000 to 4999 ms after
        // enabling.
        next = System.currentTimeMillis() + 2000 + random.nextInt(3000);
    }

    @Override
    public void onTick() {
        long now = System.currentTimeMillis();

        if (replyAt != 0 && now >= replyAt) {
            replyAt = 0;
            String message = pick(replyMessages.get(), replyTo, true);
            if (message != null) send(replyTo, message);

            // The next message comes at least half the min delay after a reply.
            next = Math.max(next, now + (long) (minDelay.get().doubleValue() * 500));
            return;
        }

        if (now < next) return;

        String name = onlineName(player.get().trim());
        if (name == null) {
            // While the target is unset or absent, this checks again every 5 seconds instead of
            // waiting a full random delay.
            next = now + 5000;
            return;
        }

        String message = pick(messages.get(), name, false);
        if (message != null) send(name, message);
        schedule();
    }

    /**
     * @return the exact name as the account shows it, or null if the player
     *     isn't around (when {@link #onlyOnline} is on).
     */
    private String onlineName(String target) {
        if (target.isEmpty()) return null;
        if (!onlyOnline.get()) return target;

        for (class_640 entry : mc.method_1562().method_2880()) {
            // The tab-list spelling is returned, so /msg and {player} use the name's exact case.
            if (entry.method_2966().name().equalsIgnoreCase(target)) return entry.method_2966().name();
        }
        return null;
    }

    private String pick(String list, String name, boolean reply) {
        List<String> options = new ArrayList<>();
        for (String part : list.split(";")) {
            if (!part.isBlank()) options.add(part.trim());
        }

        // When there is a choice, the previous pick is removed so the same line is never sent
        // twice in a row; with one option it repeats. On the first call, last is null and
        // ArrayList.remove(null) removes nothing.
        if (options.size() > 1) options.remove(reply ? lastReply : last);
        if (options.isEmpty()) return null;

        String message = options.get(random.nextInt(options.size()));
        // The template is recorded before {player} is replaced, so it matches the options list on
        // the next call.
        if (reply) lastReply = message;
        else last = message;
        return message.replace("{player}", name);
    }

    private void send(String name, String message) {
        // With whisper on, every message goes through /msg, even one starting with '/'. Otherwise
        // a leading '/' sends the rest through method_45730, and anything else goes through
        // method_45729.
        if (whisper.get()) {
            mc.method_1562().method_45730("msg " + name + " " + message);
        } else if (message.startsWith("/")) {
            mc.method_1562().method_45730(message.substring(1));
        } else {
            mc.method_1562().method_45729(message);
        }
        lastSent = System.currentTimeMillis();
    }

    private void schedule() {
        // Taking the min and max guards against a minimum set above the maximum. For example, 30
        // and 90 give a uniform wait of 30 to 90 seconds.
        double min = Math.min(minDelay.get().doubleValue(), maxDelay.get().doubleValue());
        double max = Math.max(minDelay.get().doubleValue(), maxDelay.get().doubleValue());
        next = System.currentTimeMillis() + (long) ((min + random.nextDouble() * (max - min)) * 1000);
    }
}
