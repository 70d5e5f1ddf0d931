package dev.dradanor.module.utility;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.AccountScreen;
import dev.dradanor.module.Category;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.larp.LarpAsModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.render.SmallCaps;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.AccountSkins;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;

/**
 * Hides names. Your own becomes whatever you like; anyone else's is replaced with
 * their fake name, both in plain text ({@link #replaceName(String)}) and in styled
 * text ({@link #protect(class_2561)}).
 *
 * <p>Names are assigned one of two ways. Flip on Server Name Protect and every
 * player on the server gets a different random name from the Fake Names pool,
 * re-checked each tick so anyone who joins later is covered. The other way is
 * adding names by hand with {@code .np add <name> <fake name>}. A pool name is
 * only handed out once at a time; when the pool runs out a "Player<n>"
 * placeholder is used instead.
 *
 * <p>Skins can be hidden too: anyone with a fake name can wear the skin of the
 * account named by it, and everyone else can be shown with a default skin.
 */
public class NameProtectModule extends dev.dradanor.module.Module {

    /** The default pool Server Name Protect picks from. */
    private static final String DEFAULT_FAKE_NAMES = "Notch, jeb_, Dinnerbone, Grumm, Marc, Herobrine, Dream, deadmau5, Steve, Alex, Bot, Xbox, cat, Dog, God, Fox, Ace, Max, Sky, Ghost, Shadow, Dragon, Wolf, Hero, King, Angel, Death, Fire, ICE, tiger, Ninja, Pixel, Storm, Nova, Luna, Zero, blaze, Creeper, Ender, Minecraft, Mojang, xlson, Carnalizer, kappische, Searge, mollstam, slicedlime, TheMogMiner";

    private final BoolSetting hideName = add(new BoolSetting("Hide Name", "Replace your name in all text", true));
    private final StringSetting name = (StringSetting) add(new StringSetting("Name", "What to show instead of your name", "femboy"))
            .visibleWhen(hideName::get);
    private final StringSetting others = add(new StringSetting("Other Players",
            "Other players' names and what to show instead, like RealName=FakeName, Another=Fake2."
                    + " Or use .np add <name> <fake>", ""));
    private final BoolSetting serverNames = add(new BoolSetting("Server Name Protect",
            "Give everyone on the server a different random name from Fake Names", false));
    private final StringSetting fakeNames = (StringSetting) add(new StringSetting("Fake Names",
            "The names Server Name Protect picks from, separated by commas", DEFAULT_FAKE_NAMES))
            .visibleWhen(serverNames::get);
    private final BoolSetting accountSkins = add(new BoolSetting("Account Skins",
            "Anyone with a fake name wears that account's real skin,"
                    + " or a default skin if it has none", true));
    private final BoolSetting skinProtect = add(new BoolSetting("Skin Protect",
            "Show every player with a default skin; Account Skins goes first for anyone with a fake name", true));

    /** A Minecraft username. */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

    /** The {@link #others} setting the {@link #fakes} map was read out of. */
    private String parsedFrom = "";

    /** Every real name to hide, each with the fake name it is replaced by. */
    private Map<String, String> fakes = Map.of();

    /**
     * The fake names Server Name Protect has handed out so far, real name to fake
     * name. Kept between ticks so a player who stays on the server keeps one name
     * instead of being renamed every tick.
     */
    private final Map<String, String> assigned = new HashMap<>();

    /**
     * The assigned names that are not from the pool but made up as a placeholder
     * when the pool runs out - so when a pool name frees up, the player gets it
     * instead of keeping the placeholder.
     */
    private final Set<String> madeUp = new HashSet<>();

    /**
     * The names Server Name Protect held on its last pass - reserved names, names
     * worn by fake players and the names it handed out - so a new fake player does
     * not take one.
     */
    private Set<String> heldNames = Set.of();

    /**
     * The connection - and the settings - the assigned names were handed out under.
     * When either changes the names are dropped and given out fresh.
     */
    private class_634 assignedOn;
    private String assignedFrom = "";

