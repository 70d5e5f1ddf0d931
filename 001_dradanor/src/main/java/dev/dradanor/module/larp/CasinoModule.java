/*
 * Runs on-screen casino rounds on dispensers that ServerLarpModule tracks. play picks a filled
 * slot, forcing a winning or losing one when Outcome asks, fires it through ForceDispenserModule
 * and stores the judged Result; Paper instead pairs two nearby dispensers and fires both. The
 * stored Result, its position and a tick countdown are state shared with onTick, which counts
 * down, then announces the round in chat, plays effects and moves the fake balance by the bet.
 * While a Result is pending, play fires nothing. command turns the chat arguments into settings
 * and saves the config.
 */
package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_7923;

/**
 * Fake DonutSMP casino games played on your screen: power a dispenser while larping and it fires
 * a slot, then the host calls the result in chat and it goes on the fake balance.
 *
 * {@code .casino <game> [pick] [bet]}
 *   {@code .casino win|lose|fair} force or un-force outcomes
 *   {@code .casino paper force left|right|off} pick which dispenser gets the higher number
 *   {@code .casino off}
 */
public class CasinoModule extends dev.dradanor.module.Module {

    /**
     * FAIR draws from every filled slot; WIN and LOSE restrict the draw to slots whose item judges
     * as a win or a loss, falling back to all filled slots when none qualify.
     */
    public enum Outcome {FAIR, WIN, LOSE}

    /** Which dispenser gets the higher number in Paper. RANDOM follows the Win/Lose outcome. */
    public enum Side {RANDOM, LEFT, RIGHT}

    /** DonutSMP casino games: the title, the default pick and the rules shown in chat. */
    public enum Game {
        FIFTY_FIFTY("50-50", "green", "Fill it with green and red (wool, emeralds, redstone...). Pick green or red; right pays 2x."),
        FORTY_FIVE_TEN("45-45-10", "green", "Green, red and gold items. Pick one: green and red pay 2x, gold pays 10x."),
        ARMOR_GAME("Armor Game", "diamond", "Fill it with armor. Diamond or netherite out pays 3x."),
        ARROW_GAME("Arrow Game", "spectral", "Fill it with arrows. The kind you pick (spectral by default) out pays 4x."),
        /**
         * Picks and chat use 1-based slot numbers while slots are 0-based indices internally, so
         * judge compares slot + 1 against the pick.
         */
        HORSE_RACING("Horse Racing", "1", "Each slot is a horse. Pick slot 1 to 9; your slot firing pays 4x."),
        // the one game played on TWO dispensers: the higher slot wins
        PAPER("Paper", "left", "Two dispensers with the lever between them, each fires from a slot. Pick left or right: the higher slot number wins 2x."),
        RUSSIAN_ROULETTE("Russian Roulette", "survive", "Blanks and a TNT. Anything but the TNT pays 1.2x."),
        EVEN_OR_ODD("Even or Odd", "even", "Pick even or odd: the slot number that fires decides it, 2x.");

        /**
         * title is shown by getInfo and in chat, and command matches typed names against it with
         * dashes and spaces removed; defaultPick stands in when the Pick setting is blank; rules
         * is printed by command.
         */
        final String title, defaultPick, rules;

        Game(String title, String defaultPick, String rules) {
            this.title = title;
            this.defaultPick = defaultPick;
            this.rules = rules;
        }
    }

    /**
     * @param stack the item that was fired (EMPTY in Paper, which plays from two dispensers)
     * @param pays  multiplier returned on a win, 0 when the round pushes (tie)
     * @param push  a tie: no win or loss, the bet comes back; only the name is called
     */
    private record Result(class_1799 stack, String name, boolean win, double pays, boolean boom, boolean push) {
        /**
         * Used wherever the round can't tie, so push is false.
         */
        Result(class_1799 stack, String name, boolean win, double pays, boolean boom) {
            this(stack, name, win, pays, boom, false);
        }
    }

