package dev.dradanor.module.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.module.Category;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.LegacyText;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

/**
 * A client-side editor of the sidebar: you rewrite the text of the lines it already has, keeping their styles
 * and leading icons, and set the title, with & colour codes. The edits come from the settings fields and from
 * a rules list you manage with <code>.sb</code>:
 *
 * <ul>
 *   <li><code>value x Whatever</code> rewrites whatever comes right after the label <code>x</code>.</li>
 *   <li><code>replace Old New</code> retexts every occurrence of "Old" on every line.</li>
 *   <li><code>line Old &b...</code> swaps the whole line whose text contains "Old" for your own
 *       &-coded line, keeping a leading icon.</li>
 *   <li><code>title &d&lPretty</code> sets the title.</li>
 * </ul>
 * Colour codes use &, the rest of the text is matched as it shows in the scoreboard (case won't matter).
 * Lines are found by their text, not their slot, so it keeps working when the order shifts.
 */
public class ScoreboardEditModule extends dev.dradanor.module.Module {
    /** VALUE = new text after the label; REPLACE = swap every occurrence of the text; LINE = swap the whole
     *  line it appears on; TITLE = new title. */
    private enum Kind { VALUE, REPLACE, LINE, TITLE }
    private record Rule(Kind kind, String match, String text) {}

    /**
     * The .sb rules live as a JSON array in this hidden setting, so they are saved with the config
     * but never shown in the GUI; rules() parses them and save() writes them back.
     */
    private final StringSetting rulesSetting = (StringSetting) add(new StringSetting("Rules", "", "[]")).visibleWhen(() -> false);
    private List<Rule> rules = new ArrayList<>();
    /**
     * The raw JSON that was last parsed. It starts out null, so the first rules() call always
     * parses.
     */
    private String parsedFrom;

    /** Simple fields for people who don't use commands. Each filled field becomes a rule like the ones .sb
     *  writes, and these come before the .sb rules. Empty fields do nothing. */
    private final StringSetting title = add(new StringSetting("Title", "The scoreboard's title, & colour codes work (like &d&lDonutSMP). Empty leaves it", ""));

    /** Fake balance, set with <code>/fakebal &lt;amount&gt;</code> or this field; empty or not a number is off. */
    private final StringSetting fakeBal = add(new StringSetting("Fake Balance", "Your fake balance: /bal says it and Money shows it (set with /fakebal; empty is off)", ""));
    /** The value shown after the Money label when no fake balance is set. */
    private final StringSetting money = add(new StringSetting("Money", "What shows after Money, like $50M. Empty leaves it", ""));
    private final StringSetting shards = add(new StringSetting("Shards", "What shows after Shards. Empty leaves it", ""));
    private final StringSetting kills = add(new StringSetting("Kills", "What shows after Kills. Empty leaves it", ""));
    private final StringSetting deaths = add(new StringSetting("Deaths", "What shows after Deaths. Empty leaves it", ""));
    private final StringSetting playtime = add(new StringSetting("Playtime", "What shows after Playtime. Empty leaves it", ""));
    /** Shown in place of your own name wherever it's on the scoreboard. */
    private final StringSetting name = add(new StringSetting("Name", "Shows this instead of your name wherever it's on the scoreboard. Empty leaves it", ""));

    private final StringSetting customLabel = add(new StringSetting("Custom Label", "Any other line's label, like Team or Keyall", ""));
    private final StringSetting customValue = add(new StringSetting("Custom Value", "What shows after the custom label", ""));
    private final StringSetting customLabel2 = add(new StringSetting("Custom Label 2", "Another line's label", ""));
    private final StringSetting customValue2 = add(new StringSetting("Custom Value 2", "What shows after the second custom label", ""));