    /**
     * {@link #fakes} and {@link #assigned} combined, with configured names winning
     * if both list the same player. Rebuilt only when one of those changes.
     */
    private Map<String, String> replacements = Map.of();

    public NameProtectModule() {
        super("Name Protect", "Hides your name, other players' names and player skins", Category.MISC);
    }

    /** Reads {@link #others} into {@link #fakes} if it changed since the last read. */
    private void parse() {
        String setting = others.get();
        if (setting.equals(parsedFrom)) return;
        parsedFrom = setting;

        Map<String, String> found = new LinkedHashMap<>();
        for (String pair : setting.split(",")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;

            String real = pair.substring(0, equals).trim();
            String fake = pair.substring(equals + 1).trim();
            if (!real.isEmpty()) found.put(real.toLowerCase(Locale.ROOT), fake);
        }

        fakes = found;
        publish();
    }

    /** Rebuilds {@link #replacements} from {@link #fakes} and {@link #assigned}. */
    private void publish() {
        Map<String, String> all = new HashMap<>(assigned);
        all.putAll(fakes);
        replacements = all;
    }

    @Override
    public void onTick() {
        parse();
        class_634 handler = mc.method_1562();

        // A new connection or changed settings make the handed-out names stale.
        String from = serverNames.get() + "|" + hideName.get() + "|" + name.get() + "|" + fakeNames.get();
        if (handler != assignedOn || !from.equals(assignedFrom)) {
            assignedOn = handler;
            assignedFrom = from;
            forgetAssigned();
        }

        // heldNames is cleared so unusedFakeNames does not keep holding names from a pass that no
        // longer runs.
        if (handler == null || !serverNames.get()) {
            heldNames = Set.of();
            return;
        }

        // Lowercased so "Cat" and "cat" share an assignment.
        List<String> online = new ArrayList<>();
        for (class_640 entry : handler.method_2880()) {
            String real = entry.method_2966().name();
            // Anything that is not a 3 to 16 character username is skipped and never gets a fake
            // name.
            if (!VALID_NAME.matcher(real).matches()) continue;

            // Entries with a version 2 profile id are skipped.
            if (entry.method_2966().id().version() == 2) continue;

            String key = real.toLowerCase(Locale.ROOT);
            // A player with a configured fake name keeps it and is never given a pool name as
            // well.
            if (fakes.containsKey(key)) continue;

            // Your own name is already covered by Hide Name.
            if (hideName.get() && real.equalsIgnoreCase(mc.method_1548().method_1676())) continue;

            online.add(key);
        }

        assignNames(online);
    }