    private final EnumSetting<Game> game = add(new EnumSetting<>("Game",
            "Which game the dispenser plays", Game.FIFTY_FIFTY));
    /**
     * Always read through pick(), which trims and lowercases it and substitutes the game's default
     * when blank.
     */
    private final StringSetting pick = add(new StringSetting("Pick",
            "Your pick: green/red/gold, a slot 1-9, even/odd, left/right, spectral... (empty uses the game's default)", ""));
    /**
     * Parsed by betAmount each time it is needed, so the stake settled in onTick is the value at
     * call time, not at roll time.
     */
    private final StringSetting bet = add(new StringSetting("Bet",
            "What you bet each round, like 250k or 1.5m", "1m"));
    private final EnumSetting<Outcome> outcome = add(new EnumSetting<>("Outcome",
            "Fair: the game's odds. Win or Lose: forced, for the recording", Outcome.FAIR));
    private final EnumSetting<Side> paperHigher = add(new EnumSetting<>("Paper Higher",
            "Paper: which dispenser fires the higher slot (left and right as you face them). Random follows Outcome",
            Side.RANDOM));
    private final BoolSetting host = add(new BoolSetting("Host Calls",
            "The host calls each round in chat", true));
    private final BoolSetting payOut = add(new BoolSetting("Pay Out",
            "Wins and losses go on your fake balance (see /fakebal)", true));

    /**
     * The round waiting to be announced; while non-null, play fires nothing. Cleared by onTick
     * when the call happens and by onDisable.
     */
    private Result calling;
    /**
     * Where win particles and the TNT effect appear; for Paper it is the dispenser that was
     * powered, not necessarily the left one.
     */
    private class_2338 callAt;
    /**
     * Ticks left before onTick announces calling; it is decremented before the test, so a value of
     * 25 settles the round on the 25th tick.
     */
    private int callIn;

    public CasinoModule() {
        super("Casino", "While larping, dispensers play DonutSMP casino games on your screen: .casino <game> [pick] [bet]", Category.LARP);
    }

    @Override
    public String getInfo() {
        return game.get().title;
    }

    private String pick() {
        String p = pick.get().trim().toLowerCase(Locale.ROOT);
        return p.isEmpty() ? game.get().defaultPick : p;
    }

    /** Play the active game on a dispenser we're larping. Returns true when the casino handled it;
     *  while a round is being called, returns whether the module is enabled. */
    boolean play(class_2338 pos, class_2680 state, ForceDispenserModule dispenser) {
        // A pending round makes an enabled module claim the trigger without firing, so a lever
        // flicked during the countdown doesn't start a second round.
        if (!isEnabled() || calling != null) return isEnabled();
        // paper returns false when no second dispenser sits beside this one, and play then
        // continues as a single-dispenser game.
        if (game.get() == Game.PAPER && paper(pos, state, dispenser)) return true;
        ServerLarpModule larp = DradaNor.getModules().get(ServerLarpModule.class);
        List<Integer> slots = larp.filledDispenserSlots(pos);
        if (slots.isEmpty()) {
            mc.field_1687.method_20290(1001, pos, 0); // click: this dispenser is empty
            if (host.get()) say(class_2561.method_43470("It's empty: open it while larping and fill it first")
                    .method_27692(class_124.field_1080));
            return true;
        }
        String p = pick();
        // judge each filled slot: Win/Lose forces the slot, Fair picks any of them
        List<Integer> winning = new java.util.ArrayList<>();
        List<Integer> losing = new java.util.ArrayList<>();
        // Every filled slot is judged once before the draw to sort it into winners and losers; for
        // example in 50-50 with pick green and slots holding lime wool and red wool, the lime slot
        // lands in winning and the red one in losing.
        for (int slot : slots) (judge(larp.dispenserItem(pos, slot), slot, p).win() ? winning : losing).add(slot);
        List<Integer> from = switch (outcome.get()) {
            case FAIR -> slots;
            case WIN -> winning.isEmpty() ? slots : winning;
            case LOSE -> losing.isEmpty() ? slots : losing;
        };
        // One uniform draw from the chosen list: under FAIR each filled slot has the same chance
        // regardless of its item.
        int slot = from.get(ThreadLocalRandom.current().nextInt(from.size()));
        // Judged before takeFromDispenserSlot removes the item, so the Result names the item that
        // actually fired.
        Result result = judge(larp.dispenserItem(pos, slot).method_7972(), slot, p);
        dispenser.shoot(pos, state, larp.takeFromDispenserSlot(pos, slot), 1);
        calling = result;
        callAt = pos;
        // Setting calling, callAt and callIn together arms onTick; the shot itself has already
        // been fired.
        callIn = 25; // ~1.25s before the round is called
        if (host.get()) say(class_2561.method_43470("Rolling " + game.get().title + "... ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("you're on " + p + " for " + FakeEconomy.money(betAmount()))
                        .method_27692(class_124.field_1068)));
        return true;
    }

