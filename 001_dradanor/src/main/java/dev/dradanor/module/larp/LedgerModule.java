package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.gui.Glass;
import dev.dradanor.module.Category;
import dev.dradanor.module.hud.IslandModule;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import org.lwjgl.glfw.GLFW;

/**
 * Ledger: a crypto wallet app. Holds a bag of coins that only changes when crypto is
 * deposited or an operation is performed, with drifting prices underneath so their
 * dollar value moves. Crypto arrives now and then with a wallet notification, and every
 * send, swap and buy is recorded in a history. The app itself is {@link LedgerScreen}.
 */
public class LedgerModule extends dev.dradanor.module.Module {
    private static final int TOAST_WIDTH = 176, TOAST_HEIGHT = 40, TOAST_GAP = 4;
    private static final long SLIDE = 260;      // ms slide in and out
    private static final long SLIDE_IN = 90;    // ms the glow-in uses
    private static final int MAX_HISTORY = 60;

    public enum Placement {TOP, TOP_RIGHT, BOTTOM_RIGHT}

    public record Operation(Coin coin, double amount, double usd, long time, boolean received, String address) {
    }

    /**
     * A payment on the SERVER, read out of the chat line the server prints when it
     * happens. Kept separate from the holdings ledger, which is your own crypto.
     */
    public record Payment(String player, double amount, boolean received, long time) {
    }

    private record Toast(Operation op, Payment pay, long time) {
    }

    /** How long a notification stays up, live from the Pop-up Time slider. */
    private long life() {
        return Math.round(popupTime.get() * 1000.0);
    }

    /** Opens the wallet app. */
    private final KeySetting openKey = add(new KeySetting("Open Key", "Opens the wallet app. Or use .ledger", GLFW.GLFW_KEY_N));
    /** Plays the fake PIN pad and device unlock before the wallet opens. */
    private final BoolSetting unlock = add(new BoolSetting("Unlock Animation", "The device asks for its PIN before the app opens", true));

    /** Whether wallet notifications show up randomly. */
    private final BoolSetting deposits = add(new BoolSetting("Deposits", "Random crypto comes in now and then, with a wallet notification", true));
    /** How long a deposit or transaction notification stays on screen, in seconds. */
    private final NumberSetting popupTime = add(new NumberSetting("Pop-up Time", "How long deposit and transaction notifications stay on screen, in seconds", 5.5, 2, 15, .5));
    /** Range between deposits, in seconds. */
    private final NumberSetting minInterval = (NumberSetting) add(new NumberSetting("Min Interval", "Shortest wait between deposits, in seconds", 20, 3, 300, 1)).visibleWhen(deposits::get);
    private final NumberSetting maxInterval = (NumberSetting) add(new NumberSetting("Max Interval", "Longest wait between deposits, in seconds", 120, 3, 600, 1)).visibleWhen(deposits::get);
    /** Deposit size range, in thousands of dollars. */
    private final NumberSetting minDeposit = (NumberSetting) add(new NumberSetting("Min Deposit", "Smallest deposit, in thousands of dollars", 2, 0.5, 100, .5)).visibleWhen(deposits::get);
    private final NumberSetting maxDeposit = (NumberSetting) add(new NumberSetting("Max Deposit", "Biggest deposit, in thousands of dollars", 120, 5, 1000, 5)).visibleWhen(deposits::get);

    /** Where the notifications show. */
    private final EnumSetting<Placement> placement = add(new EnumSetting<>("Placement", "Where the notifications show", Placement.TOP));
    /** A chime with each notification. */
    private final BoolSetting sound = add(new BoolSetting("Sound", "A chime with each notification", true));
    /** Also notes each deposit in chat. */
    private final BoolSetting chat = add(new BoolSetting("Chat Message", "Also note each deposit in chat", false));

    private final StringSetting holdingsSaved = (StringSetting) add(new StringSetting("Holdings", "", "BTC=4.2817,ETH=61.0923,SOL=1840.5,USDT=250000")).visibleWhen(() -> false);
    private final StringSetting historySaved = (StringSetting) add(new StringSetting("History", "", "")).visibleWhen(() -> false);
    private final StringSetting pricesSaved = (StringSetting) add(new StringSetting("Prices", "", "")).visibleWhen(() -> false);

    private final Map<Coin, Double> holdings = new EnumMap<>(Coin.class);
    private final Map<Coin, Double> basePrices = new EnumMap<>(Coin.class);
    private final Map<Coin, Double> drift = new EnumMap<>(Coin.class);   // fraction off the base price right now
    private final List<Operation> history = new ArrayList<>();
    private final List<Toast> toasts = new ArrayList<>();
    private final Random random = new Random();
    private String loadedHoldings, loadedHistory, loadedPrices;
    private int nextDepositTicks = -1;

    // Server payments: a notification when someone pays you on the SERVER.
    private final BoolSetting paymentAlerts = add(new BoolSetting("Payment Alerts", "A notification with their name and the amount whenever a player pays you on the server", true));
    private final StringSetting paymentsSaved = (StringSetting) add(new StringSetting("Payments", "", "")).visibleWhen(() -> false);

