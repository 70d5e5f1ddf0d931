/*
 * Intercepts outgoing chat command packets so that some commands are answered locally instead of
 * by the server. /fakebal is always handled here, the /bal family only while a fake balance is
 * set, and /shop and /sell only while larping. The balance lives on the ScoreboardEdit module as a
 * double, where -1 means off. Menus are not opened from the packet path; the single static
 * `pending` Runnable is queued and then run by tick(). The sell and shop menus are local 54-slot
 * containers whose sales and purchases all go through add(), which starts from the real ledger
 * balance while the fake one is off.
 */
package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.larp.LedgerModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.LocalMenu;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3917;
import net.minecraft.class_476;
import net.minecraft.class_5250;
import net.minecraft.class_7472;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.class_9449;

/**
 * A client-side fake balance kept on the ScoreboardEdit module. While it's set, /bal and /balance
 * show it instead of the server's answer. While larping, /sell and /shop open local menus that pay
 * into and spend from it (starting from the real balance while it's off). Off, those commands go
 * to the server as normal.
 */
public final class FakeEconomy {

    /**
     * Client instance fetched once when the class loads and shared by every static method and both
     * menus.
     */
    private static final class_310 mc = class_310.method_1551();
    /** A menu to open on the next tick. */
    private static Runnable pending;

    private FakeEconomy() {}

    private static ScoreboardEditModule board() {
        return DradaNor.getModules().get(ScoreboardEditModule.class);
    }

    private static ServerLarpModule larp() {
        return DradaNor.getModules().get(ServerLarpModule.class);
    }

    /** The fake balance while it's on, -1 while it's off. */
    public static double balance() {
        // The value comes straight from the ScoreboardEdit module, so the sidebar and /bal always
        // read the same number.
        return board().fakeBalance();
    }

    public static boolean on() {
        // Zero counts as on, so a fake balance spent down to $0 keeps overriding /bal rather than
        // falling back to the real one.
        return balance() >= 0;
    }

    private static void set(double amount) {
        // Any negative amount collapses to -1 (off). Other amounts round to cents: 12.345 gives
        // floor(1234.5 + 0.5) / 100 = 12.35, and 12.344 gives floor(1234.9) / 100 = 12.34. Setting
        // a value also switches the board module on so the sidebar shows it, while set(-1) leaves
        // the module enabled.
        board().setFakeBalance(amount < 0 ? -1 : Math.floor(amount * 100 + 0.5) / 100);
        if (amount >= 0 && !board().isEnabled()) board().setEnabled(true);
    }

    private static double start() {
        // While off, the starting point is the LedgerModule balance, and a negative reading from
        // it counts as 0.
        if (on()) return balance();
        double real = DradaNor.getModules().get(LedgerModule.class).balance();
        return real >= 0 ? real : 0;
    }

    /** Adds to the fake balance (starting from the real one while it's off), clamped at zero. */
    public static void add(double amount) {
        set(Math.max(0, start() + amount));
    }

    /**
     * Formatting is left to ServerLarpModule.shortMoney, with a leading dollar sign added here.
     */
    public static String money(double amount) {
        return "$" + ServerLarpModule.shortMoney(amount);
    }