    @Override
    public void onTick() {
        // Runs once per tick; the early return covers both no pending round and a countdown still
        // running.
        if (calling == null || --callIn > 0) return;
        Result r = calling;
        // Cleared before the early returns below, so a missing world or a tie still ends the round
        // and unblocks play.
        calling = null;
        if (mc.field_1687 == null) return;
        double stake = betAmount();
        // A tie moves no money and plays no sound; an empty name keeps it fully silent, as when
        // Paper found a half-filled pair.
        if (r.push) {
            if (host.get() && !r.name.isEmpty()) say(class_2561.method_43470(r.name).method_27692(class_124.field_1054)); // e.g. Paper tie
            return;
        }
        // Only a TNT in Russian Roulette sets boom, and such a Result is also a loss, so the
        // losing branch below runs after the effect.
        if (r.boom) {
            mc.field_1687.method_8406(class_2398.field_11221, callAt.method_10263() + 0.5D,
                    callAt.method_10264() + 1, callAt.method_10260() + 0.5D, 0, 0, 0);
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_15152.comp_349(), 1F, 0.8F));
        }
        if (r.win) {
            // With a 1m bet at 2x, chat says you win 2m while the balance rises by the 1m profit;
            // Russian Roulette at 1.2x on 1m shows 1.2m and adds 200k.
            double won = stake * r.pays;
            if (host.get()) say(class_2561.method_43470(r.name + "! ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470("You win ").method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(FakeEconomy.money(won)).method_27692(class_124.field_1060))
                    .method_10852(class_2561.method_43470(" (" + trim(r.pays) + "x)").method_27692(class_124.field_1080)));
            if (payOut.get()) FakeEconomy.add(won - stake); // the payout is profit on top of the stake
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14709, 1.2F, 0.7F));
            // Twelve particles at random points within the block above callAt, each drifting
            // slightly upward.
            for (int i = 0; i < 12; i++) {
                ThreadLocalRandom rand = ThreadLocalRandom.current();
                mc.field_1687.method_8406(class_2398.field_11211,
                        callAt.method_10263() + rand.nextDouble(), callAt.method_10264() + 1 + rand.nextDouble(),
                        callAt.method_10260() + rand.nextDouble(), 0, 0.05, 0);
            }
        } else {
            if (host.get()) say(class_2561.method_43470(r.name + ". ").method_27692(class_124.field_1061)
                    .method_10852(class_2561.method_43470("House wins, you lose ").method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(FakeEconomy.money(stake)).method_27692(class_124.field_1061)));
            // A loss takes the whole stake off the fake balance, matching the amount shown in
            // chat.
            if (payOut.get()) FakeEconomy.add(-stake);
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_15008, 1F, 0.6F));
        }
    }

    @Override
    protected void onDisable() {
        // Drops a pending round without announcing or paying it, so disabling mid-countdown leaves
        // the balance untouched.
        calling = null;
    }

    /** Did this slot's item win the active game, and its payout multiplier. */
    private Result judge(class_1799 stack, int slot, String p) {
        // Joins the item's registry path and its display name, lowercased, so both the item's id
        // and a custom name can match; lime wool gives text that contains lime for colour to find.
        String what = (class_7923.field_41178.method_10221(stack.method_7909()).method_12832() + " "
                + stack.method_7964().getString()).toLowerCase(Locale.ROOT);
        String name = stack.method_7964().getString();
        return switch (game.get()) {
            // Both the item and the pick go through colour, so a pick of lime or emerald counts
            // the same as green.
            case FIFTY_FIFTY -> new Result(stack, name, colour(what).equals(colour(p)), 2, false);
            case FORTY_FIVE_TEN -> {
                String c = colour(what);
                // The multiplier follows the item's colour whether or not it matches: a gold item
                // carries 10 and anything else 2, but pays is only used on a win.
                yield new Result(stack, name, c.equals(colour(p)), c.equals("gold") ? 10 : 2, false);
            }
            case ARMOR_GAME -> new Result(stack, name,
                    what.contains("diamond") || what.contains("netherite"), 3, false);
            // A substring test of the pick against the item text, so the default pick spectral
            // matches a spectral arrow's id.
            case ARROW_GAME -> new Result(stack, name, what.contains(p), 4, false);
            // Slot index 2 is Horse 3 and wins for picks 3 or horse 3; a pick with no digits gives
            // -1, which no slot matches.
            case HORSE_RACING -> new Result(stack, "Horse " + (slot + 1) + " takes it",
                    slot + 1 == number(p), 4, false);
            case PAPER -> new Result(stack, name, true, 2, false); // higher slot wins, decided by the two shots
            // Any item whose id or name contains tnt is the bullet; everything else is a blank
            // that wins at 1.2x.
            case RUSSIAN_ROULETTE -> what.contains("tnt")
                    ? new Result(stack, "BANG", false, 1.2, true)
                    : new Result(stack, "Click, a blank", true, 1.2, false);
            case EVEN_OR_ODD -> {
                // Slot index 3 is slot 4, which is even: it wins for a pick of even and loses for
                // odd, since only picks starting with o count as odd.
                boolean even = (slot + 1) % 2 == 0;
                yield new Result(stack, "Slot " + (slot + 1) + ", " + (even ? "even" : "odd"),
                        even == !p.startsWith("o"), 2, false);
            }
        };
    }

    /** Normalize an item or a typed pick to red, green or gold. */
    private static String colour(String text) {
        // Checks run in order and the first match wins, so text mentioning both gold and red
        // counts as gold; golden and yellow items also count as gold.
        if (text.contains("gold") || text.contains("yellow")) return "gold";
        if (text.contains("green") || text.contains("lime") || text.contains("emerald")) return "green";
        if (text.contains("red")) return "red";
        // Picks that name no known colour compare as the trimmed text itself.
        return text.trim(); // anything else compares as typed
    }

    /** The "1" in "1" or "horse 1", or -1 if there isn't one. */
    private static int number(String text) {
        try {
            // All non-digits are stripped first, so horse 12 gives 12; a pick with no digits
            // leaves an empty string, which fails to parse and gives -1.
            return Integer.parseInt(text.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Paper: find a second dispenser one or two blocks to the side, fire both and let the higher
     * slot number win. Returns false when there's no pair, so the dispenser plays like the other games.
     */
    private boolean paper(class_2338 pos, class_2680 state, ForceDispenserModule dispenser) {
        // The dispenser's facing decides which sides count as left and right.
        class_2350 facing = state.method_11654(class_2315.field_10918);
        // A facing on this axis leaves no sideways direction to search, so this dispenser plays
        // like the other games.
        if (facing.method_10166() == class_2350.class_2351.field_11052) return false;
        // The side to the player's left is derived from the facing; its opposite is treated as the
        // right.
        class_2350 toLeft = facing.method_10170();
        class_2338 left = null, right = null;
        // Gap 1 is checked on both sides before gap 2, and the left side is tried first at each
        // gap, so a dispenser on each side resolves with this one as the right-hand dispenser.
        for (int gap = 1; gap <= 2 && left == null; gap++) { // the lever gap, either side
            if (mc.field_1687.method_8320(pos.method_10079(toLeft, gap)).method_26204() instanceof class_2315) {
                left = pos.method_10079(toLeft, gap);
                right = pos;
            } else if (mc.field_1687.method_8320(pos.method_10079(toLeft.method_10153(), gap)).method_26204() instanceof class_2315) {
                left = pos;
                right = pos.method_10079(toLeft.method_10153(), gap);
            }
        }
        if (left == null) return false;
        ServerLarpModule larp = DradaNor.getModules().get(ServerLarpModule.class);
        List<Integer> leftSlots = larp.filledDispenserSlots(left);
        List<Integer> rightSlots = larp.filledDispenserSlots(right);
        callAt = pos;
        // Longer than the 25 ticks of a single shot, since two items fire.
        callIn = 35; // both shots settle before the call
        if (leftSlots.isEmpty() || rightSlots.isEmpty()) {
            mc.field_1687.method_20290(1001, left, 0); // click on both, so a half-filled pair isn't silent
            mc.field_1687.method_20290(1001, right, 0);
            if (host.get()) say(class_2561.method_43470("Fill both dispensers first (open them while larping)")
                    .method_27692(class_124.field_1080));
            // A silent tie arms the countdown so repeated triggers on a half-filled pair are
            // ignored until it runs out.
            calling = new Result(class_1799.field_8037, "", false, 0, false, true);
            return true;
        }
        // With the default pick left, the player is on the left dispenser.
        boolean mineLeft = !pick().startsWith("r"); // left unless you picked right; left/right/l/r all work
        // A forced Paper Higher side overrides Outcome; with RANDOM, WIN puts the higher slot on
        // the player's side, LOSE on the other, and FAIR forces nothing.
        Boolean leftHigher = switch (paperHigher.get()) {  // null = neither is forced, play it straight
            case LEFT -> true;
            case RIGHT -> false;
            case RANDOM -> switch (outcome.get()) {
                case WIN -> mineLeft;
                case LOSE -> !mineLeft;
                case FAIR -> null;
            };
        };
        int leftSlot, rightSlot;
        ThreadLocalRandom rand = ThreadLocalRandom.current();
        if (leftHigher == null) {
            leftSlot = leftSlots.get(rand.nextInt(leftSlots.size()));
            rightSlot = rightSlots.get(rand.nextInt(rightSlots.size()));
        } else {
            // Forced: the losing side fires its first slot, the winning side a higher one if it has any
            int steal = leftHigher ? rightSlots.get(0) : leftSlots.get(0);
            // Example: left forced higher, right slots [0, 4], left slots [2, 6, 7]; the right
            // fires index 0 and the left fires a random one of 2, 6 or 7.
            List<Integer> winSlots = leftHigher ? leftSlots : rightSlots;
            List<Integer> higher = new java.util.ArrayList<>();
            for (int s : winSlots) if (s > steal) higher.add(s);
            int keep = higher.isEmpty() ? winSlots.get(winSlots.size() - 1) // nothing above the losing slot: take the last
                    : higher.get(rand.nextInt(higher.size()));
            leftSlot = leftHigher ? keep : steal;
            rightSlot = leftHigher ? steal : keep;
        }
        // Each dispenser's block state is read fresh, since the powered one's state passed in may
        // belong to either side.
        dispenser.shoot(left, mc.field_1687.method_8320(left), larp.takeFromDispenserSlot(left, leftSlot), 1);
        dispenser.shoot(right, mc.field_1687.method_8320(right), larp.takeFromDispenserSlot(right, rightSlot), 1);
        if (host.get()) say(class_2561.method_43470("Paper! ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("you're on " + (mineLeft ? "left" : "right") + " for "
                        + FakeEconomy.money(betAmount())).method_27692(class_124.field_1068)));
        String name = "Left slot " + (leftSlot + 1) + ", right slot " + (rightSlot + 1);
        // Slot indices are compared, so left index 5 against right index 1 makes left higher and a
        // player on left wins 2x; equal indices are a tie that returns the bet.
        calling = leftSlot == rightSlot
                ? new Result(class_1799.field_8037, name + ", a tie: bets back", false, 0, false, true)
                : new Result(class_1799.field_8037, name, (leftSlot > rightSlot) == mineLeft, 2, false);
        return true;
    }

    private static void option(List<Result> results, List<Double> weights, double weight, Result result) {
        results.add(result);
        weights.add(weight);
    }

    private static class_1799 stack(class_1792 item, int count) {
        return new class_1799(item, count);
    }

    private static int horse(String pick) {
        return switch (pick) {
            case "leather" -> 0;
            case "iron" -> 1;
            case "gold", "golden" -> 2;
            case "diamond" -> 3;
            default -> {
                try {
                    yield Integer.parseInt(pick.replaceAll("[^0-9]", "")) - 1; // "3" or "horse 3"
                } catch (NumberFormatException e) {
                    yield -1; // no number and no armor name
                }
            }
        };
    }

    private double betAmount() {
        try {
            // Any parse failure, including a blank bet or a bare k, counts as a zero stake, and
            // negative amounts are clamped to zero.
            return Math.max(0, parse(bet.get()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void say(class_2561 message) {
        // Every casino message gets the same coloured prefix before going to local chat.
        Mc.addChat(class_2561.method_43470("[Casino] ").method_27692(class_124.field_1076).method_10852(message));
    }

    private static String trim(double v) {
        // Whole multipliers print without a decimal: 2.0 shows as 2, 1.2 stays 1.2.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Parse 250k / 1.5m / 1b / plain numbers into a dollar amount. */
    private static double parse(String text) {
        // Commas and dollar signs are dropped first, so $1,500k parses like 1500k.
        String clean = text.replace(",", "").replace("$", "").trim().toLowerCase(Locale.ROOT);
        // Only the last character chooses the scale; an empty string maps to a space so it falls
        // to the default of 1.
        double scale = switch (clean.isEmpty() ? ' ' : clean.charAt(clean.length() - 1)) {
            case 'k' -> 1_000;
            case 'm' -> 1_000_000;
            case 'b' -> 1_000_000_000;
            case 't' -> 1_000_000_000_000.0;
            default -> 1;
        };
        // The suffix is cut off before parsing: 1.5m becomes 1.5 times 1,000,000, which is
        // 1,500,000.
        if (scale != 1) clean = clean.substring(0, clean.length() - 1);
        return Double.parseDouble(clean) * scale;
    }

    public void command(String[] args) {
        // With no word after the command name, prints the current setup, the active game's rules
        // and the list of game names.
        if (args.length < 2) {
            ChatUtil.info("Casino: " + game.get().title + ", pick " + pick() + ", bet " + bet.get()
                    + ", " + outcome.getDisplayName() + (isEnabled() ? "" : " (off)")
                    + ". " + game.get().rules);
            StringBuilder games = new StringBuilder();
            // Game names are listed lowercased with dashes in place of underscores, the form the
            // matching below accepts.
            for (Game g : Game.values()) games.append(games.isEmpty() ? "" : ", ")
                    .append(g.name().toLowerCase(Locale.ROOT).replace('_', '-'));
            ChatUtil.info("Usage: .casino <game> [pick] [bet] | win | lose | fair | off"
                    + " | paper force left|right|off. Games: " + games);
            return;
        }
        String word = args[1].toLowerCase(Locale.ROOT);
        switch (word) {
            case "off" -> {
                setEnabled(false);
                ChatUtil.info("Casino off");
            }
            case "win", "lose", "fair" -> {
                // valueOf can't fail here because word is limited to the three names of Outcome.
                outcome.set(Outcome.valueOf(word.toUpperCase(Locale.ROOT)));
                if (!isEnabled()) setEnabled(true);
                DradaNor.getConfig().save();
                ChatUtil.info("Casino rounds: " + outcome.getDisplayName());
            }
            default -> {
                Game chosen = null;
                // Dashes and underscores are stripped before comparing against both the enum name
                // and the title, so 50-50, fifty_fifty and armor-game all match.
                String wanted = word.replace("-", "").replace("_", "");
                for (Game g : Game.values()) {
                    if (g.name().replace("_", "").equalsIgnoreCase(wanted)
                            || g.title.replace("-", "").replace(" ", "").equalsIgnoreCase(wanted)) {
                        chosen = g;
                    }
                }
                if (chosen == null) {
                    ChatUtil.info("No game called " + args[1] + ". Try .casino");
                } else {
                    game.set(chosen);
                    // .casino paper force takes its side from the next word; a missing word or
                    // anything not starting with l or r sets RANDOM.
                    if (chosen == Game.PAPER && args.length > 2 && args[2].equalsIgnoreCase("force")) {
                        // .casino paper force left|right|off: which dispenser gets the higher number
                        String side = args.length > 3 ? args[3].toLowerCase(Locale.ROOT) : "off";
                        paperHigher.set(side.startsWith("l") ? Side.LEFT : side.startsWith("r") ? Side.RIGHT : Side.RANDOM);
                        if (!isEnabled()) setEnabled(true);
                        DradaNor.getConfig().save();
                        ChatUtil.info(paperHigher.get() == Side.RANDOM
                                ? "Paper: neither dispenser forced"
                                : "Paper: the " + paperHigher.getDisplayName().toLowerCase(Locale.ROOT)
                                + " dispenser gets the higher number");
                        // Leaves the switch before pick and bet are touched, so the force command
                        // keeps the current pick and bet.
                        break;
                    }
                    // Choosing a game without a pick clears Pick so the game's default applies;
                    // the bet is replaced only when one is given.
                    pick.set(args.length > 2 ? args[2] : "");
                    if (args.length > 3) bet.set(args[3]);
                    if (!isEnabled()) setEnabled(true);
                    DradaNor.getConfig().save();
                    ChatUtil.info(chosen.title + ": " + chosen.rules + " You're on " + pick()
                            + " for " + FakeEconomy.money(betAmount())
                            + ". Power a dispenser while larping to play.");
                }
            }
        }
    }
}
