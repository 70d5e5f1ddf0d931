package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.module.Category;
import dev.dradanor.module.hud.IslandModule;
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

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Mth;

/**
 * A fake crypto wallet app: holdings of coins, prices that drift, deposit
 * notifications that roll in on their own, and sending, swapping and buying
 * for what is held. It also tracks DonutSMP money and who paid you. Use:
 * .ledger (a keybind opens it too).
 */
public class LedgerModule extends dev.dradanor.module.Module {
    private static final int TOAST_WIDTH = 176;
    private static final int TOAST_HEIGHT = 40;
    private static final int TOAST_GAP = 4;

    /** Where the notifications stack. */
    public enum Placement {TOP, TOP_RIGHT, BOTTOM_RIGHT}

    /** One wallet operation. */
    public record Operation(
            Coin coin, double amount, double usd, long time,
            boolean received, String address
    ) {
    }

    /**
     * A payment sent or received on DonutSMP: "Name paid you $ ..." or
     * "You paid Name $ ...", kept in a small history of its own.
     */
    public record Payment(String player, double amount, boolean received, long time) {
    }

    private record Toast(Operation op, Payment pay, long time) {
    }

    // Slide-out and slide-in durations of a notification, in milliseconds.
    private static final long SLIDE = 260;
    private static final long SLIDE_IN = 90;

    private static final int MAX_HISTORY = 60;

    // Key
    private final KeySetting openKey = add(new KeySetting("Open Key", "Opens the wallet app. Or use .ledger", 17));

    // Screen
    private final BoolSetting unlock = add(new BoolSetting(
            "Unlock Animation", "The device asks for its PIN before the app opens", true));

    // Deposits
    private final BoolSetting deposits = add(new BoolSetting(
            "Deposits", "Random crypto comes in now and then, with a wallet notification", true));
    private final NumberSetting popupTime = add(new NumberSetting(
            "Pop-up Time",
            "How long deposit and transaction notifications stay on screen, in seconds",
            5.5, 2.0, 15.0, 0.5
    ));

    /**
     * Pop-up Time in milliseconds: 5.5 s gives 5500.
     */
    private long life() {
        return Math.round(popupTime.get() * 1000);
    }
    private final NumberSetting minInterval = (NumberSetting) add(new NumberSetting(
            "Min Interval", "Shortest wait between deposits, in seconds", 20, 3, 300, 1
    )).visibleWhen(deposits::get);
    private final NumberSetting maxInterval = (NumberSetting) add(new NumberSetting(
            "Max Interval", "Longest wait between deposits, in seconds", 120, 3, 600, 1
    )).visibleWhen(deposits::get);
    private final NumberSetting minDeposit = (NumberSetting) add(new NumberSetting(
            "Min Deposit", "Smallest deposit, in thousands of dollars", 2, 0.5, 100, 0.5
    )).visibleWhen(deposits::get);
    private final NumberSetting maxDeposit = (NumberSetting) add(new NumberSetting(
            "Max Deposit", "Biggest deposit, in thousands of dollars", 120, 5, 1000, 5
    )).visibleWhen(deposits::get);

    private final EnumSetting<Placement> placement = add(new EnumSetting<>(
            "Placement", "Where the notifications show", Placement.TOP));
    private final BoolSetting sound = add(new BoolSetting("Sound", "A chime with each notification", true));
    private final BoolSetting chat = add(new BoolSetting("Chat Message", "Also note each deposit in chat", false));

    // Persisted wallet: "BTC=4.2,ETH=10", newest operations first, prices as
    // "BTC=108000" overrides of the built-in baseline.
    private final StringSetting holdingsSaved = (StringSetting) add(new StringSetting(
            "Holdings", "", "BTC=4.2817,ETH=61.0923,SOL=1840.5,USDT=250000"
    )).visibleWhen(() -> false);
    private final StringSetting historySaved = (StringSetting) add(new StringSetting("History", "", ""))
            .visibleWhen(() -> false);
    private final StringSetting pricesSaved = (StringSetting) add(new StringSetting("Prices", "", ""))
            .visibleWhen(() -> false);

    private final Map<Coin, Double> holdings = new EnumMap<>(Coin.class);
    // Each coin's baseline dollar price, changeable with .ledger price.
    private final Map<Coin, Double> basePrices = new EnumMap<>(Coin.class);
    // Each coin's standing lean below or above its baseline, kept small and
    // drawn back to zero so the numbers wander without running off.
    private final Map<Coin, Double> drift = new EnumMap<>(Coin.class);
    private final List<Operation> history = new ArrayList<>();
    private final List<Toast> toasts = new ArrayList<>();
    private final Random random = new Random();
    private String loadedHoldings;
    private String loadedHistory;
    private String loadedPrices;
    private int nextDepositTicks = -1;

{
        // Each coin starts with a random lean in [-0.028, 0.052): (0 - 0.35) * 0.08 at the low end
        // and (1 - 0.35) * 0.08 at the high end, so most coins open slightly up.
        for (Coin coin : Coin.values()) drift.put(coin, (random.nextDouble() - 0.35) * 0.08);
        // Server messages: the "paid you" lines are caught here and can be
        // hidden before they show.
        net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.ALLOW_GAME.register(
                (message, overlay) -> {
                    // Any exception while reading a message keeps the message, so a parsing slip
                    // can never swallow server text.
                    try { return dev.dradanor.module.larp.LedgerModule.this.serverMessage(message.getString(), overlay); }
                    catch (RuntimeException e) { return true; } // never drop a message over it
                }
        );
    }