    /** The fields above, turned into rules the same way .sb writes them; rebuilt only when an input changes. */
    private List<Rule> settingRules = new ArrayList<>();
    private String settingsFrom;
    private List<Rule> settingRules() {
        String self = mc.field_1724 == null ? "" : mc.field_1724.method_7334().name();
        // The cache key joins every input that can change the result with NUL separators. It
        // includes your own name and whether a money score line exists, because both decide which
        // rules get made.
        String key = String.join("\0", fakeBal.get(), title.get(), money.get(), shards.get(), kills.get(), deaths.get(), playtime.get(), name.get(), customLabel.get(), customValue.get(), customLabel2.get(), customValue2.get(), self, String.valueOf(moneyScores().isEmpty()));
        if (key.equals(settingsFrom)) return settingRules;
        settingsFrom = key;

        List<Rule> list = new ArrayList<>();
        if (!title.get().isBlank()) list.add(new Rule(Kind.TITLE, "", title.get()));
        double fake = fakeBalance();
        // With a fake balance, the Money value shows it unless a money score line exists (fakeMoney edits
        // that one); without one, the Money field is used.
        String moneyShown = fake >= 0.0 ? moneyScores().isEmpty() ? FakeEconomy.money(fake) : "" : money.get();
        String[][] values = {{"Money", moneyShown}, {"Shards", shards.get()}, {"Kills", kills.get()},
            {"Deaths", deaths.get()}, {"Playtime", playtime.get()}, {customLabel.get(), customValue.get()},
            {customLabel2.get(), customValue2.get()}};
        for (String[] v : values) {
            // Both the label and the value must be non-blank. Both are trimmed, so "  Kills "
            // matches as "Kills".
            if (!v[0].isBlank() && !v[1].isBlank()) list.add(new Rule(Kind.VALUE, v[0].trim(), v[1].trim()));
        }
        // Needs the player to exist, or there is no name to look for.
        if (!name.get().isBlank() && !self.isEmpty()) list.add(new Rule(Kind.REPLACE, self, name.get().trim()));

        settingRules = list;
        return list;
    }