    /**
     * Gives every name in {@code online} a fake one, from {@link #fakeNames} until
     * the pool is spent and a numbered placeholder after that.
     *
     * <p>A name already given is kept only while it is still unique; otherwise it
     * is replaced. Players on a placeholder get a pool name once one is free.
     */
    void assignNames(List<String> online) {
        // reservedNames builds a new mutable set on each call, so adding to it here changes
        // nothing else.
        Set<String> inUse = reservedNames();

        // Names worn by fake players are taken as well.
        for (String used : DradaNor.getModules().get(FakePlayerModule.class).activeNames()) {
            inUse.add(used.toLowerCase(Locale.ROOT));
        }

        // This is the same set object as inUse, so names added to inUse below also show up in
        // heldNames.
        heldNames = inUse;

        List<String> needNames = new ArrayList<>();
        for (String key : online) {
            String current = assigned.get(key);
            // add returns false when the name is already taken by a reservation, a fake player or
            // a player earlier in this loop. In that case this player loses the name and gets a
            // new one below.
            if (current != null && !inUse.add(current.toLowerCase(Locale.ROOT))) {
                assigned.remove(key);
                current = null;
            }
            // Players without a name, or still on a placeholder, need one.
            if (current == null || madeUp.contains(current)) {
                needNames.add(key);
            }
        }
        // When nobody needs a name, publish is skipped and replacements stays as it was.
        if (needNames.isEmpty()) return;

        // This is computed after the loop above, so pool names that players keep this tick are not
        // counted as free.
        List<String> free = namesFreeOf(inUse);
        Collections.shuffle(free);

        boolean changed = false;
        // Placeholders start at Player1 on each pass and count up. Any number whose lowercase form
        // is already in use is skipped, so Player1 becomes Player2 if "player1" is taken.
        int number = 1;
        for (String key : needNames) {
            String current = assigned.get(key);
            String picked;
            if (!free.isEmpty()) {
                picked = free.removeLast();
                // The placeholder given up here is free to be handed out again.
                if (current != null) inUse.remove(current.toLowerCase(Locale.ROOT));
            } else if (current == null || !madeUp.contains(current)) {
                while (inUse.contains("player" + number)) number++;
                picked = "Player" + number;
                // The placeholder is recorded so the player moves to a pool name once one frees
                // up, and so skinFor knows no account stands behind the name.
                madeUp.add(picked);
            } else {
                // When the pool is still empty, a player already on a placeholder keeps it instead
                // of getting a new number.
                continue;
            }

            // The name is marked in use so no later player in this pass can be given it.
            inUse.add(picked.toLowerCase(Locale.ROOT));
            assigned.put(key, picked);
            changed = true;
        }

        if (changed) publish();
    }

    /**
     * The names nobody may be given: the configured fake names and, with Hide Name
     * on, the name shown for you.
     */
    private Set<String> reservedNames() {
        Set<String> reserved = new HashSet<>();

        for (String used : fakes.values()) reserved.add(used.toLowerCase(Locale.ROOT));
        // The name shown for you is reserved so that no other player is shown with it.
        if (hideName.get()) reserved.add(name.get().toLowerCase(Locale.ROOT));

        return reserved;
    }

    /** The fake-name pool with everything in {@code inUse} left out. */
    private List<String> namesFreeOf(Set<String> inUse) {
        List<String> free = new ArrayList<>();
        for (String candidate : fakeNames.get().split(",")) {
            String trimmed = candidate.trim();
            if (!trimmed.isEmpty() && !inUse.contains(trimmed.toLowerCase(Locale.ROOT))) {
                free.add(trimmed);
            }
        }
        return free;
    }

    /**
     * The fake names nobody is using - what a new fake player may be given. Leaves
     * out reserved names, the names Server Name Protect holds while enabled, and
     * every name in the player list.
     */
    public List<String> unusedFakeNames() {
        Set<String> inUse = reservedNames();

        // Names just handed out may not be in the player list yet.
        if (isEnabled()) inUse.addAll(heldNames);

        class_634 handler = mc.method_1562();
        if (handler != null) {
            for (class_640 entry : handler.method_2880()) {
                // Every name in the player list counts as taken, including real names and not only
                // fake ones.
                inUse.add(entry.method_2966().name().toLowerCase(Locale.ROOT));
            }
        }

        return namesFreeOf(inUse);
    }

    /**
     * This drops only the handed-out names, and publish keeps the configured ones. The next tick
     * with Server Name Protect on hands names out again.
     */
    private void forgetAssigned() {
        assigned.clear();
        madeUp.clear();
        heldNames = Set.of();
        publish();
    }

    /**
     * The pairs are written back as "real=fake, real2=fake2". The next parse call reads them into
     * fakes.
     */
    private void write(Map<String, String> pairs) {
        StringJoiner joined = new StringJoiner(", ");
        pairs.forEach((real, fake) -> joined.add(real + "=" + fake));
        others.set(joined.toString());
    }