    public LedgerModule() {
        super(
                "Ledger",
                "A wallet app with your DonutSMP money and who paid you, plus a crypto wallet with deposit notifications. Use .ledger",
                Category.LARP
        );
    }

    /** A dollar amount as a command can read it straight back: dollars only. */
    public static String plainAmount(double value) {
        // Floors to whole cents and drops ".00": 12.999 gives "12.99", 1500.0 gives "1500".
        // Locale.ROOT keeps "." as the decimal point.
        double cents = Math.floor(value * 100) / 100;
        return cents == Math.rint(cents)
                ? String.format(Locale.ROOT, "%.0f", cents)
                : String.format(Locale.ROOT, "%.2f", cents);
    }

    // "Name paid you $ 1,234.56" from the server
    private static final java.util.regex.Pattern PAID_YOU =
            java.util.regex.Pattern.compile("^(\\S{1,20}) paid you \\$ ?([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");
    // ...and the server's line when you pay someone, so own payments land in
    // the same history.
    private static final java.util.regex.Pattern YOU_PAID =
            java.util.regex.Pattern.compile("^You paid (\\S{1,20}) \\$ ?([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");
    // A dollar amount, and a plain number for scoreboard balance lines.
    private static final java.util.regex.Pattern DOLLARS =
            java.util.regex.Pattern.compile("\\$\\s?([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");
    private static final java.util.regex.Pattern NUMBER =
            java.util.regex.Pattern.compile("([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)");

    // Payments kept, newest first
    private static final int MAX_PAYMENTS = 100;