    /** The fake balance, or -1 when it's off (blank or not a number). */
    public double fakeBalance() {
        String text = fakeBal.get().trim();
        if (text.isEmpty()) return -1;
        try {
            // Any parseable number is returned, negatives included. Callers treat anything below 0
            // as off.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Sets the fake balance, negative switches it off. */
    public void setFakeBalance(double amount) {
        // A negative amount clears the field. Zero is kept and stored as "0.0".
        fakeBal.set(amount < 0 ? "" : String.valueOf(amount));
    }

    public ScoreboardEditModule() {
        super("Scoreboard Edit", "Change your balance, stats and name on the scoreboard, on your screen only: fill in its settings, or use .sb", Category.LARP);
    }

    @Override
    public String getInfo() {
        int count = rules().size() + settingRules().size();
        // Null shows no info when there are no rules.
        return count == 0 ? null : String.valueOf(count);
    }

    /** Everything to apply, the setting fields first; the command's rules go after them, and since rules are
     *  applied in order, a later one works on what the earlier ones left. */
    private List<Rule> allRules() {
        List<Rule> fromSettings = settingRules();
        List<Rule> fromCommands = rules();
        // These return the cached lists themselves, not copies, so callers must not change what
        // they get back.
        if (fromSettings.isEmpty()) return fromCommands;
        if (fromCommands.isEmpty()) return fromSettings;
        List<Rule> all = new ArrayList<>(fromSettings);
        all.addAll(fromCommands);
        return all;
    }

    private List<Rule> rules() {
        if (!rulesSetting.get().equals(parsedFrom)) {
            parsedFrom = rulesSetting.get();
            List<Rule> loaded = new ArrayList<>();
            try {
                // Each element needs "kind", "match" and "text". An unknown kind or a missing
                // field throws, and the catch below takes it.
                for (JsonElement element : JsonParser.parseString(parsedFrom).getAsJsonArray()) {
                    JsonObject rule = element.getAsJsonObject();
                    loaded.add(new Rule(Kind.valueOf(rule.get("kind").getAsString()), rule.get("match").getAsString(), rule.get("text").getAsString()));
                }
            } catch (RuntimeException ignored) {
                // Unreadable rules: keep what was read so far, and don't reparse them every frame.
            }
            // The partial list is kept, and parsedFrom already equals the bad input, so it is not
            // parsed again until the setting changes.
            rules = loaded;
        }
        return rules;
    }

    private void save(List<Rule> list) {
        JsonArray array = new JsonArray();
        for (Rule rule : list) {
            JsonObject object = new JsonObject();
            object.addProperty("kind", rule.kind().name());
            object.addProperty("match", rule.match());
            object.addProperty("text", rule.text());
            array.add(object);
        }
        // Changing the setting makes the next rules() call reparse it.
        rulesSetting.set(array.toString());
    }

    /** Title edit: the last title rule wins; without one, the title goes through the line rules. */
    public class_2561 title(class_2561 title) {
        if (!isEnabled()) return title;
        Rule last = null;
        for (Rule rule : allRules()) if (rule.kind() == Kind.TITLE) last = rule;
        if (last != null) return LegacyText.parse(last.text());
        // With no TITLE rule, the title also goes through fakeMoney and the line rules.
        return line(title);
    }

    /** Applies the rules to one sidebar line in order, each matched against the plain text the earlier ones
     *  left; a line no rule touches comes back as the same object. */
    public class_2561 line(class_2561 line) {
        if (!isEnabled() || line == null) return line;
        // The fake balance comes before all rules.
        class_2561 fake = fakeMoney(line);
        // A line changed by the fake balance goes back as is, and no rule is applied to it.
        if (fake != null) return fake;

        List<Rule> list = allRules();
        if (list.isEmpty()) return line;
        class_2561 out = line;
        for (Rule rule : list) {
            // Recomputed for each rule, because an earlier rule may have changed the text.
            String plain = out.getString();
            switch (rule.kind()) {
                case VALUE -> {
                    int at = indexOf(plain, rule.match());
                    // The value starts right after the label. For "Money: $5" and label "Money",
                    // at is 0, so setValue gets 5 and skips ": " to start at 7.
                    if (at >= 0) out = setValue(out, at + rule.match().length(), rule.text());
                }
                case REPLACE -> {
                    if (contains(plain, rule.match())) out = replaceAll(out, rule.match(), rule.text());
                }
                case LINE -> {
                    // A LINE rule ends the pass, and later rules don't see this line.
                    if (contains(plain, rule.match())) return keepIcon(out, LegacyText.parse(rule.text()));
                }
                default -> { /* TITLE rules don't apply to lines */ }
            }
        }
        return out;
    }

    /**
     * Groups: 1 is an optional "$", 2 is the digits with commas and decimals, 3 is an optional
     * k/m/b/t suffix. "$1,234.5k" gives "$", "1,234.5", "k".
     */
    private static final Pattern NUMBER = Pattern.compile("(\\$\\s*)?(\\d[\\d,]*(?:\\.\\d+)?)\\s*([kKmMbBtT])?");

    /**
     * Swaps the first amount on a money line for your fake balance, kept in the line's own style. Returns null
     * when there's no fake set or no amount is found. On a line whose text says "money" or equals a money
     * score, any number from "money" on counts; elsewhere only a number with a $ in front.
     */
    private class_2561 fakeMoney(class_2561 line) {
        double fake = fakeBalance();
        if (fake < 0) return null;
        String plain = line.getString();
        boolean moneyLine = plain.toLowerCase(Locale.ROOT).contains("money")
            || moneyScores().contains(plain);
        Matcher m = NUMBER.matcher(plain);
        int from = -1, to = -1;
        String suffix = null;
        // The search starts at "money" when the line has it, and at 0 otherwise, since indexOf's
        // -1 is clamped.
        for (int searchFrom = Math.max(0, plain.toLowerCase(Locale.ROOT).indexOf("money")); m.find(searchFrom); searchFrom = m.end()) {
            if (m.group(1) == null && !moneyLine) {
                // Once a match reaches the end of the text there is nothing left to search.
                if (m.end() >= plain.length()) break;
                continue;
            }
            from = m.start(2);
            // end(3) is -1 when there is no suffix. In that case the replaced span ends after the
            // digits, so an old suffix never stays behind the new value.
            to = m.end(3) >= 0 ? m.end(3) : m.end(2);
            suffix = m.group(3);
            break;
        }
        if (from < 0) return null;
        // The "$" is removed because the line's own "$" comes before the start of group 2 and is
        // kept by the slice before it.
        String value = FakeEconomy.money(fake).replace("$", "");
        // Mimic a lowercase shorthand suffix if that's what the line shows.
        if (suffix != null && Character.isLowerCase(suffix.charAt(0))) value = value.toLowerCase(Locale.ROOT);
        List<Piece> pieces = pieces(line);
        class_5250 out = slice(pieces, 0, from);
        // The new amount takes the style of the first digit it replaces.
        out.method_10852(class_2561.method_43470(value).method_10862(styleAt(pieces, from)));
        out.method_10852(slice(pieces, to, plain.length()));
        return out;
    }

    /**
     * The shown score texts of the sidebar entries whose name says "money" and whose score holds a number.
     * Recomputed once per world tick.
     */
    private final Set<String> moneyScores = new HashSet<>();
    /**
     * MIN_VALUE never equals a real tick, so the first call always computes.
     */
    private long moneyScoresAt = Long.MIN_VALUE;

    private Set<String> moneyScores() {
        // With no world, the set from the last computation comes back unchanged.
        if (mc.field_1687 == null) return moneyScores;
        long now = mc.field_1687.method_75260();
        if (now == moneyScoresAt) return moneyScores;
        moneyScoresAt = now;
        moneyScores.clear();

        class_269 sb = mc.field_1687.method_8428();
        class_266 objective = sb.method_1189(class_8646.field_45157);
        if (objective == null) return moneyScores;
        class_9022 format = objective.method_55380(class_9025.field_47567);
        for (class_9011 entry : sb.method_1184(objective)) {
            if (entry.method_55385()) continue;
            String name = class_268.method_1142(
                sb.method_1164(entry.comp_2127()), entry.method_55387()).getString();
            if (!name.toLowerCase(Locale.ROOT).contains("money")) continue;
            String score = entry.method_55386(format).getString();
            // Only score texts with a number in them count, so "$5M" counts and "none" does not.
            if (NUMBER.matcher(score).find()) moneyScores.add(score);
        }
        return moneyScores;
    }

    /** Keeps the icon the plugin put at the line's very start (the leading run of characters with no letter
     *  or digit) and puts the replacement after it. Without an icon, or when the line is nothing but one,
     *  the replacement is returned as is. */
    private static class_2561 keepIcon(class_2561 original, class_2561 replacement) {
        String plain = original.getString();
        int end = 0;
        while (end < plain.length() && !Character.isLetterOrDigit(plain.charAt(end))) end++;
        // If end is 0, there is no icon. If end reaches the length, the whole line is symbols, and
        // the replacement stands alone.
        if (end == 0 || end >= plain.length()) return replacement;
        class_5250 out = slice(pieces(original), 0, end);
        out.method_10852(replacement);
        return out;
    }

    private static boolean contains(String text, String find) {
        return indexOf(text, find) >= 0;
    }

    /** Case-insensitive position of {@code find} in {@code text}, or -1 (always for an empty find). */
    private static int indexOf(String text, String find) {
        // An empty find never matches, so a blank label or match does nothing.
        return find.isEmpty() ? -1 : text.toLowerCase(Locale.ROOT).indexOf(find.toLowerCase(Locale.ROOT));
    }

    /** A contiguous run of the original text carrying one style, so edits can be spliced without re-typing it all. */
    private record Piece(String text, class_2583 style) {}

    private static List<Piece> pieces(class_2561 text) {
        List<Piece> list = new ArrayList<>();
        text.method_27658((style, piece) -> {
            // Empty runs are dropped, so the pieces' lengths add up to the plain text.
            if (!piece.isEmpty()) list.add(new Piece(piece, style));
            return Optional.empty();
        }, class_2583.field_24360);
        return list;
    }

    /** The style of the character at an index, clamped to the last run (for styles to carry past the end). */
    private static class_2583 styleAt(List<Piece> pieces, int index) {
        int seen = 0;
        for (Piece piece : pieces) {
            if (index < seen + piece.text().length()) return piece.style();
            seen += piece.text().length();
        }
        // With no pieces, the empty style is used.
        return pieces.isEmpty() ? class_2583.field_24360 : pieces.getLast().style();
    }

    /** Rebuilds the line keeping everything up to {@code from} plus the following spaces and colons, and
     *  puts the value after it in the style of the first character it replaces; &-coded values render as
     *  written. */
    private static class_2561 setValue(class_2561 line, int from, String value) {
        List<Piece> pieces = pieces(line);
        String plain = line.getString();
        int start = from;
        while (start < plain.length() && (plain.charAt(start) == ' ' || plain.charAt(start) == ':')) start++;
        // Clamped so that a label at the very end of the line, or an empty line, still gets a
        // style: the last character's, or index 0.
        class_2583 valueStyle = styleAt(pieces, Math.min(start, Math.max(0, plain.length() - 1)));
        class_5250 out = slice(pieces, 0, start);
        // Everything after start is dropped, and the value becomes the rest of the line. An
        // &-coded value carries its own styles instead of valueStyle.
        out.method_10852(value.contains("&") ? LegacyText.parse(value) : class_2561.method_43470(value).method_10862(valueStyle));
        return out;
    }

    /** Replaces every case-insensitive occurrence of {@code find} with {@code with}, each time displayed in
     *  the style of the text it replaces; &-coded replacements render as written. */
    public static class_2561 replaceAll(class_2561 line, String find, String with) {
        List<Piece> pieces = pieces(line);
        String plain = line.getString();
        // If the line only matches once small caps are folded to plain letters, render the replacement
        // in small caps too; a literal match keeps your case.
        String lower = SmallCaps.fold(plain).toLowerCase(Locale.ROOT);
        String findLower = find.toLowerCase(Locale.ROOT);
        if (lower.indexOf(findLower) >= 0 && !plain.toLowerCase(Locale.ROOT).contains(findLower)) {
            with = SmallCaps.to(with);
        }
        class_5250 out = class_2561.method_43473();
        int cursor = 0;
        // Matches don't overlap. Each search resumes after the previous match.
        for (int at = lower.indexOf(findLower); at >= 0; at = lower.indexOf(findLower, at + find.length())) {
            out.method_10852(slice(pieces, cursor, at));
            out.method_10852(with.contains("&") ? LegacyText.parse(with) : class_2561.method_43470(with).method_10862(styleAt(pieces, at)));
            cursor = at + find.length();
        }
        out.method_10852(slice(pieces, cursor, plain.length()));
        return out;
    }

    /**
     * Copies the plain-text range [from, to) with each part in its original style. A range outside
     * the text gives an empty component.
     */
    private static class_5250 slice(List<Piece> pieces, int from, int to) {
        class_5250 out = class_2561.method_43473();
        int seen = 0;
        for (Piece piece : pieces) {
            int start = Math.max(from, seen);
            int end = Math.min(to, seen + piece.text().length());
            if (start < end) out.method_10852(class_2561.method_43470(piece.text().substring(start - seen, end - seen)).method_10862(piece.style()));
            seen += piece.text().length();
        }
        return out;
    }

    /** Command handler for {@code .sb}, given the words typed. */
    public void command(String[] args) {
        final String usage = "Usage: .sb <lines|value <label> <value>|replace <find> <with>|line <label> <text>|title <text>|list|remove <number>|clear>";
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        // A copy, so the cached list only changes through save().
        List<Rule> list = new ArrayList<>(rules());

        switch (action) {
            case "lines" -> showLines();

            case "value", "replace", "line" -> {
                if (args.length < 4) {
                    ChatUtil.info(switch (action) {
                        case "value" -> "Usage: .sb value <label> <new value>, like .sb value Money $50M";
                        case "replace" -> "Usage: .sb replace <find> <with>, like .sb replace YourName NewName";
                        default -> "Usage: .sb line <label> <&-coded text>";
                    });
                    return;
                }
                // Each argument is one word, so an underscore is the only way to put a space in a
                // label.
                String match = args[2].replace('_', ' '); // _ stands for a space in the label
                String text = String.join(" ", List.of(args).subList(3, args.length));
                Kind kind = Kind.valueOf(action.toUpperCase(Locale.ROOT));
                // One rule per kind and label, compared case-insensitively. A repeated command
                // replaces the old rule and moves it to the end.
                list.removeIf(rule -> rule.kind() == kind && rule.match().equalsIgnoreCase(match));
                list.add(new Rule(kind, match, text));
                save(list);
                if (!isEnabled()) setEnabled(true);
                ChatUtil.info((switch (kind) {
                    case VALUE -> "\"" + match + "\" now shows " + text;
                    case REPLACE -> "\"" + match + "\" now reads " + text;
                    default -> "The line with \"" + match + "\" is replaced";
                }) + (match.contains(" ") ? "" : " (use _ for spaces in the label)"));
            }

            case "title" -> {
                if (args.length < 3) { ChatUtil.info("Usage: .sb title <&-coded text>"); return; }
                list.removeIf(rule -> rule.kind() == Kind.TITLE);
                list.add(new Rule(Kind.TITLE, "", String.join(" ", List.of(args).subList(2, args.length))));
                save(list);
                if (!isEnabled()) setEnabled(true);
                ChatUtil.info("Title replaced");
            }

            case "list" -> {
                if (list.isEmpty()) { ChatUtil.info("No scoreboard edits yet"); return; }
                for (int i = 0; i < list.size(); i++) {
                    Rule rule = list.get(i);
                    ChatUtil.info((i + 1) + ". " + rule.kind().name().toLowerCase(Locale.ROOT)
                        + (rule.match().isEmpty() ? "" : " \"" + rule.match() + "\"") + " -> " + rule.text());
                }
            }

            case "remove", "del" -> {
                try {
                    // The numbers are 1-based, as in .sb list. A missing argument, a non-number or
                    // an out-of-range number all reach the usage message.
                    list.remove(Integer.parseInt(args[2]) - 1);
                    save(list);
                    ChatUtil.info("Removed; " + list.size() + " left");
                } catch (RuntimeException e) {
                    ChatUtil.info("Usage: .sb remove <number from .sb list>");
                }
            }

            case "clear" -> {
                // This only clears the .sb rules. Rules from the setting fields stay until those
                // fields are emptied.
                save(List.of());
                ChatUtil.info("Scoreboard back to normal");
            }

            default -> ChatUtil.info(usage);
        }
    }

    /** Prints every sidebar line with its plain text, to find the label/text to match. */
    private void showLines() {
        if (mc.field_1687 == null) { ChatUtil.info("Join a server first"); return; }
        class_269 scoreboard = mc.field_1687.method_8428();
        class_266 objective = scoreboard.method_1189(class_8646.field_45157);
        if (objective == null) { ChatUtil.info("No scoreboard showing"); return; }

        ChatUtil.info("Title: " + LegacyText.write(objective.method_1114()));
        List<class_9011> entries = new ArrayList<>(scoreboard.method_1184(objective));
        entries.removeIf(class_9011::method_55385);
        // Highest score first, with ties sorted by name. At most 15 lines are printed.
        entries.sort(Comparator.comparing(class_9011::comp_2128).reversed()
            .thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER));
        int number = 1;
        for (class_9011 entry : entries.subList(0, Math.min(15, entries.size()))) {
            class_2561 name = class_268.method_1142(
                scoreboard.method_1164(entry.comp_2127()), entry.method_55387());
            Mc.addChat(class_2561.method_43470("[dradanor] " + (number++) + ": ").method_10852(name)
                .method_10852(class_2561.method_43470("  " + LegacyText.write(name).replace("&r", ""))));
        }
    }
}