    public void command(String[] args) {
        // This runs first so pairs starts from the current setting and not from an older fakes
        // map.
        parse();

        // A bare ".np" falls through to listing the names.
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "list";
        Map<String, String> pairs = new LinkedHashMap<>(fakes);

        switch (action) {
            case "add", "set" -> {
                if (args.length < 4) {
                    ChatUtil.info("Usage: .np add <name> <fake name>");
                    return;
                }

                // Everything from the fourth argument on forms the fake name, so it may contain
                // spaces. Commas and '=' are stripped because write joins pairs with them, so ".np
                // add Steve Big, Boss" stores "steve=Big Boss".
                String fake = String.join(" ", List.of(args).subList(3, args.length))
                        .replace(",", "").replace("=", "");
                pairs.put(args[2].toLowerCase(Locale.ROOT), fake);
                write(pairs);
                ChatUtil.info("Now hiding that player as " + fake + (isEnabled() ? "" : " once Name Protect is on"));
            }
            case "remove", "del", "delete" -> {
                if (args.length < 3) {
                    ChatUtil.info("Usage: .np remove <name>");
                    return;
                }

                boolean had = pairs.remove(args[2].toLowerCase(Locale.ROOT)) != null;
                write(pairs);
                ChatUtil.info(had ? "No longer hiding " + args[2] : args[2] + " wasn't on the list");
            }
            case "clear" -> {
                write(Map.of());
                ChatUtil.info("Cleared the list");
            }
            case "list" -> {
                if (pairs.isEmpty()) {
                    ChatUtil.info("Nobody hidden yet. Add one with .np add <name> <fake name>");
                } else {
                    // Only the fake names are printed; the real names never appear in chat.
                    pairs.forEach((real, fake) -> ChatUtil.info("Showing a hidden player as " + fake));
                }
            }
            case "shuffle" -> {
                // Names added by hand stay in place; only the names Server Name Protect handed out
                // are dropped.
                forgetAssigned();
                ChatUtil.info("Everyone gets a new random name");
            }
            default -> ChatUtil.info("Usage: .np <add|remove|list|clear|shuffle> [name] [fake name]");
        }
    }

    /**
     * Swaps every hidden name in {@code text} for what it should show instead.
     * Returns {@code text} untouched while the module is off or the account screen
     * is open.
     */
    public String replaceName(String text) {
        if (!isEnabled() || text == null || onAccountScreen()) return text;
        parse();

        // Only whole words are replaced: "cat" changes in "a cat" but not in "category".
        String result = replaceWords(text, replacements);

        // Your own name is replaced wherever it appears, matching its exact case.
        if (hideName.get() && mc.method_1548() != null) {
            String username = mc.method_1548().method_1676();
            if (!username.isEmpty()) result = result.replace(username, name.get());
        }

        return result;
    }

    /**
     * {@link #replaceName(String)} for a {@link class_2561}, without flattening it,
     * so styled text keeps its style.
     */
    public class_2561 protect(class_2561 text) {
        if (!isEnabled() || text == null || onAccountScreen()) return text;
        parse();

        String plain = text.getString();
        // Matching runs on this folded, lowercased copy, while the styled text itself is rewritten
        // by replaceAll.
        String lower = SmallCaps.fold(plain).toLowerCase(Locale.ROOT);
        class_2561 out = text;

        // Your own name is replaced wherever it appears, not only as a whole word.
        if (hideName.get() && mc.method_1548() != null) {
            String username = mc.method_1548().method_1676();
            if (!username.isEmpty() && lower.contains(username.toLowerCase(Locale.ROOT))) {
                out = ScoreboardEditModule.replaceAll(out, username, name.get());
            }
        }

        for (var entry : replacements.entrySet()) {
            // Only replaced when it occurs as a whole word somewhere in the text.
            if (wholeWord(lower, entry.getKey())) {
                // The key passed here is the lowercased real name, not the case found in the text.
                out = ScoreboardEditModule.replaceAll(out, entry.getKey(), entry.getValue());
            }
        }

        return out;
    }

    /** Text as you are shown it (chat, the HUD's sidebar and tab list, name tags): Larp As's name for yours, then Name Protect's. */
    public static class_2561 shown(class_2561 text) {
        if (DradaNor.getModules() == null) return text;
        return DradaNor.getModules().get(NameProtectModule.class).protect(DradaNor.getModules().get(LarpAsModule.class).replace(text));
    }