    /**
     * Strips commas, "$" and spaces, then scales by a trailing k/m/b/t/q. "1,234.56" gives
     * 1234.56, "$ 2.5K" gives 2500. Empty or unreadable text gives -1, and so does a bare "k",
     * which is empty once the suffix is cut.
     */
    public static double parseMoney(String text) {
        String clean = text.replace(",", "").replace("$", "").replace(" ", "").toLowerCase(Locale.ROOT);
        if (clean.isEmpty()) return -1;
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
     * Returns whether the message stays visible: false hides it. Payment lines are logged and kept
     * unless they came as an actionbar line and Payment Alerts is on. A dollar figure only becomes
     * the balance when the line is about the balance or a /bal reply is awaited.
     */
    private boolean serverMessage(String raw, boolean overlay) {
        String text = ChatFormatting.stripFormatting(raw).trim();
        // Only overlay (actionbar) lines get hidden
        boolean hide = overlay && hidesPopups();
        java.util.regex.Matcher in = PAID_YOU.matcher(text);
        if (in.find()) {
            double amount = parseMoney(in.group(2));
            // An amount we can't read is simply not logged
            if (amount > 0) paid(new Payment(in.group(1), amount, true, System.currentTimeMillis()));
            return !hide;
        }
        // And the server's line for you sending, kept so every payment shows
        // up in the history either way
        java.util.regex.Matcher out = YOU_PAID.matcher(text);
        if (out.find()) {
            double amount = parseMoney(out.group(2));
            if (amount > 0) paid(new Payment(out.group(1), amount, false, System.currentTimeMillis()));
            return !hide;
        }

        // Other actionbar lines show, except that a leftover "paid you" line is hidden while
        // alerts are on.
        if (overlay) return !hide || !text.toLowerCase(Locale.ROOT).contains("paid you");

        // The exact balance straight from the server. Anything that looks like
        // a player's chat line is left alone, or someone quoting you your
        // money would set it.
        String lower = text.toLowerCase(Locale.ROOT);
        boolean aboutBalance = lower.contains("bal") || lower.contains("you have");
        // Lines with "»", lines starting with "<", and "Name: text" lines not about the balance
        // are treated as player chat and never set the balance.
        boolean chatLine = text.contains("»") || text.startsWith("<")
                || (!aboutBalance && text.matches("^\\S+: .*"));
        java.util.regex.Matcher dollars = DOLLARS.matcher(text);
        if (!chatLine && dollars.find()) {
            long now = System.currentTimeMillis();
            // True only inside the BALANCE_WAIT window opened by requestBalance.
            boolean asked = now < awaitingBalance;
            // Not ours: an unrelated dollar figure counts as the balance only
            // when it's phrased like one.
            if (!asked && !aboutBalance) return true;
            double value = parseMoney(dollars.group(1));
            if (value < 0) return true;
            exactBalance = value;
            exactAt = now;
            // One reading ends the wait, so later dollar figures are not taken as the balance.
            awaitingBalance = 0;
            // The reply to our own /bal is hidden, while a balance the player asked for shows.
            return !asked; // our own command replies stay out of chat
        }
        return true;
    }

    // When a payment title was last hidden, so a subtitle that follows it
    // hides with it.
    private volatile long hidTitleAt;

    private boolean hidesPopups() {
        return isEnabled() && paymentAlerts.get();
    }

    @Override
    public void onPacketReceive(dev.dradanor.event.PacketEvent event) {
        if (!hidesPopups()) return;

        net.minecraft.network.chat.Component shown = null;
        boolean subtitle = false;
        // Payment text can come as a title or a subtitle.
        if (event.getPacket() instanceof net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket title) {
            shown = title.text();
        } else if (event.getPacket() instanceof net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket sub) {
            shown = sub.text();
            subtitle = true;
        }
        if (shown == null) return;

        String text = ChatFormatting.stripFormatting(shown.getString()).trim();
        boolean payment = text.toLowerCase(Locale.ROOT).contains("paid you");
        // Other titles stay on the screen, and so do subtitles unless they
        // follow a hidden payment title
        if (!payment && (!subtitle || System.currentTimeMillis() - hidTitleAt >= 1500)) return;
        event.cancel();
        // Stamped on every hidden packet, so a subtitle that follows is caught by the window
        // above.
        hidTitleAt = System.currentTimeMillis();

        java.util.regex.Matcher in = PAID_YOU.matcher(text);
        if (in.find()) {
            final String who = in.group(1);
            final double amount = parseMoney(in.group(2));
            final long at = System.currentTimeMillis();
            // The packet handler may run off the client thread, so the history and toast lists are
            // only touched inside mc.execute.
            if (amount > 0) mc.execute(() -> paid(new Payment(who, amount, true, at)));
        }
    }

    private void paid(Payment payment) {
        loadPayments();
        // The same payment can show up more than once (chat, actionbar,
        // title), so one with the same player and amount a few seconds
        // earlier counts as this one
        for (Payment p : payments) {
            // Payments are newest first, so the first one more than 4 seconds older than this one
            // ends the search.
            if (payment.time() - p.time() > 4000) break;
            // Direction, player (any case) and amount within a cent must all match for a repeat to
            // count, e.g. chat and title copies of "Bob paid you $ 1,000".
            if (p.received() == payment.received()
                    && p.player().equalsIgnoreCase(payment.player())
                    && Math.abs(p.amount() - payment.amount()) < 0.01) return;
        }
        payments.addFirst(payment);
        while (payments.size() > MAX_PAYMENTS) payments.removeLast();
        savePayments();

        // Only a payment TO you is new money in the wallet worth an alert
        if (payment.received() && isEnabled() && paymentAlerts.get()) {
            // Capped at three toasts, oldest dropped first; deposit() applies the same cap.
            toasts.add(new Toast(null, payment, payment.time()));
            while (toasts.size() > 3) toasts.removeFirst();
            if (sound.get() && NotificationsModule.on()) {
                LarpSounds.play(LarpSounds.LEDGER_NOTIFY, 0.9F);
            }
        }
    }

    private final BoolSetting paymentAlerts = add(new BoolSetting(
            "Payment Alerts",
            "A notification with their name and the amount whenever a player pays you on the server",
            true
    ));
    private final StringSetting paymentsSaved = (StringSetting) add(new StringSetting("Payments", "", ""))
            .visibleWhen(() -> false);
    private final java.util.List<Payment> payments = new java.util.ArrayList<>();
    private String loadedPayments;
    // The exact balance as the server last stated it, and when; the payments
    // that come in after it carry it forward.
    private double exactBalance = -1;
    private long exactAt;
    // A deadline rather than a flag, so an uncancelled request can't leave
    // every later dollar figure in the chat box scooped up as a balance.
    private long awaitingBalance;
    private long lastBalanceRequest;

    // How long a /bal reply is waited for.
    private static final long BALANCE_WAIT = 5000;
    // Least time between two /bal requests.
    private static final long BALANCE_EVERY = 15000;

    private void loadPayments() {
        String saved = paymentsSaved.get();
        // A reference check, not equals: the list is rebuilt only when the setting hands back a
        // different string object than the one last loaded or saved.
        if (saved == loadedPayments) return;
        loadedPayments = saved;
        payments.clear();
        // Rows are "player|amount|R or S|time" joined by ";". Rows without exactly four fields,
        // such as the one an empty string splits into, are skipped.
        for (String row : saved.split(";")) {
            String[] parts = row.split("\\|");
            if (parts.length == 4) {
                payments.add(new Payment(
                        parts[0], parseOr(parts[1], 0),
                        parts[2].equals("R"), (long) parseOr(parts[3], 0)
                ));
            }
        }
    }

    private void savePayments() {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (Payment p : payments) rows.add(p.player() + "|" + p.amount() + "|"
                + (p.received() ? "R" : "S") + "|" + p.time());
        paymentsSaved.set(String.join(";", rows));
        // Read back what the setting now holds, so loadPayments sees the same reference and does
        // not rebuild.
        loadedPayments = paymentsSaved.get();
        dev.dradanor.DradaNor.getConfig().save();
    }

    public java.util.List<Payment> payments() {
        loadPayments();
        return payments;
    }

    /**
     * Asks the server for the exact balance, only on a multiplayer server and
     * at most once every BALANCE_EVERY milliseconds: spamming /bal just gets a
     * cooldown message back, and that message says nothing about the money.
     */
    public void requestBalance() {
        long now = System.currentTimeMillis();
        // Only on a multiplayer server with a live connection; singleplayer has no /bal to answer.
        if (mc.player == null || mc.getConnection() == null || mc.getSingleplayerServer() != null) return;
        if (now - lastBalanceRequest < BALANCE_EVERY) return;
        lastBalanceRequest = now;
        // The reply must arrive within BALANCE_WAIT milliseconds, 5 seconds, to be read as the
        // balance.
        awaitingBalance = now + BALANCE_WAIT;
        mc.player.connection.sendCommand("bal");
    }

    /**
     * The balance the scoreboard already shows, or -1 when it isn't there.
     * "Money: $ 70,912.17" and a plain "Balance:" both count as the line.
     */
    public double scoreboardBalance() {
        if (mc.level == null) return -1;
        net.minecraft.world.scores.Scoreboard scoreboard = mc.level.getScoreboard();
        net.minecraft.world.scores.Objective objective =
                scoreboard.getDisplayObjective(net.minecraft.world.scores.DisplaySlot.SIDEBAR);
        if (objective == null) return -1;
        for (net.minecraft.world.scores.PlayerScoreEntry entry : scoreboard.listPlayerScores(objective)) {
            if (entry.isHidden()) continue;
            String line = ChatFormatting.stripFormatting(
                    net.minecraft.world.scores.PlayerTeam.formatNameForTeam(
                            scoreboard.getPlayersTeam(entry.owner()), entry.ownerName()).getString());
            String lower = line.toLowerCase(Locale.ROOT);
            // The later of the two labels wins when both appear, and -1 means neither is on this
            // line.
            int label = Math.max(lower.indexOf("money"), lower.indexOf("balance"));
            if (label < 0) continue;
            // Only text after the label is searched, so digits before "Money" are not taken.
            java.util.regex.Matcher number = NUMBER.matcher(line.substring(label));
            if (number.find()) return parseMoney(number.group(1));
        }
        return -1;
    }

    /**
     * The wallet's dollar figure: the faked balance while Fake Economy is
     * rewriting one, else the last /bal figure carried forward by the payments
     * since. When that disagrees with the sidebar, the sidebar wins and the
     * balance is asked for again; with no /bal figure, the sidebar is the answer.
     */
    public double balance() {
        // A non-negative faked balance overrides both the /bal figure and the sidebar.
        double fake = dev.dradanor.module.utility.FakeEconomy.balance();
        if (fake >= 0) return fake;

        double side = scoreboardBalance();
        // A /bal figure exists: move it forward by every payment logged after it was read, adding
        // received and subtracting sent.
        if (exactBalance >= 0) {
            // Carry the /bal figure forward by the payments since
            double adjusted = exactBalance;
            for (Payment p : payments()) {
                // Payments are newest first, so the first one at or before exactAt ends the loop.
                if (p.time() <= exactAt) break; // newest first
                adjusted += p.received() ? p.amount() : -p.amount();
            }
            // Let it agree, roll forward, or ask again.
            if (side < 0 || Math.abs(adjusted - side) <= Math.max(1, Math.abs(side) * 0.06)) return adjusted;
            requestBalance();
            return side;
        }
        // No fresh /bal: whatever the scoreboard turned up is the answer
        return side;
    }

    /** Whether the wallet's dollar figure is the real balance rather than our own guess. */
    public boolean balanceExact() {
        double side = scoreboardBalance();
        // balance() may send a /bal request as a side effect, limited to one per BALANCE_EVERY.
        return exactBalance >= 0 && (side < 0 || Math.abs(balance() - side) <= Math.max(1, Math.abs(side) * 0.06));
    }

    private void drawPaymentToast(GuiGraphicsExtractor context, int x, int y, Payment pay, int a) {
        Font font = mc.font;
        // Their profile photo when they're on the server
        net.minecraft.client.multiplayer.PlayerInfo info = mc.getConnection() == null
                ? null : mc.getConnection().getPlayerInfo(pay.player());
        if (info != null) {
            net.minecraft.client.gui.components.PlayerFaceExtractor.extractRenderState(
                    context, info.getSkin(), x + 8, y + 10, 20);
        } else {
            Glass.rounded(context, x + 8, y + 10, x + 28, y + 30, 10, withAlpha(0xFF1F3320, a));
            context.text(font, "$", x + 18 - font.width("$") / 2, y + 16, withAlpha(0xFF66BE54, a), false);
        }

        context.text(font, "Ledger  ·  now", x + 34, y + 5, withAlpha(0xFF85858C, a), false);
        // Trimmed to 134 px so a long name stays within the toast beside the face.
        context.text(font, font.plainSubstrByWidth(pay.player() + " paid you", 134), x + 34, y + 15, withAlpha(0xFFFFFFFF, a), false);
        context.text(font, "+" + usd(pay.amount()), x + 34, y + 26, withAlpha(0xFF66BE54, a), false);

        String where = "DonutSMP";
        context.text(font, where, x + TOAST_WIDTH - 8 - font.width(where), y + 26, withAlpha(0xFFB5B5BC, a), false);
    }

    private void load() {
        String h = holdingsSaved.get();
        String o = historySaved.get();
        String p = pricesSaved.get();
        // Same identity check as loadPayments, across all three saved strings; any one changing
        // rebuilds all three maps.
        if (h == loadedHoldings && o == loadedHistory && p == loadedPrices) return;
        loadedHoldings = h;
        loadedHistory = o;
        loadedPrices = p;

        holdings.clear();
        for (String pair : holdingsSaved.get().split(",")) {
            String[] parts = pair.split("=");
            Coin coin = parts.length == 2 ? Coin.parse(parts[0].trim()) : null;
            // An unreadable amount loads as 0 rather than dropping the coin.
            if (coin != null) holdings.put(coin, parseOr(parts[1], 0));
        }

        basePrices.clear();
        for (Coin coin : Coin.values()) basePrices.put(coin, coin.basePrice);
        // Baselines are reset first, so a coin missing from the saved prices falls back to its
        // built-in price.
        for (String pair : pricesSaved.get().split(",")) {
            String[] parts = pair.split("=");
            Coin coin = parts.length == 2 ? Coin.parse(parts[0].trim()) : null;
            if (coin != null) basePrices.put(coin, parseOr(parts[1], coin.basePrice));
        }

        history.clear();
        // Rows need exactly six fields: coin, amount, dollars, time, R or S, address. Unknown
        // coins are skipped.
        for (String row : historySaved.get().split(";")) {
            String[] parts = row.split("\\|");
            if (parts.length != 6) continue;
            Coin coin = Coin.parse(parts[0]);
            if (coin != null) history.add(new Operation(
                    coin, parseOr(parts[1], 0), parseOr(parts[2], 0),
                    (long) parseOr(parts[3], 0), parts[4].equals("R"), parts[5]
            ));
        }
    }

    private static double parseOr(String text, double fallback) {
        try { return Double.parseDouble(text.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private void save() {
        java.util.List<String> pairs = new java.util.ArrayList<>();
        // Zero and negative holdings are not written, so spent-out coins vanish from the saved
        // string.
        holdings.forEach((coin, amount) -> { if (amount > 0) pairs.add(coin.name() + "=" + amount); });
        holdingsSaved.set(String.join(",", pairs));

        java.util.List<String> rows = new java.util.ArrayList<>();
        for (Operation op : history) {
            rows.add(op.coin.name() + "|" + op.amount + "|" + op.usd + "|" + op.time + "|"
                    + (op.received ? "R" : "S") + "|" + op.address);
        }
        historySaved.set(String.join(";", rows));

        // Only remember prices that actually moved, so the config stays clean
        java.util.List<String> prices = new java.util.ArrayList<>();
        // Only prices differing from the coin's built-in baseline are written; the rest come back
        // from the baseline on load.
        basePrices.forEach((coin, price) -> { if (price != coin.basePrice) prices.add(coin.name() + "=" + price); });
        pricesSaved.set(String.join(",", prices));

        // Keep the exact strings just written, so the identity check in load() does not reparse
        // what was only saved.
        loadedHoldings = holdingsSaved.get();
        loadedHistory = historySaved.get();
        loadedPrices = pricesSaved.get();
        dev.dradanor.DradaNor.getConfig().save();
    }

    // --- Wallet state ---

    /** Held amount of a coin, in coin units. */
    public double amount(Coin coin) {
        load();
        return holdings.getOrDefault(coin, 0.0);
    }

    /** Current dollar price of one coin. */
    public double price(Coin coin) {
        load();
        // Current price is baseline times (1 + lean): a 100 baseline with a 0.05 lean gives 105.
        return basePrices.get(coin) * (1 + drift.get(coin));
    }

    /** That price's lean off its baseline, as a fraction. */
    public double change(Coin coin) {
        return drift.get(coin);
    }

    /** Value held of a coin, in dollars. */
    public double value(Coin coin) {
        return amount(coin) * price(coin);
    }

    /** Total wallet value, in dollars. */
    public double total() {
        double total = 0;
        for (Coin coin : Coin.values()) total += value(coin);
        return total;
    }

    /**
     * How much of the wallet's value comes from the coins' lean off their
     * baselines, in dollars, summed over how much of each is held.
     */
    public double totalChange() {
        // value * d / (1 + d) equals amount * baseline * d, the dollars gained from the lean. With
        // 10 coins, a 100 baseline and d = 0.05: 1050 * 0.05 / 1.05 = 50.
        double change = 0;
        for (Coin coin : Coin.values()) {
            double d = drift.get(coin);
            change += value(coin) * d / (1 + d);
        }
        return change;
    }

    /** The coins actually held, richest first. */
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

    // --- Actions ---

    /** Credits a coin and raises the deposit notification. */
    public void deposit(Coin coin, double amount) {
        load();
        holdings.merge(coin, amount, Double::sum);

        Operation op = new Operation(
                coin, amount, amount * price(coin), System.currentTimeMillis(),
                true, coin.randomAddress(random)
        );
        history.addFirst(op);
        while (history.size() > MAX_HISTORY) history.removeLast();
        save();

        toasts.add(new Toast(op, null, op.time()));
        while (toasts.size() > 3) toasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) {
            LarpSounds.play(LarpSounds.LEDGER_NOTIFY, 0.9F);
        }
        if (chat.get() && NotificationsModule.on()) {
            ChatUtil.info("Ledger: received " + coin.amount(amount) + " " + coin.name()
                    + " (" + usd(op.usd()) + ")");
        }
    }

    private void record(Operation op) {
        history.addFirst(op);
        while (history.size() > MAX_HISTORY) history.removeLast();
    }

    /** Spends a coin to an external address. */
    public void send(Coin coin, double amount, String address) {
        load();
        // Capped at what is held, so a holding never goes below zero. Nothing held means nothing
        // is sent or recorded.
        amount = Math.min(amount, amount(coin));
        if (amount <= 0) return;

        holdings.put(coin, amount(coin) - amount);
        record(new Operation(coin, amount, amount * price(coin),
                System.currentTimeMillis(), false, address));
        save();
    }

    /** Swaps one held coin into another at current rates, minus a small fee. */
    public double swap(Coin from, Coin to, double amount) {
        load();
        amount = Math.min(amount, amount(from));
        // Same cap as send. Swapping a coin into itself does nothing and returns 0.
        if (amount <= 0 || from == to) return 0;

        // A 0.3% fee. Swapping 1 coin at 3000 into a coin at 1 yields 3000 * 0.997 = 2991.
        double got = amount * price(from) / price(to) * 0.997;
        holdings.put(from, amount(from) - amount);
        holdings.merge(to, got, Double::sum);

        // One swap is recorded as two operations.
        long now = System.currentTimeMillis();
        // Both halves share one timestamp and are recorded as a sent and a received operation.
        record(new Operation(from, amount, amount * price(from), now, false, "Swap to " + to.name()));
        record(new Operation(to, got, got * price(to), now, true, "Swap from " + from.name()));
        save();
        return got;
    }

    /** Buys a coin with a fake card for the given dollar amount. */
    public double buy(Coin coin, double usd) {
        load();
        double got = usd / price(coin);
        holdings.merge(coin, got, Double::sum);
        record(new Operation(coin, got, usd, System.currentTimeMillis(),
                true, "Card ****4821"));
        save();
        return got;
    }

    /** Deposits a random coin, bitcoin the likeliest, for a random dollar amount. */
    public void randomDeposit() {
        // Weighted draw: BTC 3 of 11, ETH and USDT 2 each, the rest 1.
        Coin[] weighted = {Coin.BTC, Coin.BTC, Coin.BTC, Coin.ETH, Coin.ETH,
                Coin.SOL, Coin.USDT, Coin.USDT, Coin.XRP, Coin.DOGE, Coin.LTC};
        Coin coin = weighted[random.nextInt(weighted.length)];
        // Log-distributed across the configured band, in dollars.
        double low = Math.min(minDeposit.get(), maxDeposit.get()) * 1000;
        double high = Math.max(minDeposit.get(), maxDeposit.get()) * 1000;
        // Log-uniform between the bounds, so small deposits are as likely per doubling as large
        // ones. With the 2k to 120k band the median is about sqrt(2000 * 120000), roughly 15,500.
        double usd = Math.exp(Math.log(low) + random.nextDouble()
                * (Math.log(high) - Math.log(low)));
        double amount = usd / price(coin);
        // Round to the coin's decimals, at least one smallest unit.
        double unit = Math.pow(10, -coin.decimals);
        deposit(coin, Math.max(unit, Math.round(amount / unit) * unit));
    }

    /** A dollar amount as a wallet reads it. */
    public static String usd(double value) {
        return String.format(Locale.US, "$%,.2f", value);
    }

    // --- Loops ---

    @Override
    public void onTick() {
        // Markets drift a touch every so often, drawn back toward fair value
        // so prices swing around while the operations keep their recorded
        // prices.
        if (mc.player.tickCount % 200 == 0) {
            for (Coin coin : Coin.values()) {
                if (coin == Coin.USDT) continue; // its drift isn't moved
                double d = drift.get(coin);
                // Every 200 ticks each lean gets Gaussian noise with 0.0025 spread and loses 2% of
                // itself, then is clamped to [-0.12, 0.15]. At d = 0.10 the pull back is 0.002 per
                // step.
                drift.put(coin, Mth.clamp(d + random.nextGaussian() * 0.0025 - d * 0.02, -0.12, 0.15));
            }
        }

        if (!deposits.get()) return;

        // -1 means no wait is set, on first tick or after onEnable, so one is rolled before the
        // countdown.
        if (nextDepositTicks < 0) scheduleDeposit();
        // Pre-decrement: the deposit lands on the tick the counter reaches zero, then a new wait
        // is rolled.
        if (--nextDepositTicks == 0) {
            randomDeposit();
            scheduleDeposit();
        }
    }

    private void scheduleDeposit() {
        double low = Math.min(minInterval.get(), maxInterval.get());
        double high = Math.max(minInterval.get(), maxInterval.get());
        double seconds = low + random.nextDouble() * (high - low);
        // Seconds become ticks at 20 per second, never under 20 ticks. A 20 to 120 s band gives
        // 400 to 2400 ticks.
        nextDepositTicks = Math.max(20, (int) (seconds * 20));
    }

    @Override
    protected void onEnable() {
        // -1 makes the next tick roll a fresh wait.
        nextDepositTicks = -1; // re-roll the wait rather than resume a stale one
    }

    /** The keybind opens the app. */
    @Override
    public void onKey(int key) {
        if (openKey.is(key)) open();
    }

    // Whether the Ledger item was handed out with .ledger give; cleared when
    // it's put away.
    private final BoolSetting ownsItem = (BoolSetting) add(new BoolSetting("Owns Item", "", false))
            .visibleWhen(() -> false);

    public boolean ownsItem() {
        return ownsItem.get();
    }

    private void putAway() {
        // Tracks whether anything was there, so the config is saved only when putting away changed
        // something.
        boolean had = ownsItem.get() || LarpItems.has(LarpItems.LEDGER);
        ownsItem.set(false);
        LarpItems.remove(LarpItems.LEDGER);
        if (had) dev.dradanor.DradaNor.getConfig().save();
    }

    @Override
    protected void onDisable() {
        putAway();
    }

    public void open() {
        if (FbiRaidModule.assetsFrozen()) {
            dev.dradanor.util.ChatUtil.info("Your Ledger was seized by the FBI");
            return;
        }
        Mc.setScreen(new LedgerScreen(this));
    }

    /** Draws the notification toasts. */
    @Override
    public void onRender2D(GuiGraphicsExtractor context, float tickDelta) {
        if (!NotificationsModule.on()) { toasts.clear(); return; }
        if (toasts.isEmpty() || Mc.hudHidden()) return;

        long now = System.currentTimeMillis();
        // Drop expired toasts before laying out, so stacking indices count only live ones.
        toasts.removeIf(t -> now - t.time() > life());

        int screenWidth = context.guiWidth();
        int screenHeight = context.guiHeight();
        for (int i = 0; i < toasts.size(); i++) {
            // Walks from newest to oldest, so the newest toast sits at index 0, nearest the anchor
            // edge.
            Toast op = toasts.get(toasts.size() - 1 - i);
            long age = now - op.time();

            // One smooth phase so a toast can arrive from a placement's
            // direction and slide back the other way, at any position.
            float shown = Math.min(Mth.clamp(age / (float) SLIDE_IN, 0, 1),
                    Mth.clamp((life() - age) / (float) SLIDE, 0, 1));
            // Smoothstep: 0 and 1 stay put, 0.5 stays 0.5, and the ends flatten.
            shown = shown * shown * (3 - 2 * shown); // smoothstep ease in/out
            int x;
            int y;
            switch (placement.get()) {
                case TOP -> {
                    x = (screenWidth - TOAST_WIDTH) / 2;
                    // Below the HUD island when the two would overlap.
                    y = topClearOfIsland(context, x, TOAST_WIDTH) + i * (TOAST_HEIGHT + TOAST_GAP)
                            - Math.round((1 - shown) * (TOAST_HEIGHT + 10));
                }
                case TOP_RIGHT -> {
                    x = screenWidth - TOAST_WIDTH - 6 + Math.round((1 - shown) * (TOAST_WIDTH + 10));
                    y = topClearOfIsland(context, screenWidth - TOAST_WIDTH - 6, TOAST_WIDTH)
                            + i * (TOAST_HEIGHT + TOAST_GAP);
                }
                default -> {
                    x = screenWidth - TOAST_WIDTH - 6 + Math.round((1 - shown) * (TOAST_WIDTH + 10));
                    y = screenHeight - 60 - TOAST_HEIGHT - i * (TOAST_HEIGHT + TOAST_GAP);
                }
            }
            drawToast(context, x, y, op, shown);
        }
    }

    /** Height the top-row toasts take up, counting only those still showing. */
    public int topToastsHeight() {
        // Zero for bottom placement, or when the module is off, since those toasts don't occupy
        // the top.
        if (!isEnabled() || placement.is(Placement.BOTTOM_RIGHT)) return 0;
        long now = System.currentTimeMillis();
        int count = 0;
        // Counts only unexpired toasts, same cut-off as onRender2D.
        for (Toast t : toasts) if (now - t.time() <= life()) count++;
        return count * (TOAST_HEIGHT + TOAST_GAP);
    }

    public static int topClearOfIsland(GuiGraphicsExtractor context, int x, int width) {
        IslandModule island = dev.dradanor.DradaNor.getModules().get(IslandModule.class);
        if (island == null || !island.isEnabled() || island.width(false) <= 0) return 6;
        int left = island.left(context.guiWidth(), false);
        int top = island.top(context.guiHeight(), false);
        // The island only pushes toasts down when the two share columns and the island sits in the
        // top third of the screen.
        boolean overlaps = x < left + island.width(false) && x + width > left
                && top < context.guiHeight() / 3;
        // Otherwise a 6 px margin from the top.
        return overlaps ? top + island.height(false) + 4 : 6;
    }

    private void drawToast(GuiGraphicsExtractor context, int x, int y, Toast toast, float alpha) {
        int a = Math.round(alpha * 255);
        Glass.rounded(context, x - 1, y - 1, x + TOAST_WIDTH + 1, y + TOAST_HEIGHT + 1, 7, withAlpha(0xFF2E2E33, a));
        Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 6, withAlpha(0xFF141416, a));

        if (toast.pay() != null) {
            drawPaymentToast(context, x, y, toast.pay(), a);
            return;
        }

        Operation op = toast.op();
        final int icon = 20;
        context.blit(RenderPipelines.GUI_TEXTURED, op.coin().icon, x + 8, y + 12,
                0, 0, icon, icon, 64, 64, 64, 64, withAlpha(0xFFFFFFFF, a));

        Font font = mc.font;
        context.text(font, "Ledger  ·  now", x + 34, y + 5, withAlpha(0xFF85858C, a), false);
        context.text(font, op.coin().fullName + " received", x + 34, y + 15, withAlpha(0xFFFFFFFF, a), false);

        String amount = "+" + op.coin().amount(op.amount()) + " " + op.coin().name();
        context.text(font, amount, x + 34, y + 26, withAlpha(0xFF66BE54, a), false);

        String value = usd(op.usd());
        context.text(font, value, x + TOAST_WIDTH - 8 - font.width(value), y + 26, withAlpha(0xFFB5B5BC, a), false);
    }

    private static int withAlpha(int color, int alpha) {
        // Scales the colour's own alpha by a/255: 0xFF with a = 128 gives 0x80. The RGB bits are
        // kept.
        return (color & 0x00FFFFFF) | (Math.round((color >>> 24) / 255F * alpha) << 24);
    }

    // --- .ledger command ---

    public void command(String[] args) {
        load();
        // No argument opens the app, scheduled on the client thread like the other screen and
        // world actions.
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "open";
        switch (action) {
            case "open" -> mc.schedule(this::open);

            // Sets up the desk and laptop, turning the Phone module on first.
            case "place", "desk", "setup" -> mc.schedule(() -> {
                PhoneModule phone = dev.dradanor.DradaNor.getModules().get(PhoneModule.class);
                if (!phone.isEnabled()) phone.setEnabled(true);
                ChatUtil.info(LaptopProp.placeDesk());
            });

            // Picks the desk and laptop back up.
            case "pickup", "unplace" -> mc.schedule(() ->
                    ChatUtil.info(LaptopProp.remove()
                            ? "Packed up the desk and laptop" : "Your desk isn't out"));

            // Timing: shows or sets the deposit interval and how long pop-ups
            // stay. Setting an interval turns deposits on.
            case "timing", "time", "every" -> {
                // With no value, reports the current band and pop-up time; low and high are
                // ordered the same way the scheduler orders them.
                if (args.length < 3) {
                    double a = Math.min(minInterval.get(), maxInterval.get());
                    double b = Math.max(minInterval.get(), maxInterval.get());
                    ChatUtil.info("Deposits: every " + (int) a + " to " + (int) b + "s"
                            + (deposits.get() ? "" : " (off)") + ". Pop-ups stay up " + popupTime.get() + "s");
                    ChatUtil.info("Change: .ledger timing <min seconds> [max seconds], or .ledger timing popup <seconds>");
                    return;
                }
                try {
                    if (args[2].equalsIgnoreCase("popup")) {
                        // A missing seconds value throws ArrayIndexOutOfBounds and ends in the
                        // usage line below.
                        popupTime.set(Double.parseDouble(args[3]));
                        ChatUtil.info("Ledger pop-ups stay up " + popupTime.get() + "s");
                    } else {
                        double a = Double.parseDouble(args[2]);
                        double b = args.length > 3 ? Double.parseDouble(args[3]) : a;
                        // Setting an interval also switches deposits on, and min and max are
                        // stored in order whichever is typed first.
                        deposits.set(true);
                        minInterval.set(Math.min(a, b));
                        maxInterval.set(Math.max(a, b));
                        ChatUtil.info("Deposits: every " + minInterval.get().intValue()
                                + " to " + maxInterval.get().intValue() + "s");
                    }
                    dev.dradanor.DradaNor.getConfig().save();
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    ChatUtil.info("Usage: .ledger timing <min seconds> [max seconds] | popup <seconds>");
                }
            }

            // Hands the Ledger itself over, in your inventory, if you came
            // without one.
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
                // Handing out the item turns the module on, so the item has something to open.
                if (!isEnabled()) setEnabled(true);
                dev.dradanor.DradaNor.getConfig().save();
                ChatUtil.info(LarpItems.larping()
                        ? "Here's your Ledger, in your larp inventory: move it round like any item. Right-click it to open it"
                        : "Here's your Ledger. It's a ghost item, on your side only; turn on Server Larp to move it round freely. Right-click it to open it");
            }

            // Takes the Ledger item away.
            case "remove", "take", "clear" -> {
                putAway();
                ChatUtil.info("Put your Ledger away");
            }

            // Credits a coin the way a deposit lands. With no coin it's a full
            // random deposit, same as waiting for one; with no amount, a
            // random dollar amount in the deposit band.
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
                    // Uniform, not log-distributed like randomDeposit, across the same band.
                    double usd = Math.min(minDeposit.get(), maxDeposit.get()) * 1000
                            + random.nextDouble() * Math.abs(maxDeposit.get() - minDeposit.get()) * 1000;
                    deposit(coin, usd / price(coin));
                    return;
                }
                deposit(coin, parseOr(args[3], 0));
            }

            // Sets a holding exactly, for whatever the wallet is missing.
            case "set" -> {
                Coin coin = args.length > 3 ? Coin.parse(args[2]) : null;
                // Needs both a coin and an amount; the amount is floored at 0.
                if (coin == null) {
                    ChatUtil.info("Usage: .ledger set <" + coinList() + "> <amount>");
                    return;
                }
                holdings.put(coin, Math.max(0, parseOr(args[3], 0)));
                save();
                ChatUtil.info("Wallet now holds " + coin.amount(amount(coin)) + " "
                        + coin.name() + " (" + usd(value(coin)) + ")");
            }

            // Resets holdings, history and prices and starts the wallet over.
            case "reset" -> {
                holdingsSaved.reset();
                historySaved.reset();
                pricesSaved.reset();
                // Nulling the cache makes the next load() see a new reference and rebuild
                // holdings, prices and history from the reset strings.
                loadedHoldings = null;
                dev.dradanor.DradaNor.getConfig().save();
                ChatUtil.info("Wallet reset to its starting coins");
            }

            // Sets a coin's dollar price for good, so the whole market sits
            // wherever you like it - and the drift wanders around that instead.
            case "price" -> {
                Coin coin = args.length > 3 ? Coin.parse(args[2]) : null;
                if (coin == null) {
                    ChatUtil.info("Usage: .ledger price <" + coinList() + "> <dollars>");
                    return;
                }
                // The price is at least 0.0001, because price() is a divisor in swap, buy and
                // randomDeposit.
                basePrices.put(coin, Math.max(0.0001, parseOr(args[3], coin.basePrice)));
                save();
                ChatUtil.info(coin.fullName + " is now about " + usd(price(coin)));
            }

            // Counts the wallet operations, or clears them, leaving holdings.
            case "history" -> {
                if (args.length > 2 && args[2].equalsIgnoreCase("clear")) {
                    history.clear();
                    save();
                    ChatUtil.info("Cleared the wallet's history");
                } else {
                    ChatUtil.info(history.size() + " operations. Clear them with .ledger history clear");
                }
            }

            // The wallet total, in dollars.
            case "total", "balance" -> ChatUtil.info("Wallet total: " + usd(total()));

            default -> ChatUtil.info("Usage: .ledger <open|give|clear|deposit [coin] [amount]|set <coin> <amount>|price <coin> <dollars>|history [clear]|reset|total>");
        }
    }

    private static String coinList() {
        List<String> names = new ArrayList<>();
        for (Coin coin : Coin.values()) names.add(coin.name().toLowerCase(Locale.ROOT));
        return String.join("|", names);
    }
}