    /** Returns true for commands handled here instead of by the server: /fakebal, and /bal, /sell and /shop when they're ours. */
    public static boolean intercept(class_2596<?> packet) {
        // Both packet types carry the typed text without the slash. Any other packet yields null
        // and goes to the server untouched.
        String command = packet instanceof class_7472 plain ? plain.comp_808()
                : packet instanceof class_9449 signed ? signed.comp_2532() : null;
        // Without a player there is nothing to show, so the command is left for the server.
        if (command == null || mc.field_1724 == null) return false;
        // Trimming first keeps leading spaces from producing an empty first word. An all-blank
        // command still splits to [""], which the next check catches.
        String[] words = command.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) return false;
        String name = words[0].toLowerCase(Locale.ROOT);
        int colon = name.indexOf(':');
        // A namespaced command such as "foo:bal" is matched on the part after the colon, "bal".
        if (colon >= 0) name = name.substring(colon + 1);
        return switch (name) {
            case "shop" -> {
                if (!larp().isLarping()) yield false;
                // -1 opens the category picker rather than a category page.
                pending = () -> openShop(-1);
                yield true;
            }
            case "sell" -> {
                if (!larp().isLarping()) yield false;
                pending = FakeEconomy::openSell;
                yield true;
            }
            case "bal", "balance", "money" -> {
                if (!on()) yield false;
                // /bal followed by a name is only answered here when the name is the player's own,
                // ignoring case. A balance lookup for anyone else still goes to the server.
                if (words.length > 1 && !words[1].equalsIgnoreCase(mc.field_1724.method_7334().name())) yield false;
                // Run through mc.execute, so the reply is added to chat on the client thread after
                // the packet is swallowed.
                mc.execute(FakeEconomy::sayBalance);
                yield true;
            }
            case "fakebal", "fakebalance", "fakemoney" -> {
                // The whole word array is passed on, so the command name sits at args[0] just as
                // it does for the dot command.
                mc.execute(() -> command(words));
                yield true;
            }
            default -> false;
        };
    }

    /** Runs a pending menu open. */
    static void tick() {
        // Waits while there is no player. pending is cleared before running, so a Runnable that
        // throws is not retried on every tick.
        if (pending == null || mc.field_1724 == null) return;
        Runnable run = pending;
        pending = null;
        run.run();
    }

    /** .fakebal and /fakebal. */
    public static void command(String[] args) {
        String usage = "Usage: .fakebal <amount|add <amount>|take <amount>|off>  (or /fakebal): "
                + "what /bal and the sidebar say; /sell and /shop use it while larping";
        // With no argument, it shows the balance if one is set, else the usage text.
        if (args.length < 2) {
            if (on()) sayBalance();
            else ChatUtil.info("Fake balance is off. " + usage);
            return;
        }
        String what = args[1].toLowerCase(Locale.ROOT);
        try {
            switch (what) {
                // set(-1) turns the fake balance off without turning the board module off.
                case "off", "reset", "clear", "real" -> {
                    set(-1);
                    ChatUtil.info("Fake balance off: /bal and the sidebar show your real one again");
                    return;
                }
                // add and take go through add(), so they start from the real balance while off and
                // stop at zero. For example, with a real balance of 500, ".fakebal take 800" sets
                // the fake balance to 0.
                case "add", "give", "+" -> add(parse(args, 2));
                case "take", "remove", "sub", "-" -> add(-parse(args, 2));
                // set and a bare amount go straight to set(), so a negative amount here turns the
                // balance off instead of clamping it. ".fakebal 2500" reaches the default case and
                // parses args[1].
                case "set" -> set(parse(args, 2));
                default -> set(parse(args, 1));
            }
        } catch (RuntimeException _e) {
            ChatUtil.info(usage);
            return;
        }
        ChatUtil.info("Fake balance: " + money(balance()));
    }

    private static double parse(String[] args, int at) {
        // Guards the index so that "add" with no amount fails into the usage path.
        if (at >= args.length) throw new IllegalArgumentException();
        return ServerLarpModule.parseMoney(args[at]);
    }

    /** What /bal says back. */
    private static void sayBalance() {
        // Both callers check on() first, so balance() is never -1 here.
        Mc.addChat(class_2561.method_43470("You have ").method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(money(balance())).method_27692(class_124.field_1060)));
    }

    //~ /sell

    private static final Map<class_1792, Double> SELL = new LinkedHashMap<>();

    static {
        // The entries alternate item and price. Most prices are int literals and a few are
        // fractional doubles, which is why the loop below reads them through Number.
        Object[] table = {class_1802.field_8849, 250_000, class_1802.field_8833, 150_000, class_1802.field_8137, 75_000,
            class_1802.field_8840, 1_000_000,
            class_1802.field_8668, 90_000, class_1802.field_22018, 90_000,
            class_1802.field_22020, 10_000, class_1802.field_22021, 2_400, class_1802.field_22019, 2_400,
            class_1802.field_22022, 14_000, class_1802.field_22024, 14_000, class_1802.field_22025, 14_000,
            class_1802.field_22027, 14_000, class_1802.field_22028, 14_000, class_1802.field_22029, 14_000,
            class_1802.field_22030, 14_000, class_1802.field_49814, 120_000,
            class_1802.field_8288, 1_500, class_1802.field_8367, 6_000, class_1802.field_8463, 120,
            class_1802.field_8301, 60,
            class_1802.field_8603, 1_080, class_1802.field_8477, 120, class_1802.field_8733, 450, class_1802.field_8687, 50,
            class_1802.field_8494, 270, class_1802.field_8695, 30, class_1802.field_8773, 135,
            class_1802.field_8620, 15, class_1802.field_8281, 8, class_1802.field_8634, 12,
            class_1802.field_8287, 20, class_1802.field_8894, 15, class_1802.field_8070, 40,
            class_1802.field_8815, 600, class_1802.field_8545, 1_300, class_1802.field_8547, 9_000,
            class_1802.field_49813, 60_000,
            class_1802.field_49098, 6, class_1802.field_49821, 25, class_1802.field_8398, 600, class_1802.field_8791, 9_000,
            class_1802.field_8575, 2_500,
            class_1802.field_8054, 4, class_1802.field_8606, 3, class_1802.field_8276, 3, class_1802.field_8511, 1,
            class_1802.field_8680, 3, class_1802.field_8777, 8, class_1802.field_8135, 10, class_1802.field_8614, 30,
            class_1802.field_17531, 2, class_1802.field_17520, 2, class_1802.field_17518, 3, class_1802.field_8497, 1,
            class_1802.field_8861, 2, class_1802.field_8179, 1, class_1802.field_8567, 1, class_1802.field_8790, 2,
            class_1802.field_8116, 2, class_1802.field_16998, 1, class_1802.field_17532, 1, class_1802.field_8648, 1,
            class_1802.field_8107, 2, class_1802.field_8745, 5, class_1802.field_8046, 3, class_1802.field_8389, 3,
            class_1802.field_8726, 2, class_1802.field_8153, 2, class_1802.field_8748, 2, class_1802.field_8397, 3,
            class_1802.field_8880, 1, class_1802.field_8794, 3, class_1802.field_8662, 6, class_1802.field_8434, 8,
            class_1802.field_8429, 2, class_1802.field_8209, 2, class_1802.field_8245, 4, class_1802.field_8504, 3,
            class_1802.field_8601, 4, class_1802.field_8725, 3, class_1802.field_8479, 2, class_1802.field_8469, 1,
            class_1802.field_8600, 1, class_1802.field_20412, 0.5, class_1802.field_20391, 1,
            class_1802.field_8831, 0.25, class_1802.field_8858, 1, class_1802.field_8583, 3, class_1802.field_8684, 3,
            class_1802.field_8170, 3
        };
        // Walks the pairs in steps of two. LinkedHashMap keeps table order, and a repeated item
        // would keep the later price.
        for (int i = 0; i < table.length; i += 2) SELL.put((class_1792) table[i], ((Number) table[i + 1]).doubleValue());
    }

    /** What an item goes for: a price you gave it on the larp, else the table, else nothing. */
    public static double sellPrice(class_1799 stack) {
        // A larp price above zero wins. Otherwise the table is used, and an item missing from both
        // is worth 0.0, which the sell menu treats as unsellable.
        double custom = larp().worthEach(stack);
        if (custom > 0) return custom;
        return SELL.getOrDefault(stack.method_7909(), 0.0);
    }

    private static void openSell() {
        class_1661 inventory = mc.field_1724.method_31548();
        SellMenu menu = new SellMenu(inventory);
        // The same local menu is assigned to the player's field_7512 and passed to the screen, so
        // both refer to this handler.
        mc.field_1724.field_7512 = menu;
        Mc.setScreen(new class_476(menu, inventory, class_2561.method_43470("Sell Items")));
    }

    /** A chest you put things in; closing it sells the good stuff (paying fake money) and hands
        back what doesn't sell. */
    private static final class SellMenu extends class_1707 implements LocalMenu {
        /**
         * Selling and the refund happen at most once per menu, even if method_7595 runs again.
         */
        private boolean done;

        SellMenu(class_1661 inventory) {
            // A six-row, 54-slot container created locally, the same layout the shop uses.
            super(class_3917.field_17327, 121, inventory, new class_1277(54), 6);
        }

        @Override
        public void method_7595(class_1657 player) {
            if (!done) {
                done = true;
                double total = 0;
                int sold = 0;
                List<class_1799> back = new ArrayList<>();
                // Priced stacks add price times count. For example, 3 items at 120 and 64 at 2
                // give total 360 + 128 = 488 and sold 67. Unpriced stacks are copied so they can
                // be handed back.
                for (int i = 0; i < method_7629().method_5439(); i++) {
                    class_1799 stack = method_7629().method_5438(i);
                    if (stack.method_7960()) continue;
                    double each = sellPrice(stack);
                    if (each > 0) {
                        total += each * stack.method_7947();
                        sold += stack.method_7947();
                    } else back.add(stack.method_7972());
                }
                // The container is cleared only after the tally, so sold items disappear and
                // unsold ones exist only as the copies in back.
                method_7629().method_5448();
                for (class_1799 stack : back) player.method_31548().method_7394(stack);
                if (sold > 0) {
                    // Paid through add(), so a first sale while off starts from the real balance.
                    add(total);
                    Mc.addChat(class_2561.method_43470("You sold ").method_27692(class_124.field_1068)
                        .method_10852(class_2561.method_43470(sold + " item" + (sold == 1 ? "" : "s"))
                            .method_27692(class_124.field_1075))
                        .method_10852(class_2561.method_43470(" for ").method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(money(total)).method_27692(class_124.field_1060)));
                    mc.method_1483().method_4873(class_1109.method_4757(
                        class_3417.field_14627, 1.2f, 0.7f));
                }
                // Counts stacks rather than items, matching the size of the back list.
                if (!back.isEmpty()) ChatUtil.info(back.size() + " stack"
                    + (back.size() == 1 ? " doesn't" : "s don't") + " sell, so "
                    + (back.size() == 1 ? "it's" : "they're") + " back in your inventory "
                    + "(set a price with .larp worth <item> <price>)");
            }
            // The superclass close runs every time, including after a repeat call.
            super.method_7595(player);
        }
    }

    //~ /shop

    private record Category(String name, class_1792 icon, Object[] items) {}

    /**
     * The picker places categories at five fixed slots (20 to 24) indexed by category number, so
     * this array cannot grow past five entries without extending those slot arrays.
     */
    private static final Category[] SHOP = {
        new Category("End", class_1802.field_20399, new Object[]{
            class_1802.field_8634, 15, class_1802.field_8301, 80, class_1802.field_8281, 12,
            class_1802.field_8815, 900, class_1802.field_8545, 2000, class_1802.field_8466, 120,
            class_1802.field_8233, 6, class_1802.field_20399, 2, class_1802.field_20393, 4, class_1802.field_8613, 50}),
        new Category("Nether", class_1802.field_8328, new Object[]{
            class_1802.field_8894, 25, class_1802.field_8790, 4, class_1802.field_8801, 10,
            class_1802.field_8155, 4, class_1802.field_8135, 15, class_1802.field_8070, 60,
            class_1802.field_23141, 400, class_1802.field_22421, 40, class_1802.field_8067, 4,
            class_1802.field_8328, 1, class_1802.field_22019, 3500, class_1802.field_41946, 9000}),
        new Category("Gear", class_1802.field_8288, new Object[]{
            class_1802.field_8288, 2500, class_1802.field_8463, 200, class_1802.field_8367, 9000,
            class_1802.field_8287, 30, class_1802.field_8639, 5, class_1802.field_8107, 2, class_1802.field_8786, 15,
            class_1802.field_49098, 10, class_1802.field_8626, 40, class_1802.field_8547, 14000,
            class_1802.field_8833, 220000, class_1802.field_49814, 180000, class_1802.field_8849, 400000}),
        new Category("Food", class_1802.field_8071, new Object[]{
            class_1802.field_8071, 8, class_1802.field_8176, 5, class_1802.field_8261, 5,
            class_1802.field_8229, 3, class_1802.field_8512, 3, class_1802.field_8741, 6, class_1802.field_17534, 30,
            class_1802.field_16998, 1, class_1802.field_20417, 6}),
        new Category("Blocks", class_1802.field_8270, new Object[]{
            class_1802.field_8603, 1500, class_1802.field_22018, 140000, class_1802.field_8494, 400,
            class_1802.field_8773, 200, class_1802.field_8733, 700, class_1802.field_8668, 140000,
            class_1802.field_8583, 5, class_1802.field_20391, 2, class_1802.field_8280, 3, class_1802.field_20402, 16,
            class_1802.field_8305, 30, class_1802.field_8239, 60})
    };

    /**
     * Shared by the picker (-1) and category pages; the title names the category when one is
     * chosen.
     */
    private static void openShop(int category) {
        class_1661 inventory = mc.field_1724.method_31548();
        ShopMenu menu = new ShopMenu(inventory, category);
        mc.field_1724.field_7512 = menu;
        Mc.setScreen(new class_476(
            menu, inventory, class_2561.method_43470(category < 0 ? "Shop" : "Shop - " + SHOP[category].name())));
    }

    private static class_5250 plain(String text, class_124 color) {
        // Builds literal text with the given colour and method_10978(false). It is used for every
        // name and lore line in the shop.
        return class_2561.method_43470(text).method_27694(s -> s.method_10978(false).method_10977(color));
    }

    /**
     * Mutates the given stack, setting name and lore components, and returns that same stack.
     */
    private static class_1799 named(class_1799 stack, class_2561 name, List<class_2561> lore) {
        stack.method_57379(class_9334.field_49631, name);
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    /** The fake shop: a category picker, then a page of items per category, drawn locally. */
    private static final class ShopMenu extends class_1707 implements LocalMenu {
        /**
         * Both sit in the bottom row (45 to 53), which fill() first covers with panes and then
         * overwrites.
         */
        private static final int BACK = 49;
        private static final int BALANCE = 53;

        private final int category;

        ShopMenu(class_1661 inventory, int category) {
            super(class_3917.field_17327, 121, inventory, new class_1277(54), 6);
            this.category = category;
            // Filled in the constructor so the contents exist before the screen is shown.
            fill();
        }

        private void fill() {
            class_1263 box = method_7629();
            // Clearing first matters because fill() runs again after every purchase to redraw the
            // balance.
            box.method_5448();
            class_1799 pane = named(new class_1799(class_1802.field_8141),
                class_2561.method_43470(" "), List.of());
            // Each slot gets its own copy so the filler stacks are not one shared instance.
            for (int i = 45; i < 54; i++) box.method_5447(i, pane.method_7972());
            if (category < 0) {
                int[] spots = {20, 21, 22, 23, 24};
                for (int c = 0; c < SHOP.length; c++) box.method_5447(spots[c], named(
                    new class_1799(SHOP[c].icon()),
                    plain(SHOP[c].name(), class_124.field_1075).method_27692(class_124.field_1067),
                    List.of(plain("Click to browse", class_124.field_1080))));
            } else {
                Object[] items = SHOP[category].items();
                // Items fill slots 0 to 44 in list order, and the slot index doubles as the item
                // index when a click comes in.
                for (int i = 0; i < items.length / 2 && i < 45; i++) {
                    class_1792 item = (class_1792) items[i * 2];
                    double price = ((Number) items[i * 2 + 1]).doubleValue();
                    // The item's max stack size drives the shift-click offer, which only appears
                    // when more than one fits in a stack.
                    int stack = new class_1799(item).method_7914();
                    List<class_2561> lore = new ArrayList<>();
                    lore.add(plain("Price: ", class_124.field_1080).method_10852(plain(money(price), class_124.field_1060)));
                    lore.add(class_2561.method_43473());
                    lore.add(plain("Click to buy 1", class_124.field_1054));
                    if (stack > 1) lore.add(plain("Shift-click to buy " + stack + " ("
                        + money(price * stack) + ")", class_124.field_1054));
                    class_1799 shown = new class_1799(item);
                    shown.method_57379(class_9334.field_49632, new class_9290(lore));
                    box.method_5447(i, shown);
                }
                box.method_5447(BACK, named(new class_1799(class_1802.field_8107),
                    plain("Back", class_124.field_1061), List.of()));
            }
            // Shows start(), so with the fake balance off the shop displays and spends from the
            // real balance.
            box.method_5447(BALANCE, named(new class_1799(class_1802.field_17525),
                plain("Your balance", class_124.field_1065),
                List.of(plain(money(start()), class_124.field_1060))));
        }

        @Override
        public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
            // Slots 0 to 53 are the local container. Clicks in the player's own inventory fall
            // through to normal handling.
            boolean ours = slot >= 0 && slot < 54;
            if (ours) {
                // Only the two allowed click types act; any other action on a menu slot is
                // swallowed.
                if (type != class_1713.field_7790 && type != class_1713.field_7794) return;
                if (category < 0) {
                    int[] spots = {20, 21, 22, 23, 24};
                    for (int c = 0; c < SHOP.length; c++) if (spots[c] == slot) {
                        int chosen = c;
                        // The choice is copied into an effectively final local for the lambda.
                        // Opening waits for the next tick.
                        click(() -> openShop(chosen));
                    }
                } else if (slot == BACK) {
                    click(() -> openShop(-1));
                } else {
                    Object[] items = SHOP[category].items();
                    // Slots past the last item, including the panes and the balance slot, do
                    // nothing.
                    if (slot >= items.length / 2) return;
                    // The second allowed click type buys a full stack; the other buys one.
                    buy((class_1792) items[slot * 2], ((Number) items[slot * 2 + 1]).doubleValue(),
                        type == class_1713.field_7794, player);
                    // Redraws so the balance slot reflects the purchase.
                    fill();
                }
                return;
            }
            super.method_7593(slot, button, type, player);
        }

        /** Plays the menu click and remembers where this one was headed. */
        private static void click(Runnable then) {
            mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
            // Opening from inside the click handler is deferred; tick() opens the next menu.
            pending = then;
        }

        @Override
        public class_1799 method_7601(class_1657 player, int index) {
            // Quick-move always returns an empty stack, so nothing can be shift-moved into or out
            // of this menu.
            return class_1799.field_8037;
        }
    }

    /** Buys one item, or a full stack on shift-click, paying only for what fits. */
    private static void buy(class_1792 item, double price, boolean stack, class_1657 player) {
        // A stack buy charges up front for max stack size. For example, at 2500 each with a stack
        // size of 64, cost is 160000, checked against start().
        int count = stack ? new class_1799(item).method_7914() : 1;
        double cost = price * count;
        double have = start();
        String name = new class_1799(item).method_7964().getString();
        // Can't afford: a message and a sound, and nothing changes.
        if (have < cost) {
            Mc.addChat(class_2561.method_43470("You can't afford that! ").method_27692(class_124.field_1061)
                .method_10852(class_2561.method_43470(count + "x " + name + " costs " + money(cost))
                    .method_27692(class_124.field_1080)));
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_15008, 1.0f, 0.6f));
            return;
        }
        class_1799 bought = new class_1799(item, count);
        // Insertion leaves whatever didn't fit in `bought`, so its remaining count tells how many
        // were placed.
        player.method_31548().method_7394(bought);
        // For example, asking for 64 with room for 40 leaves 24, so got is 40 and only 40 × price
        // is charged.
        int got = count - bought.method_7947();
        if (got == 0) {
            ChatUtil.info("Your inventory's full");
            return;
        }
        // Spending goes through add(), so it starts from the real balance while off and clamps at
        // zero.
        add(-price * got);
        Mc.addChat(class_2561.method_43470("You bought ").method_27692(class_124.field_1068)
            .method_10852(class_2561.method_43470(got + "x " + name).method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470(" for ").method_27692(class_124.field_1068))
            .method_10852(class_2561.method_43470(money(price * got)).method_27692(class_124.field_1060)));
        mc.method_1483().method_4873(class_1109.method_4757(
            class_3417.field_14627, 1.4f, 0.6f));
    }
}