    public LedgerModule() {
        super("Ledger", "A wallet app with your DonutSMP money and who paid you, plus a crypto wallet with deposit notifications. Use .ledger", Category.LARP);
        // Starting drift falls in [-0.028, 0.052), leaning positive. USDT keeps this value for the
        // whole session, since onTick never moves it.
        for (Coin coin : Coin.values()) drift.put(coin, (random.nextDouble() - 0.35) * .08);    // a bit of market history at start

        // Reads payment lines and replies to "bal" out of server messages. Returning false
        // drops the message before it lands in chat or the action bar.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Any runtime error while reading the line lets the message through unchanged, so chat
            // is never lost to a parse failure.
            try {
                return serverMessage(message.getString(), overlay);
            } catch (RuntimeException e) {
                return true;
            }
        });
    }

    // ---- Server payments, read from the lines the server prints. Kept separate from
    // holdings: this is money on the server, not crypto in the wallet.

    /** A dollar figure with no decimals when whole and two otherwise, no spaces, never rounded up. */
    public static String plainAmount(double value) {
        // The value is floored to cents first. Example: 12.349 gives "12.34" and 5.0 gives "5".
        double cents = Math.floor(value * 100) / 100.0;
        return cents == Math.rint(cents) ? String.format(Locale.ROOT, "%.0f", cents) : String.format(Locale.ROOT, "%.2f", cents);
    }

    /** "[player] paid you $ 100,000" */
    private static final Pattern PAID_YOU = Pattern.compile("^(\\S{1,20}) paid you \\$ ?([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");
    /** "You paid [player] $ 100,000" */
    private static final Pattern YOU_PAID = Pattern.compile("^You paid (\\S{1,20}) \\$ ?([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");
    /** A dollar figure anywhere, and any bare number, in a server line. */
    private static final Pattern DOLLARS = Pattern.compile("\\$\\s?([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");
    private static final Pattern NUMBER = Pattern.compile("([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");

    private static final int MAX_PAYMENTS = 100;
    /** How long a "bal" reply is awaited, and the least time between two requests. */
    private static final long BALANCE_WAIT = 5_000, BALANCE_EVERY = 15_000;
    private final List<Payment> payments = new ArrayList<>();
    private String loadedPayments;

    /** The exact balance the server last reported, and when it was reported. */
    private double exactBalance = -1;
    private long exactAt;
    /** Until when a "bal" reply is expected, and when the last "bal" was asked for. */
    private long awaitingBalance, lastBalanceRequest;

    /** Reads a dollar amount: "100,000", "1.5M", "$2B". Returns -1 if it can't be read. */
    public static double parseMoney(String text) {
        String clean = text.replace(",", "").replace("$", "").replace(" ", "").toLowerCase(Locale.ROOT);
        if (clean.isEmpty()) return -1;
        // Only the last character can be a scale suffix. Example: "1.5M" becomes "1.5m", which
        // reads as 1.5 × 1e6 = 1,500,000. "$2B" reads as 2e9. A lone "k" leaves nothing to parse
        // and returns -1.
        double scale = switch (clean.charAt(clean.length() - 1)) {
            case 'k' -> 1e3;
            case 'm' -> 1e6;
            case 'b' -> 1e9;
            case 't' -> 1e12;
            case 'q' -> 1e15;
            default -> 1;
        };
        if (scale != 1) clean = clean.substring(0, clean.length() - 1);
        try {
            return Double.parseDouble(clean) * scale;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Records the server's payment lines and catches replies to "bal". Returning false
     * cancels the message before it renders; returning true lets it through.
     */
    private boolean serverMessage(String raw, boolean overlay) {
        String text = class_124.method_539(raw).trim();
        // Payment lines in the action bar are dropped only while the module is on with Payment
        // Alerts, since the Ledger toast replaces them. Chat lines always pass, because hide needs
        // overlay.
        boolean hide = overlay && hidesPopups();

        Matcher in = PAID_YOU.matcher(text);
        if (in.find()) {
            double amount = parseMoney(in.group(2));
            if (amount > 0) paid(new Payment(in.group(1), amount, true, System.currentTimeMillis()));
            return !hide;
        }
        Matcher out = YOU_PAID.matcher(text);
        if (out.find()) {
            double amount = parseMoney(out.group(2));
            if (amount > 0) paid(new Payment(out.group(1), amount, false, System.currentTimeMillis()));
            return !hide;
        }
        // Any other action-bar text passes, except a "paid you" line while popups are hidden. That
        // catches payment wordings that PAID_YOU did not match.
        if (overlay) return !hide || !text.toLowerCase(Locale.ROOT).contains("paid you");

        // A reply to "bal": remember the exact figure so the balance can be anchored to it.
        String lower = text.toLowerCase(Locale.ROOT);
        boolean aboutBalance = lower.contains("bal") || lower.contains("you have");
        // A chat message, not the server talking: never eat someone else's dollar figures.
        boolean chatLine = text.contains("»") || text.startsWith("<") || (!aboutBalance && text.matches("^\\S+: .*"));
        Matcher dollars = DOLLARS.matcher(text);
        if (!chatLine && dollars.find()) {
            long now = System.currentTimeMillis();
            // Only a dollar line inside the five-second window after requestBalance counts as an
            // asked-for reply. Outside the window, a line is still used as the balance if it
            // mentions "bal" or "you have", but it stays visible.
            boolean asked = now < awaitingBalance;
            if (!asked && !aboutBalance) return true;
            double value = parseMoney(dollars.group(1));
            if (value < 0) return true;
            exactBalance = value;
            exactAt = now;
            awaitingBalance = 0;
            // An asked-for reply is dropped from chat. An unasked one that still set the anchor is
            // let through.
            return !asked;                // only swallow a reply that was asked for
        }
        return true;
    }

    private boolean hidesPopups() {
        return isEnabled() && paymentAlerts.get();
    }

    /**
     * The server can also show a payment as a title splash across the middle of the
     * screen. Cancel those too while Payment Alerts is on, so the Ledger popup is the
     * only thing there.
     */
    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!hidesPopups()) return;
        class_2561 shown = null;
        boolean subtitle = false;
        if (event.getPacket() instanceof class_5904 title) {
            shown = title.comp_2281();
        } else if (event.getPacket() instanceof class_5903 sub) {
            shown = sub.comp_2280();
            subtitle = true;
        }
        if (shown == null) return;
        String text = class_124.method_539(shown.getString()).trim();
        // A "paid you" splash, or a subtitle that arrives within a short grace window
        // after one was hidden.
        boolean payment = text.toLowerCase(Locale.ROOT).contains("paid you");
        // Subtitles are also cancelled within 1.5 s of a hidden title. Each cancel below restarts
        // that window.
        if (!payment && !(subtitle && System.currentTimeMillis() - hidTitleAt < 1500)) return;
        event.cancel();
        hidTitleAt = System.currentTimeMillis();

        // Record the hidden payment like its chat line, on the client thread.
        Matcher in = PAID_YOU.matcher(text);
        if (in.find()) {
            String who = in.group(1);
            double amount = parseMoney(in.group(2));
            long at = System.currentTimeMillis();
            // The amount and name are captured here and the record is posted to the client thread.
            // If the matching chat line also arrives, the duplicate check in paid() drops it.
            if (amount > 0) mc.execute(() -> paid(new Payment(who, amount, true, at)));
        }
    }

    /** When the last payment splash was hidden, so its subtitle can be dropped too. */
    private volatile long hidTitleAt;

    private void paid(Payment payment) {
        // Ignore a payment already seen in the last few seconds (same player, amount and way).
        loadPayments();
        for (Payment p : payments) {
            // Payments are newest first, so the scan stops at the first entry more than 4 s older
            // than the new one. Example: a copy at t=10,000 ms is ignored if an equal one sits at
            // t=7,000 ms, but not if it sits at t=5,500 ms. This catches the same payment arriving
            // as both a title and a chat line.
            if (payment.time() - p.time() > 4000) break;
            if (p.received() == payment.received() && p.player().equalsIgnoreCase(payment.player())
                    && Math.abs(p.amount() - payment.amount()) < .01) return;
        }
        // Newest first: both the duplicate scan above and the loop in balance() stop early on this
        // order.
        payments.addFirst(payment);
        while (payments.size() > MAX_PAYMENTS) payments.removeLast();
        savePayments();
        // Every payment is stored, even when the module is off. Only received ones raise a toast,
        // and only while on with alerts enabled.
        if (!payment.received() || !isEnabled() || !paymentAlerts.get()) return;
        toasts.add(new Toast(null, payment, payment.time()));
        while (toasts.size() > 3) toasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.LEDGER_NOTIFY, .9f);
    }

    private void loadPayments() {
        String saved = paymentsSaved.get();
        // Compares by reference, not content: the list is rebuilt only when the setting hands back
        // a different String object than the one last parsed or written. savePayments stores the
        // object it wrote, so the next call skips the reparse.
        if (saved == loadedPayments) return;
        loadedPayments = saved;
        payments.clear();
        for (String row : saved.split(";")) {
            String[] parts = row.split("\\|");
            // Rows without exactly four fields are skipped. A malformed amount or time reads as 0.
            if (parts.length != 4) continue;
            payments.add(new Payment(parts[0], parseOr(parts[1], 0), parts[2].equals("R"), (long) parseOr(parts[3], 0)));
        }
    }

    private void savePayments() {
        List<String> rows = new ArrayList<>();
        for (Payment p : payments)
            rows.add(p.player() + "|" + p.amount() + "|" + (p.received() ? "R" : "S") + "|" + p.time());
        paymentsSaved.set(String.join(";", rows));
        loadedPayments = paymentsSaved.get();
        DradaNor.getConfig().save();
    }

    /** Server payments, newest first. */
    public List<Payment> payments() {
        loadPayments();
        return payments;
    }

    /**
     * Asks the server for the true balance with "bal". Only sent on a remote server and at
     * most once every 15 seconds; the reply is caught and hidden from chat.
     */
    public void requestBalance() {
        long now = System.currentTimeMillis();
        if (mc.field_1724 == null || mc.method_1562() == null || mc.method_1576() != null) return;
        // The 15 s spacing also applies when balance() asks for a resync on every drift check.
        if (now - lastBalanceRequest < BALANCE_EVERY) return;
        lastBalanceRequest = now;
        // Opens the window in which a dollar reply counts as the answer and is hidden.
        awaitingBalance = now + BALANCE_WAIT;
        mc.field_1724.field_3944.method_45730("bal");
    }

    /**
     * Reads the balance off the scoreboard sidebar: find a line mentioning money or balance
     * and take the first number after it. Returns -1 if it cannot be found.
     */
    public double scoreboardBalance() {
        if (mc.field_1687 == null) return -1;
        class_269 scoreboard = mc.field_1687.method_8428();
        class_266 objective = scoreboard.method_1189(class_8646.field_45157);
        if (objective == null) return -1;
        for (class_9011 entry : scoreboard.method_1184(objective)) {
            if (entry.method_55385()) continue;
            String line = class_124.method_539(class_268.method_1142(scoreboard.method_1164(entry.comp_2127()), entry.method_55387()).getString());
            String lower = line.toLowerCase(Locale.ROOT);
            // Takes whichever label was found. If both words appear, the later one wins. The first
            // number after that point is read.
            int label = Math.max(lower.indexOf("money"), lower.indexOf("balance"));
            if (label < 0) continue;
            Matcher number = NUMBER.matcher(line.substring(label));
            if (number.find()) return parseMoney(number.group(1));
        }
        return -1;
    }

    /**
     * Your balance. The Fake Economy's balance wins when it has one. Otherwise the last
     * exact reply to "bal" plus the payments seen since, as long as it stays close to the
     * scoreboard; once it drifts away the scoreboard is used and a fresh "bal" is requested.
     */
    public double balance() {
        double fake = FakeEconomy.balance();
        if (fake >= 0) return fake;
        double side = scoreboardBalance();
        if (exactBalance < 0) return side;

        // The anchor moves with every payment, either way: in raises it, out lowers it.
        double adjusted = exactBalance;
        for (Payment p : payments()) {
            // Newest first again, so this sums only the payments after the last "bal" reply and
            // stops at the first older one.
            if (p.time() <= exactAt) break;
            adjusted += p.received() ? p.amount() : -p.amount();
        }
        if (side < 0) return adjusted;

        // The anchor only knows about payments it saw. Spending and everything outside
        // chat move the scoreboard without it, so keep the anchor while it is still in
        // step with the scoreboard, and the scoreboard once it has drifted away.
        if (Math.abs(adjusted - side) <= Math.max(1, Math.abs(side) * .06)) return adjusted;
        requestBalance();                 // resync, quietly
        return side;                      // the scoreboard beats the bookkeeping
    }

    /**
     * Whether the balance rests on an exact "bal" reply that still agrees with the
     * scoreboard, or there is no scoreboard figure to disagree with.
     */
    public boolean balanceExact() {
        double side = scoreboardBalance();
        // This calls balance(), which can send a "bal" request as a side effect.
        return exactBalance >= 0 && (side < 0 || Math.abs(balance() - side) <= Math.max(1, Math.abs(side) * .06));
    }

    /** A payment card: the payer's head (or a dollar badge) and the name, with the DonutSMP label. */
    private void drawPaymentToast(class_332 context, int x, int y, Payment pay, int a) {
        class_327 font = mc.field_1772;
        class_640 info = mc.method_1562() == null ? null : mc.method_1562().method_2874(pay.player());
        if (info != null) {
            class_7532.method_52722(context, info.method_52810(), x + 8, y + 10, 20);
        } else {
            Glass.rounded(context, x + 8, y + 10, x + 28, y + 30, 10, withAlpha(0xFF1F3320, a));
            context.method_51433(font, "$", x + 18 - font.method_1727("$") / 2, y + 16, withAlpha(0xFF66BE54, a), false);
        }
        context.method_51433(font, "Ledger  ·  now", x + 34, y + 5, withAlpha(0xFF85858C, a), false);
        context.method_51433(font, font.method_27523(pay.player() + " paid you", 134), x + 34, y + 15, withAlpha(0xFFFFFFFF, a), false);
        context.method_51433(font, "+" + usd(pay.amount()), x + 34, y + 26, withAlpha(0xFF66BE54, a), false);
        String where = "DonutSMP";
        context.method_51433(font, where, x + TOAST_WIDTH - 8 - font.method_1727(where), y + 26, withAlpha(0xFFB5B5BC, a), false);
    }

    private void load() {
        String h = holdingsSaved.get(), o = historySaved.get(), p = pricesSaved.get();
        // Reference comparison on all three strings. Any one of them being a different object
        // rebuilds every map and list, which is why reset only needs to clear loadedHoldings.
        if (h == loadedHoldings && o == loadedHistory && p == loadedPrices) return;
        loadedHoldings = h;
        loadedHistory = o;
        loadedPrices = p;
        holdings.clear();
        for (String pair : holdingsSaved.get().split(",")) {
            String[] parts = pair.split("=");
            // A pair is used only if it splits into exactly two parts and names a known coin. An
            // unreadable amount is stored as 0.
            Coin coin = parts.length == 2 ? Coin.parse(parts[0].trim()) : null;
            if (coin != null) holdings.put(coin, parseOr(parts[1], 0));
        }
        // Live prices: the defaults, overridden by whatever .ledger price last set.
        basePrices.clear();
        for (Coin coin : Coin.values()) basePrices.put(coin, coin.basePrice);
        for (String pair : pricesSaved.get().split(",")) {
            String[] parts = pair.split("=");
            Coin coin = parts.length == 2 ? Coin.parse(parts[0].trim()) : null;
            if (coin != null) basePrices.put(coin, parseOr(parts[1], coin.basePrice));
        }
        history.clear();
        for (String row : historySaved.get().split(";")) {
            String[] parts = row.split("\\|");
            if (parts.length != 6) continue;
            Coin coin = Coin.parse(parts[0]);
            // History rows need exactly six fields. Rows with an unknown coin are dropped.
            if (coin != null) history.add(new Operation(coin, parseOr(parts[1], 0), parseOr(parts[2], 0), (long) parseOr(parts[3], 0), parts[4].equals("R"), parts[5]));
        }
    }

    private static double parseOr(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void save() {
        List<String> pairs = new ArrayList<>();
        holdings.forEach((coin, amount) -> {
            // Zero holdings are left out. On reload they are simply absent, and amount() reports 0
            // for them.
            if (amount > 0) pairs.add(coin.name() + "=" + amount);
        });
        holdingsSaved.set(String.join(",", pairs));
        List<String> rows = new ArrayList<>();
        for (Operation op : history)
            rows.add(op.coin.name() + "|" + op.amount + "|" + op.usd + "|" + op.time + "|" + (op.received ? "R" : "S") + "|" + op.address);
        historySaved.set(String.join(";", rows));
        List<String> prices = new ArrayList<>();
        basePrices.forEach((coin, price) -> {
            // Only prices moved off the coin's default are stored. On load, every other coin falls
            // back to its default.
            if (price != coin.basePrice) prices.add(coin.name() + "=" + price);
        });
        pricesSaved.set(String.join(",", prices));
        // Remembering the strings just written makes the next load() a no-op instead of a reparse.
        loadedHoldings = holdingsSaved.get();
        loadedHistory = historySaved.get();
        loadedPrices = pricesSaved.get();
        DradaNor.getConfig().save();
    }

    /** The live dollar price of a coin. */
    public double price(Coin coin) {
        load();
        // Example: a base of 60,000 with a drift of .05 gives a price of 63,000.
        return basePrices.get(coin) * (1 + drift.get(coin));
    }

    /** How far a coin's price is off its live base right now. */
    public double change(Coin coin) {
        return drift.get(coin);
    }

    /** Held amount of a coin. */
    public double amount(Coin coin) {
        load();
        return holdings.getOrDefault(coin, 0.0);
    }

    /** Current dollar value of a holding. */
    public double value(Coin coin) {
        return amount(coin) * price(coin);
    }

    /** Combined portfolio value across every coin. */
    public double total() {
        double total = 0;
        for (Coin coin : Coin.values()) total += value(coin);
        return total;
    }

    /** Change in dollars, from how far each price is off its live base. */
    public double totalChange() {
        double change = 0;
        for (Coin coin : Coin.values()) {
            double d = drift.get(coin);
            // Since value = amount × base × (1 + d), this term equals amount × base × d, the gain
            // over base. Example: a value of 63,000 at d = .05 adds 3,000.
            change += value(coin) * d / (1 + d);
        }
        return change;
    }

    /** Coins held right now, biggest dollar position first. */
    public List<Coin> held() {
        List<Coin> coins = new ArrayList<>();
        for (Coin coin : Coin.values()) if (amount(coin) > 0) coins.add(coin);
        coins.sort((a, b) -> Double.compare(value(b), value(a)));
        return coins;
    }

    public List<Operation> history() {
        load();
        return history;
    }

    public boolean unlockAnimation() {
        return unlock.get();
    }

    /** Adds crypto to the wallet and records and announces it. */
    public void deposit(Coin coin, double amount) {
        load();
        holdings.merge(coin, amount, Double::sum);
        Operation op = new Operation(coin, amount, amount * price(coin), System.currentTimeMillis(), true, coin.randomAddress(random));
        history.addFirst(op);
        while (history.size() > MAX_HISTORY) history.removeLast();
        save();
        toasts.add(new Toast(op, null, op.time()));
        while (toasts.size() > 3) toasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.LEDGER_NOTIFY, .9f);
        if (chat.get() && NotificationsModule.on())
            ChatUtil.info("Ledger: received " + coin.amount(amount) + " " + coin.name() + " (" + usd(op.usd) + ")");
    }

    private void record(Operation op) {
        history.addFirst(op);
        while (history.size() > MAX_HISTORY) history.removeLast();
    }

    /** Sends crypto out: removes it and records the operation. */
    public void send(Coin coin, double amount, String address) {
        load();
        // Sending more than is held sends all of it. Nothing held means nothing is recorded.
        amount = Math.min(amount, amount(coin));
        if (amount <= 0) return;
        holdings.put(coin, amount(coin) - amount);
        record(new Operation(coin, amount, amount * price(coin), System.currentTimeMillis(), false, address));
        save();
    }

    /** Swaps one coin for another at a small fee. Returns the amount received. */
    public double swap(Coin from, Coin to, double amount) {
        load();
        amount = Math.min(amount, amount(from));
        if (amount <= 0 || from == to) return 0;
        // 0.3 % fee. Example: 1 BTC at 60,000 into ETH at 3,000 gives 20 × .997 = 19.94 ETH.
        double got = amount * price(from) / price(to) * .997;
        holdings.put(from, amount(from) - amount);
        holdings.merge(to, got, Double::sum);
        long now = System.currentTimeMillis();
        // Both legs share one timestamp. Newest-first order puts the received leg above the sent
        // one.
        record(new Operation(from, amount, amount * price(from), now, false, "Swap to " + to.name()));
        record(new Operation(to, got, got * price(to), now, true, "Swap from " + from.name()));
        save();
        return got;
    }

    /** Buys crypto with a dollar amount. Returns the amount received. */
    public double buy(Coin coin, double usd) {
        load();
        // Not capped by any balance. The price floor of 0.0001 set by .ledger price keeps the
        // divisor above zero.
        double got = usd / price(coin);
        holdings.merge(coin, got, Double::sum);
        record(new Operation(coin, got, usd, System.currentTimeMillis(), true, "Card ****4821"));
        save();
        return got;
    }

    /** A random deposit in the chosen range, weighted toward BTC, ETH and USDT. */
    public void randomDeposit() {
        Coin[] weighted = {Coin.BTC, Coin.BTC, Coin.BTC, Coin.ETH, Coin.ETH, Coin.SOL, Coin.USDT, Coin.USDT, Coin.XRP, Coin.DOGE, Coin.LTC};
        Coin coin = weighted[random.nextInt(weighted.length)];
        // Log-uniform draw: a linear one would bury the low end of the range.
        double low = Math.min(minDeposit.get(), maxDeposit.get()) * 1000;
        double high = Math.max(minDeposit.get(), maxDeposit.get()) * 1000;
        // Log-uniform: for 2,000..120,000 the median is about 15,500, where a linear draw would
        // give 61,000.
        double usd = Math.exp(Math.log(low) + random.nextDouble() * (Math.log(high) - Math.log(low)));
        double amount = usd / price(coin);
        // Rounded to the coin's decimals, and never less than one unit of them.
        double unit = Math.pow(10, -coin.decimals);
        // Example: with 2 decimals the unit is 0.01. An amount of 0.004 rounds to 0 and is raised
        // to 0.01.
        deposit(coin, Math.max(unit, Math.round(amount / unit) * unit));
    }

    public static String usd(double value) {
        return String.format(Locale.US, "$%,.2f", value);
    }

    @Override
    public void onTick() {
        // Prices keep moving whether or not deposits are on.
        if (mc.field_1724.field_6012 % 200 == 0) {
            for (Coin coin : Coin.values()) {
                if (coin == Coin.USDT) continue;                      // USDT's drift stays where it started
                double d = drift.get(coin);
                // Each step adds noise with a spread of .0025 and pulls back 2 % toward zero. The
                // result is then clamped to -12 %..+15 % of base.
                d += random.nextGaussian() * .0025 - d * .02;         // drift with a gentle pull back to base
                drift.put(coin, class_3532.method_15350(d, -.12, .15));
            }
        }
        if (!deposits.get()) return;
        // -1 means nothing is scheduled yet. The countdown is decremented on the same tick it is
        // scheduled.
        if (nextDepositTicks < 0) scheduleDeposit();
        if (--nextDepositTicks == 0) {
            randomDeposit();
            scheduleDeposit();
        }
    }

    private void scheduleDeposit() {
        double low = Math.min(minInterval.get(), maxInterval.get());
        double high = Math.max(minInterval.get(), maxInterval.get());
        double seconds = low + random.nextDouble() * (high - low);
        // At least 20 ticks, so the countdown always reaches exactly zero. Example: 20 to 120 s
        // gives 400 to 2,400 ticks.
        nextDepositTicks = Math.max(20, (int) (seconds * 20));
    }

    @Override
    protected void onEnable() {
        // Forces a fresh wait on enable instead of resuming an old countdown.
        nextDepositTicks = -1;
    }

    @Override
    public void onKey(int key) {
        if (openKey.is(key)) open();
    }

    // ---- The item form: whether the Ledger item was handed out.
    private final BoolSetting ownsItem = (BoolSetting) add(new BoolSetting("Owns Item", "", false)).visibleWhen(() -> false);

    public boolean ownsItem() {
        return ownsItem.get();
    }

    /** Takes the item out of the inventory and forgets the state. */
    private void putAway() {
        boolean had = ownsItem.get() || LarpItems.has(LarpItems.LEDGER);
        ownsItem.set(false);
        LarpItems.remove(LarpItems.LEDGER);
        if (had) DradaNor.getConfig().save();
    }

    @Override
    protected void onDisable() {
        // Disabling always removes the item and clears the owned flag. The config is saved only if
        // there was something to remove.
        putAway();                                 // off means gone
    }

    /** Opens the wallet app, unless the FBI raid has frozen your assets. */
    public void open() {
        if (FbiRaidModule.assetsFrozen()) {
            ChatUtil.info("Your Ledger was seized by the FBI");
            return;
        }
        Mc.setScreen(new LedgerScreen(this));
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (!NotificationsModule.on()) {        // master Notifications switch: clear, render nothing
            toasts.clear();
            return;
        }
        if (toasts.isEmpty() || Mc.hudHidden()) return;
        long now = System.currentTimeMillis();
        // Uses the live Pop-up Time, so changing the slider also shortens or lengthens toasts
        // already on screen.
        toasts.removeIf(toast -> now - toast.time() > life());

        int screenWidth = context.method_51421(), screenHeight = context.method_51443();
        for (int i = 0; i < toasts.size(); i++) {
            // Newest first, stacked away from the anchor edge.
            Toast op = toasts.get(toasts.size() - 1 - i);
            long age = now - op.time();
            // Glow in, then slide out over the last stretch of the dwell.
            float shown = Math.min(class_3532.method_15363(age / (float) SLIDE_IN, 0, 1),
                    class_3532.method_15363((life() - age) / (float) SLIDE, 0, 1));
            // Example: 0.25 becomes 0.156, 0.5 stays 0.5, and 1 stays 1.
            float eased = shown * shown * (3 - 2 * shown);          // smoothstep

            int x, y;
            switch (placement.get()) {
                case TOP -> {
                    x = (screenWidth - TOAST_WIDTH) / 2;
                    // Slides down from up to 50 px above its resting place.
                    y = topClearOfIsland(context, x, TOAST_WIDTH) + i * (TOAST_HEIGHT + TOAST_GAP) - Math.round((1 - eased) * (TOAST_HEIGHT + 10));
                }
                case TOP_RIGHT -> {
                    // Slides in from up to 186 px off the right edge. The island check uses the
                    // resting x so the stack does not jump while moving.
                    x = screenWidth - TOAST_WIDTH - 6 + Math.round((1 - eased) * (TOAST_WIDTH + 10));
                    y = topClearOfIsland(context, screenWidth - TOAST_WIDTH - 6, TOAST_WIDTH) + i * (TOAST_HEIGHT + TOAST_GAP);
                }
                default -> {
                    x = screenWidth - TOAST_WIDTH - 6 + Math.round((1 - eased) * (TOAST_WIDTH + 10));
                    // Stacks upward from 60 px above the bottom edge.
                    y = screenHeight - 60 - TOAST_HEIGHT - i * (TOAST_HEIGHT + TOAST_GAP);
                }
            }
            drawToast(context, x, y, op, eased);
        }
    }

    /** Total height the stack takes at the top, for whatever shares it. */
    public int topToastsHeight() {
        // Counts unexpired toasts even before onRender2D has purged them. Bottom placement takes
        // no top space.
        if (!isEnabled() || placement.is(Placement.BOTTOM_RIGHT)) return 0;
        long now = System.currentTimeMillis();
        int count = 0;
        for (Toast toast : toasts) if (now - toast.time() <= life()) count++;
        return count * (TOAST_HEIGHT + TOAST_GAP);
    }

    /**
     * Where a top-anchored notification has to start so it drops below Better Island when
     * the two overlap.
     */
    public static int topClearOfIsland(class_332 context, int x, int width) {
        IslandModule island = DradaNor.getModules().get(IslandModule.class);
        if (island == null || !island.isEnabled() || island.width(false) <= 0) return 6;
        int left = island.left(context.method_51421(), false);
        int top = island.top(context.method_51443(), false);
        // Only an island in the top third of the screen that shares columns with the toast pushes
        // it down.
        boolean overlaps = x < left + island.width(false) && x + width > left
                && top < context.method_51443() / 3;
        return overlaps ? top + island.height(false) + TOAST_GAP : 6;
    }

    /** Icon, title, amount on the left, the dollar value on the right. */
    private void drawToast(class_332 context, int x, int y, Toast toast, float alpha) {
        int a = Math.round(alpha * 255);
        Glass.rounded(context, x - 1, y - 1, x + TOAST_WIDTH + 1, y + TOAST_HEIGHT + 1, 7, withAlpha(0xFF2E2E33, a));
        Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 6, withAlpha(0xFF141416, a));

        if (toast.pay() != null) {
            drawPaymentToast(context, x, y, toast.pay(), a);
            return;
        }

        Operation op = toast.op();
        int icon = 20;
        context.method_25293(class_10799.field_56883, op.coin().icon, x + 8, y + 12, 0.0F, 0.0F, icon, icon, 64, 64, 64, 64, withAlpha(0xFFFFFFFF, a));

        class_327 font = mc.field_1772;
        context.method_51433(font, "Ledger  ·  now", x + 34, y + 5, withAlpha(0xFF85858C, a), false);
        context.method_51433(font, op.coin().fullName + " received", x + 34, y + 15, withAlpha(0xFFFFFFFF, a), false);
        String amount = "+" + op.coin().amount(op.amount()) + " " + op.coin().name();
        context.method_51433(font, amount, x + 34, y + 26, withAlpha(0xFF66BE54, a), false);

        String value = usd(op.usd());
        context.method_51433(font, value, x + TOAST_WIDTH - 8 - font.method_1727(value), y + 26, withAlpha(0xFFB5B5BC, a), false);
    }

    /** Scales a color's own alpha into the notification's fade alpha. */
    private static int withAlpha(int color, int alpha) {
        // Multiplies the color's own alpha by the fade. Example: 0xFF at a fade of 128 gives 128,
        // and 0x80 at 128 gives 64.
        return (color & 0x00FFFFFF) | (Math.round((color >>> 24) / 255f * alpha) << 24);
    }

    /** .ledger: open, timing, give, clear, deposit, set, price, history, reset, total. */
    public void command(String[] args) {
        load();
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "open";
        switch (action) {
            case "open" -> mc.method_63588(this::open);
            case "timing", "time", "every" -> {
                if (args.length < 3) {
                    double low = Math.min(minInterval.get(), maxInterval.get());
                    double high = Math.max(minInterval.get(), maxInterval.get());
                    ChatUtil.info("Deposits: every " + (int) low + " to " + (int) high + "s"
                            + (deposits.get() ? "" : " (off)") + ". Pop-ups stay up " + popupTime.get() + "s");
                    ChatUtil.info("Change: .ledger timing <min seconds> [max seconds], or .ledger timing popup <seconds>");
                    return;
                }
                try {
                    if (args[2].equalsIgnoreCase("popup")) {
                        // A missing seconds value throws the index exception, which is caught
                        // below and prints the usage line.
                        popupTime.set(Double.parseDouble(args[3]));
                        ChatUtil.info("Ledger pop-ups stay up " + popupTime.get() + "s");
                    } else {
                        double low = Double.parseDouble(args[2]);
                        double high = args.length > 3 ? Double.parseDouble(args[3]) : low;
                        // Setting intervals also switches random deposits on.
                        deposits.set(true);
                        minInterval.set(Math.min(low, high));
                        maxInterval.set(Math.max(low, high));
                        ChatUtil.info("Deposits: every " + minInterval.get().intValue() + " to " + maxInterval.get().intValue() + "s");
                    }
                    DradaNor.getConfig().save();
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    ChatUtil.info("Usage: .ledger timing <min seconds> [max seconds] | popup <seconds>");
                }
            }
            case "give", "item" -> {
                if (LarpItems.has(LarpItems.LEDGER)) {
                    ChatUtil.info("You've already got your Ledger");
                    return;
                }
                boolean given = LarpItems.give(LarpItems.ledger());
                if (!given) {
                    ChatUtil.info("Your inventory's full");
                    return;
                }
                ownsItem.set(true);
                if (!isEnabled()) setEnabled(true);
                DradaNor.getConfig().save();
                ChatUtil.info(LarpItems.larping()
                        ? "Here's your Ledger, in your larp inventory: move it round like any item. Right-click it to open it"
                        : "Here's your Ledger. It's a ghost item, on your side only; turn on Server Larp to move it round freely. Right-click it to open it");
            }
            case "remove", "take", "clear" -> {
                putAway();
                ChatUtil.info("Put your Ledger away");
            }
            case "deposit", "receive", "add" -> {
                if (args.length < 3) {
                    randomDeposit();
                    return;
                }
                Coin coin = Coin.parse(args[2]);
                if (coin == null) {
                    ChatUtil.info("Coins: " + coinList());
                    return;
                }
                if (args.length < 4) {
                    // A linear draw across the deposit range, unlike the log-uniform one in
                    // randomDeposit.
                    double usd = (Math.min(minDeposit.get(), maxDeposit.get()) * 1000)
                            + random.nextDouble() * Math.abs(maxDeposit.get() - minDeposit.get()) * 1000;
                    deposit(coin, usd / price(coin));
                } else {
                    deposit(coin, parseOr(args[3], 0));
                }
            }
            case "set" -> {
                // A coin is only parsed when four arguments exist, so args[3] below is always
                // present.
                Coin coin = args.length > 3 ? Coin.parse(args[2]) : null;
                if (coin == null) {
                    ChatUtil.info("Usage: .ledger set <" + coinList() + "> <amount>");
                    return;
                }
                holdings.put(coin, Math.max(0, parseOr(args[3], 0)));
                save();
                ChatUtil.info("Wallet now holds " + coin.amount(amount(coin)) + " " + coin.name() + " (" + usd(value(coin)) + ")");
            }
            case "price" -> {
                Coin coin = args.length > 3 ? Coin.parse(args[2]) : null;
                if (coin == null) {
                    ChatUtil.info("Usage: .ledger price <" + coinList() + "> <dollars>");
                    return;
                }
                // The coin's drift stays on top of the new base.
                basePrices.put(coin, Math.max(0.0001, parseOr(args[3], coin.basePrice)));
                save();
                ChatUtil.info(coin.fullName + " is now about " + usd(price(coin)));
            }
            case "history" -> {
                if (args.length > 2 && args[2].equalsIgnoreCase("clear")) {
                    history.clear();
                    save();
                    ChatUtil.info("Cleared the wallet's history");
                } else {
                    ChatUtil.info(history.size() + " operations. Clear them with .ledger history clear");
                }
            }
            case "reset" -> {
                holdingsSaved.reset();
                historySaved.reset();
                pricesSaved.reset();
                // Clearing one remembered string is enough to make load() reparse all three
                // settings.
                loadedHoldings = null;
                DradaNor.getConfig().save();
                ChatUtil.info("Wallet reset to its starting coins");
            }
            case "total", "balance" -> ChatUtil.info("Wallet total: " + usd(total()));
            default ->
                    ChatUtil.info("Usage: .ledger <open|give|clear|deposit [coin] [amount]|set <coin> <amount>|price <coin> <dollars>|history [clear]|reset|total>");
        }
    }

    private static String coinList() {
        List<String> names = new ArrayList<>();
        for (Coin coin : Coin.values()) names.add(coin.name().toLowerCase(Locale.ROOT));
        return String.join("|", names);
    }
}