    /** {@link #shown(class_2561)} for plain text. */
    public static String shown(String text) {
        if (DradaNor.getModules() == null) return text;
        return DradaNor.getModules().get(NameProtectModule.class).replaceName(DradaNor.getModules().get(LarpAsModule.class).replace(text));
    }

    private static boolean wholeWord(String lower, String word) {
        // The search restarts one character past each hit, so later matches are still checked. For
        // "cat" in "xcat cat", the hit at 1 fails and the hit at 5 matches.
        for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + 1)) {
            boolean before = at == 0 || !isNameChar(lower.charAt(at - 1));
            int end = at + word.length();
            boolean after = end == lower.length() || !isNameChar(lower.charAt(end));
            if (before && after) return true;
        }
        return false;
    }

    /** Names and skins are left alone while the account screen is open. */
    private static boolean onAccountScreen() {
        return Mc.screen() instanceof AccountScreen;
    }

    /**
     * Replaces every key of {@code words} that occurs in {@code text} as a whole
     * word, returning {@code text} itself when nothing does.
     *
     * <p>The lookup is case-insensitive because {@link #publish()} keys on
     * lowercased names.
     */
    private static String replaceWords(String text, Map<String, String> words) {
        if (words.isEmpty()) return text;

        StringBuilder result = null;
        int copied = 0;

        for (int i = 0; i < text.length();) {
            char c = text.charAt(i);

            // A colour code is skipped with its format character, so "§6cat" is read
            // as the word "cat".
            if (c == '§') {
                // Skipping two characters can step past the end when '§' comes last; the loop
                // condition then ends the loop.
                i += 2;
                continue;
            }

            if (!isNameChar(c)) {
                i++;
                continue;
            }

            int end = i + 1;
            while (end < text.length() && isNameChar(text.charAt(end))) end++;

            // The whole run of name characters is looked up at once, so "cat" inside "cats" is
            // never matched.
            String fake = words.get(text.substring(i, end).toLowerCase(Locale.ROOT));
            if (fake != null) {
                // The builder is only created on the first hit, so text with nothing to replace is
                // returned as the same object.
                if (result == null) result = new StringBuilder(text.length());
                // This copies the text between the last replacement and this word, then appends
                // the fake name.
                result.append(text, copied, i).append(fake);
                copied = end;
            }

            i = end;
        }

        return result == null ? text : result.append(text, copied, text.length()).toString();
    }

    /** The characters a username is made of. */
    private static boolean isNameChar(char c) {
        // Only ASCII counts here, so a character such as 'é' ends a word.
        return c == '_' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }

    /**
     * Which skin a player is drawn with. With Account Skins on, a player with a fake
     * name wears the skin of the account with that name, or a default skin if there
     * is none or the name is a placeholder. Otherwise Skin Protect decides between a
     * default skin and {@code real}.
     */
    public class_8685 skinFor(GameProfile profile, class_8685 real) {
        if (!isEnabled() || onAccountScreen()) return real;

        String fake = fakeNameOf(profile.name());
        if (fake != null && accountSkins.get()) {
            // Placeholder names have no account behind them.
            class_8685 account = madeUp.contains(fake) ? null : AccountSkins.get(fake);
            return account != null ? account : class_1068.method_52854(profile);
        }

        return skinProtect.get() ? class_1068.method_52854(profile) : real;
    }

    /** The name {@code real} is shown as, or {@code null} if it is not hidden. */
    private String fakeNameOf(String real) {
        // You are checked first, so your Hide Name name wins over any replacements entry for your
        // own name.
        if (hideName.get() && mc.method_1548() != null
                && real.equalsIgnoreCase(mc.method_1548().method_1676())) {
            return name.get();
        }
        return replacements.get(real.toLowerCase(Locale.ROOT));
    }
}
