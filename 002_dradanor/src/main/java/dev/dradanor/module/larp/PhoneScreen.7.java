package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.module.render.EmotesModule;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The phone screen. All layout is in the phone's own SCREEN_W x SCREEN_H space.
 * Hit-tests are registered while drawing.
 */
public class PhoneScreen extends Screen {

    int SCREEN_W = 220;
    int SCREEN_H = 464;
    boolean desktop;

    final PhoneModule phone;

    // --- drawing primitives --------------------------------------------------------------------

    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            // Half-open on the right and bottom edges, so adjacent boxes never both claim a point.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();

    /** The pump logo, drawn as two tilted capsules meeting in the middle. */
    static void pumpLogo(GuiGraphicsExtractor context, int x, int y, int size) {
        context.pose().pushMatrix();
        context.pose().translate(x + size / 2.0f, y + size / 2.0f);
        context.pose().rotate(-0.8f);
        // At least 3 wide so small logos keep a visible capsule. Size 20 gives w = 7 and h = 9.
        int w = Math.max(3, size * 38 / 100);
        int h = size * 46 / 100;
        Glass.rounded(context, -w, -h, w, 0, w, 0xFFFFFFFF);
        Glass.rounded(context, -w, 0, w, h, w, 0xFF86EFAC);
        // A 2-pixel dark bar marks the seam between the two halves.
        context.fill(-w, -1, w, 1, 0xFF0B0C0F);
        context.pose().popMatrix();
    }

    /**
     * Line chart from samples (oldest first) with an area fill and a scrub: hover anywhere in the
     * plot and the price under the cursor gets a dot and a tag. Samples stretch across the width.
     */
    void drawChart(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color,
                   double[] values, double now, int range, float mx, float my) {
        // sample() reads two neighbouring values, so a series shorter than two is replaced.
        if (values == null || values.length < 2) {
            values = madeUpSeries(now, range);
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // A flat series would make max - min zero and divide by it below. Widening by 1% each way
        // fixes that: 100 and 100 become 99 and 101.
        if (max - min < 1e-9) {
            max += Math.max(1e-6, Math.abs(max) * 0.01);
            min -= Math.max(1e-6, Math.abs(min) * 0.01);
        }
        int d = UiScale.density();
        // Rasterize a column per device pixel and scale the canvas back down, so the fill
        // gradient each column paints reads as a smooth curtain under the line.
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        // One column per device pixel: a 192-wide plot at density 2 gives 384 columns.
        int columns = (x2 - x1) * d;
        int prev = -1;
        for (int i = 0; i < columns; i++) {
            // The max(1, ...) avoids dividing by zero when there is a single column.
            double v = sample(values, (double) i / Math.max(1, columns - 1));
            int px = x1 * d + i;
            int py = (int) (y2 * d - (v - min) / (max - min) * (y2 - y1) * d);
            context.fillGradient(px, py, px + 1, y2 * d, (color & 0x00FFFFFF) | 0x40000000, color & 0x00FFFFFF);
            // Each column spans from the previous y to the current one, so steep moves draw as a
            // joined stroke instead of dots. The first column is a single point.
            int from = prev < 0 ? py : Math.min(prev, py);
            int to = prev < 0 ? py : Math.max(prev, py);
            // At density 1 the stroke is 1 pixel thick; at density 2 it reaches one device pixel
            // above and one below.
            context.fill(px, from - d / 2, px + 1, to + Math.max(1, d / 2), color);
            prev = py;
        }
        context.pose().popMatrix();

        // Scrub: a vertical rule, a dot on the curve, and the price in a tag.
        if (mx >= x1 && mx < x2 && my >= y1 && my < y2) {
            // Divides by width - 1 like the column loop, so the scrub dot sits on the drawn curve.
            double t = Mth.clamp((double) (mx - x1) / Math.max(1, (x2 - x1) - 1), 0, 1);
            double v = sample(values, t);
            int px = (int) mx;
            int py = (int) (y2 - (v - min) / (max - min) * (y2 - y1));
            context.fill(px, y1, px + 1, y2, 0x50FFFFFF);
            Glass.rounded(context, px - 3, py - 3, px + 3, py + 3, 3, 0xFFFFFFFF);
            String label = LedgerModule.usd(v);
            int lw = font.width(label) + 8;
            int lx = Mth.clamp(px - lw / 2, x1, x2 - lw);
            Glass.rounded(context, lx, y1, lx + lw, y1 + 12, 4, 0xF023262D);
            context.text(font, label, lx + 4, y1 + 2, -1, false);
        }
    }

    /** Linear sample of {@code values} at t in 0..1 (the curve stretches to fill the width). */
    static double sample(double[] values, double t) {
        double at = t * (values.length - 1);
        // Capping i at length - 2 keeps i + 1 in bounds, so t = 1 lands on the last value. With 5
        // values, t = 0.5 gives at = 2 and returns values[2]; t = 1 gives at = 4, i = 3, and
        // returns values[4]. Needs at least two values.
        int i = Math.min(values.length - 2, (int) at);
        return values[i] + (values[i + 1] - values[i]) * (at - i);
    }

    /** Stable pseudo-random walk ending at {@code now}, standing in when there are no samples. */
    static double[] madeUpSeries(double now, int range) {
        // Seeded only by range, so the same curve comes back every frame for a given range.
        Random random = new Random(99L + range * 7919L);
        double[] walk = new double[160];
        double v = 0, lo = 0, hi = 0;
        for (int i = 0; i < walk.length; i++) {
            // The +0.08 drift biases the walk upward.
            v += random.nextGaussian() * 0.6 + 0.08;
            walk[i] = v;
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        // Shift so it ends at `now` and spans a plausible move for the range.
        double spread = 0.01 + range * 0.02;
        double last = walk[walk.length - 1];
        for (int i = 0; i < walk.length; i++) {
            // The last sample maps to exactly now; the walk's full hi - lo span maps to spread *
            // now.
            walk[i] = now * (1 + spread * (walk[i] - last) / Math.max(1e-9, hi - lo));
        }
        return walk;
    }

    // --- coins & prices ------------------------------------------------------------------------

    /** ticker, name, units, base price, logo color, wobble amplitude */
    static final Object[][] COINS = {
            {"BTC", "Bitcoin", 41.72, 97400.0, 0xFFF7931A, 0.018},
            {"ETH", "Ethereum", 612.4, 3480.0, 0xFF627EEA, 0.024},
            {"SOL", "Solana", 9400.0, 182.0, 0xFF9945FF, 0.035},
            {"DOGE", "Dogecoin", 2100000.0, 0.31, 0xFFC2A633, 0.050},
            {"USDC", "USD Coin", 1250000.0, 1.00, 0xFF2775CA, 0.000}
    };
    /**
     * The index is shared with CB_RANGE_NAMES and passed to CoinbaseMarket.chart as the range.
     */
    static final String[] CB_RANGES = {"1H", "1D", "1W", "1M", "1Y", "ALL"};

    /** Live price once CoinbaseMarket has one, otherwise a seeded wobble around the base price. */
    static double coinPrice(Object[] coin) {
        double real = CoinbaseMarket.price((String) coin[0]);
        // NaN from CoinbaseMarket means no live price yet.
        if (!Double.isNaN(real)) return real;
        double t = System.currentTimeMillis() / 1000.0;
        double wobble = (double) coin[5];
        int seed = ((String) coin[0]).hashCode();
        // The two sine weights sum to 1, so the price stays within ±wobble of base. BTC stays
        // within ±1.8% of 97400. USDC, with wobble 0, sits at 1.00. The periods are roughly 295 s
        // and 82 s.
        return (double) coin[3] * (1 + wobble * (0.6 * Math.sin(t / 47.0 + seed) + 0.4 * Math.sin(t / 13.0 + seed * 0.7)));
    }

    /** Real change if we have it, else a slow seeded drift. */
    static double coinChange(Object[] coin) {
        double real = CoinbaseMarket.change((String) coin[0]);
        if (!Double.isNaN(real)) return real;
        double wobble = (double) coin[5];
        if (wobble == 0) return 0;
        // A fraction, not a percent. For wobble 0.018 it ranges from -0.0144 to 0.036.
        return wobble * 1.4 * Math.sin(System.currentTimeMillis() / 90000.0 + ((String) coin[0]).hashCode())
                + wobble * 0.6;
    }

    /** What the coinbase wallet is worth at current prices. */
    double coinbaseTotal() {
        double total = 0;
        for (Object[] coin : COINS) total += held(coin) * coinPrice(coin);
        return total;
    }

    /** Units currently held in the Coinbase wallet. */
    double held(Object[] coin) {
        return phone.coinbaseAmount((String) coin[0]);
    }

    // --- Coinbase: ranges, charts, buy/sell sheets ----------------------------------------------

    /** The amount sheet: -1 closed, else which action. */
    int cbSheet = -1;
    /** Which coin the open sheet is acting on. */
    int cbCoin = 0;
    String cbAmount = "";
    /** The chart range currently on screen, shared by the list row and the coin page. Index into CB_RANGES. */
    int cbRange = 1;
    /** Coin whose detail page is open, or -1 for the market list. */
    int cbDetail = -1;

    /** One thing that happened on the Coinbase page, newest first. */
    record CbActivity(String ticker, String kind, double units, double usd, long time) {}

    /**
     * Static, so the log outlives any one screen. It holds newest first and is capped at 40
     * entries.
     */
    static final ArrayDeque<CbActivity> CB_ACTIVITY = new ArrayDeque<>();

    static void activity(String ticker, String kind, double units, double usd) {
        CB_ACTIVITY.addFirst(new CbActivity(ticker, kind, units, usd, System.currentTimeMillis()));
        while (CB_ACTIVITY.size() > 40) CB_ACTIVITY.removeLast();
    }

    /** The coin page's subline in plain words ("past day"). */
    static final String[] CB_RANGE_NAMES = {"past hour", "past day", "past week", "past month", "past year", "all time"};

    static final int AS_PANEL = 0xFF1C1C1E;
    static final int AS_BLUE = 0xFF0A84FF;
    static final int AS_MUTED = 0xFF8E8E93;
    static final int AS_LINE = 0xFF2C2C2E;
    static final int AS_PILL = 0xFF2C2C2E;
    static final long DOWNLOAD_MS = 2600L;

    /**
     * Portfolio history at the given range: each holding's own chart weighted by units, summed
     * sample-by-sample. Null until at least one coin has a history.
     */
    double[] portfolioSeries(int range) {
        // 160 samples, the same length madeUpSeries produces.
        int n = 160;
        double[] sum = new double[n];
        boolean any = false;
        for (Object[] coin : COINS) {
            double amount = held(coin);
            double[] chart = CoinbaseMarket.chart((String) coin[0], range);
            // Set as soon as any coin has a chart, even one with zero units. Coins without a chart
            // add a flat line at today's price.
            if (chart != null) any = true;
            double price = coinPrice(coin);
            for (int i = 0; i < n; i++) {
                // Without a fetched curve this coin rides flat at today's price.
                sum[i] += amount * (chart == null ? price : sample(chart, (double) i / (n - 1)));
            }
        }
        return any ? sum : null;
    }

    /** A coin's glyph: the bitcoin texture for BTC, a colored disc with its letter for the rest. */
    void coinIcon(GuiGraphicsExtractor context, Object[] coin, int x, int y, int size) {
        if (((String) coin[0]).equals("BTC")) {
            context.blit(RenderPipelines.GUI_TEXTURED, EmotesModule.BTC, x, y, 0.0f, 0.0f, size, size, 64, 64, 64, 64);
        } else {
            Glass.rounded(context, x, y, x + size, y + size, size / 2, (int) coin[4]);
            drawCentered(context, font, ((String) coin[0]).substring(0, 1), x + size / 2.0f,
                    y + size / 2.0f + 0.5f, size / 22.0f, -1);
        }
    }

    /** The shared tap-to-choose row of chart ranges. */
    void drawRanges(GuiGraphicsExtractor context, int y) {
        // (220 - 28) / 6 = 32 pixels per range.
        int rw = (SCREEN_W - 28) / CB_RANGES.length;
        for (int i = 0; i < CB_RANGES.length; i++) {
            int rx = 14 + i * rw;
            if (i == cbRange) Glass.rounded(context, rx + 2, y, rx + rw - 2, y + 14, 7, 0xFF1C2541);
            context.text(font, CB_RANGES[i], rx + (rw - font.width(CB_RANGES[i])) / 2, y + 3,
                    i == cbRange ? 0xFF578BFA : 0xFF8A919E, false);
            int which = i;
            // Copies the loop index so each lambda keeps its own range.
            hits.add(new Hit(rx, y, rw, 14, () -> cbRange = which));
        }
    }

    /**
     * A coin's own page: live price, its chart at the chosen range, the balance and worth of what
     * is held, and buy/sell/send/receive. Back (the chevron) returns to the market list.
     */
    void drawCoinPage(GuiGraphicsExtractor context, float mx, float my, int index) {
        Object[] coin = COINS[index];
        String ticker = (String) coin[0];
        // Read once per draw; the action lambdas below capture this value, so a tap acts on the
        // frozen state from the last frame.
        boolean frozen = FbiRaidModule.assetsFrozen();

        // Back returns to the market list; the chevron lightens under its own hover band.
        if (!desktop) {
            // The same band as the hit box registered below.
            boolean hotBack = mx >= 6 && mx < 34 && my >= 34 && my < 58;
            chevronLeft(context, 18, 46, hotBack ? 0xFFFFFFFF : 0xFF8A919E);
            hits.add(new Hit(6, 34, 28, 24, () -> cbDetail = -1));
        }

        String name = (String) coin[1];
        int nw = 18 + font.width(name);
        coinIcon(context, coin, (SCREEN_W - nw) / 2, 38, 14);
        context.text(font, name, (SCREEN_W - nw) / 2 + 18, 42, -1, false);

        // Big price and the move over the chosen range.
        double price = coinPrice(coin);
        double[] chart = CoinbaseMarket.chart(ticker, cbRange);
        context.text(font, ticker + " price", 14, 64, 0xFF8A919E, false);
        scaled(context, LedgerModule.usd(price), 14, 76, 2.0f, -1);
        // Without a chart, the start price is backed out of the change fraction. Price 100 with
        // change 0.05 gives from ≈ 95.24 and a move of about 5%. The label then falls back to
        // "past day".
        double from = chart != null ? chart[0] : price / (1 + coinChange(coin));
        double moved = price - from;
        // Guards the percentage against a zero or negative start.
        double pct = from > 0 ? moved / from * 100 : 0;
        String rangeName = chart != null ? CB_RANGE_NAMES[cbRange] : "past day";
        String delta = (moved >= 0 ? "▲ " : "▼ ") + LedgerModule.usd(Math.abs(moved))
                + String.format(Locale.US, " (%.2f%%) ", Math.abs(pct)) + rangeName;
        context.text(font, font.plainSubstrByWidth(delta, SCREEN_W - 28), 14, 98,
                moved >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);

        // The chart, full width. Hovering scrubs the line; ranges switch without leaving.
        drawChart(context, 14, 112, SCREEN_W - 14, 174, (int) coin[4] | 0xFF000000, chart, price, cbRange, mx, my);
        drawRanges(context, 180);

        // Actions.
        String[] actions = {"Buy", "Sell", "Send", "Receive"};
        String[] glyphs = {"+", "-", "↑", "↓"};
        // (220 - 28) / 4 = 48 pixels per action.
        int bw = (SCREEN_W - 28) / 4;
        for (int i = 0; i < actions.length; i++) {
            int cx = 14 + i * bw + bw / 2;
            boolean hot = mx >= cx - 15 && mx < cx + 15 && my >= 202 && my < 232;
            Glass.rounded(context, cx - 15, 202, cx + 15, 232, 15, hot ? 0xFF3D7BFF : 0xFF0052FF);
            drawCentered(context, font, glyphs[i], cx, 217.5f, 1.6f, -1);
            context.text(font, actions[i], cx - font.width(actions[i]) / 2, 236, -1, false);
            int action = i;
            // The hit box (36 x 44) is wider than the 30 x 30 button and reaches down over its
            // label.
            hits.add(new Hit(cx - 18, 202, 36, 44, () -> {
                if (frozen) say("Your account is restricted");
                else openSheet(action, index);
            }));
        }

        // Balance.
        context.fill(14, 250, SCREEN_W - 14, 251, 0xFF1E2025);
        context.text(font, "Your balance", 14, 258, -1, false);
        double amount = held(coin);
        coinIcon(context, coin, 14, 272, 22);
        context.text(font, amountText(amount) + " " + ticker, 44, 274, -1, false);
        double total = coinbaseTotal();
        // Skipped when the wallet is worth nothing, to avoid dividing by zero.
        String share = total > 0 ? String.format(Locale.US, "%.1f%% of your crypto", amount * price / total * 100) : "";
        context.text(font, share, 44, 285, 0xFF8A919E, false);
        String worth = frozen ? "Frozen" : LedgerModule.usd(amount * price);
        context.text(font, worth, SCREEN_W - 14 - font.width(worth), 274, frozen ? 0xFFFF6B6B : -1, false);

        // This coin's own activity.
        context.fill(14, 302, SCREEN_W - 14, 303, 0xFF1E2025);
        context.text(font, "Recent activity", 14, 310, -1, false);
        int y = 326;
        boolean none = true;
        for (CbActivity a : CB_ACTIVITY) {
            if (!a.ticker().equals(ticker)) continue;
            // Stops before a row would cross 16 pixels above the bottom.
            if (y + 24 > SCREEN_H - 16) break;
            none = false;
            Glass.rounded(context, 14, y + 1, 34, y + 21, 10, 0xFF23262D);
            // Any kind other than Bought or Sold, such as Sent, shows the ↑ glyph.
            drawCentered(context, font, a.kind().equals("Bought") ? "+" : a.kind().equals("Sold") ? "-" : "↑", 24, y + 11.5f, 1.2f, -1);
            context.text(font, a.kind() + " " + ticker, 42, y + 2, -1, false);
            String when = ago(a.time());
            context.text(font, when.equals("now") ? "Just now" : when + " ago", 42, y + 13, 0xFF8A919E, false);
            // Only Bought shows a plus; every other kind shows a minus.
            String units = (a.kind().equals("Bought") ? "+" : "-") + amountText(a.units()) + " " + ticker;
            context.text(font, units, SCREEN_W - 14 - font.width(units), y + 2, -1, false);
            String usd = LedgerModule.usd(a.usd());
            context.text(font, usd, SCREEN_W - 14 - font.width(usd), y + 13, 0xFF8A919E, false);
            y += 26;
        }
        if (none) {
            for (FormattedCharSequence line : font.split(Component.literal("Nothing yet. Buy or sell " + ticker + " and it shows up here."), SCREEN_W - 28)) {
                context.text(font, line, 14, y, 0xFF8A919E, false);
                y += 10;
            }
        }
    }

    void openSheet(int action, int coin) {
        cbSheet = action;
        cbCoin = coin;
        // Opening a sheet always clears the typed amount.
        cbAmount = "";
    }

    /**
     * Execute the sheet: Coinbase trades against the bank balance, with the Coinbase units on
     * the other side; "send" moves units out of the Coinbase wallet into Ledger holdings.
     * Returns the message to show, or null when the sheet has nothing to confirm.
     */
    String coinbaseConfirm() {
        Object[] coin = COINS[cbCoin];
        String ticker = (String) coin[0];
        double price = coinPrice(coin);
        // Frozen assets trade nothing either way.
        if (FbiRaidModule.assetsFrozen()) return "Your account is restricted";
        double usd = LedgerModule.parseMoney(cbAmount);
        // The negated test also rejects NaN from an unparseable amount.
        if (!(usd > 0)) return "Enter an amount, like 5000 or 2.5k";
        double units = usd / price;
        switch (cbSheet) {
            case 0 -> {
                // When spend refuses, nothing else changes.
                if (!phone.spend("Coinbase: bought " + ticker, usd)) return "Not enough in your bank";
                phone.setCoinbaseAmount(ticker, held(coin) + units);
                activity(ticker, "Bought", units, usd);
                return "Bought " + amountText(units) + " " + ticker;
            }
            case 1 -> {
                // Asking for more than is held sells everything held. The credit uses the capped
                // units times price.
                units = Math.min(units, held(coin));
                if (units <= 0) return "You don't have any " + ticker;
                phone.setCoinbaseAmount(ticker, held(coin) - units);
                phone.credit("Coinbase: sold " + ticker, units * price);
                activity(ticker, "Sold", units, units * price);
                return "Sold " + amountText(units) + " " + ticker + " for "
                        + LedgerModule.usd(units * price);
            }
            case 2 -> {
                // Units leaving Coinbase become a Ledger holding, if the Ledger knows the coin.
                Coin ledgerCoin = Coin.parse(ticker);
                // Nothing moves when the Ledger has no such coin.
                if (ledgerCoin == null) return "Your Ledger doesn't hold " + ticker;
                // Send is capped to holdings the same way as sell.
                units = Math.min(units, held(coin));
                if (units <= 0) return "You don't have any " + ticker;
                phone.setCoinbaseAmount(ticker, held(coin) - units);
                DradaNor.getModules().get(LedgerModule.class).deposit(ledgerCoin, units);
                activity(ticker, "Sent", units, units * price);
                return "Sent " + amountText(units) + " " + ticker + " to your Ledger";
            }
            default -> {
                return null; // receive has no amount
            }
        }
    }

    /**
     * 1234.5 shows as "1,235", 2.5 as "2.5000" and 0.0123 as "0.012300".
     */
    static String amountText(double units) {
        return units >= 1000 ? String.format(Locale.US, "%,.0f", units)
                : units >= 1 ? String.format(Locale.US, "%,.4f", units)
                : String.format(Locale.US, "%.6f", units);
    }

    /** A deterministic, made-up receive address per player and coin. */
    String address(Object[] coin) {
        String ticker = (String) coin[0];
        // Deterministic from the player name and ticker, so the same player always gets the same
        // address for a coin.
        long seed = (phone.selfName() + ticker).hashCode() * 0x9E3779B97F4A7C15L;
        // Zero-padded so the substrings below always have enough digits.
        String hex = String.format("%016x%016x", seed, seed * 31 + 7);
        return switch (ticker) {
            case "BTC" -> "bc1q" + hex.substring(0, 24);
            case "SOL" -> hex.substring(0, 32).toUpperCase(Locale.ROOT).replace('0', 'G');
            case "DOGE" -> "D" + hex.substring(0, 25);
            default -> "0x" + hex.substring(0, 28);
        };
    }

    /** The buy/sell/send/receive sheet over the Coinbase page. */
    void drawCoinbaseSheet(GuiGraphicsExtractor context, float mx, float my) {
        // On the phone layout, dim the page behind the sheet.
        if (!desktop) {
            context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xA0000000);
        }
        int top = 150;
        Glass.rounded(context, 0, top, SCREEN_W, SCREEN_H - 12, 16, 0xFF16181D);
        // Taps above the sheet, on the dimmed page, close it.
        hits.add(new Hit(0, 30, SCREEN_W, top - 30, () -> cbSheet = -1)); // tap the dim part to close
        // A no-op hit over the panel body, added before the sheet's own controls in the same list.
        hits.add(new Hit(0, top, SCREEN_W, SCREEN_H - 12 - top, () -> {}));

        String[] titles = {"Buy", "Sell", "Send to Ledger", "Receive"};
        Object[] coin = COINS[cbCoin];
        // cbSheet must be 0..3 here; it indexes titles directly.
        scaled(context, titles[cbSheet] + " " + coin[0], 16, top + 14, 1.5f, -1);
        context.text(font, "✕", SCREEN_W - 22, top + 16, 0xFF8A919E, false);
        hits.add(new Hit(SCREEN_W - 30, top + 8, 24, 20, () -> cbSheet = -1));

        // Coin chips.
        int x = 16;
        int y = top + 40;
        for (int i = 0; i < COINS.length; i++) {
            String t = (String) COINS[i][0];
            int w = font.width(t) + 14;
            Glass.rounded(context, x, y, x + w, y + 16, 8, i == cbCoin ? 0xFF0052FF : 0xFF23262D);
            context.text(font, t, x + 7, y + 4, -1, false);
            int which = i;
            // Switching coins keeps the typed amount.
            hits.add(new Hit(x, y, w, 16, () -> cbCoin = which));
            x += w + 5;
        }
        y += 28;
        double price = coinPrice(coin);
        context.text(font, "1 " + coin[0] + " = " + LedgerModule.usd(price)
                + "   You have " + amountText(held(coin)), 16, y, 0xFF8A919E, false);
        y += 18;

        if (cbSheet == 3) { // receive: the wallet address to give out
            String address = address(coin);
            Glass.rounded(context, 16, y, SCREEN_W - 16, y + 40, 8, 0xFF23262D);
            for (int l = 0; l < 2; l++) {
                // Two lines of 22 characters. Every address form here is at most 32 characters, so
                // none is cut. The min calls keep short addresses in bounds.
                String part = address.substring(Math.min(address.length(), l * 22),
                        Math.min(address.length(), (l + 1) * 22));
                context.text(font, part, 24, y + 8 + l * 12, -1, false);
            }
            y += 52;
            boolean hot = mx >= 16 && mx < SCREEN_W - 16 && my >= y && my < y + 26;
            Glass.rounded(context, 16, y, SCREEN_W - 16, y + 26, 13, hot ? 0xFF3D7BFF : 0xFF0052FF);
            context.text(font, "Copy address", (SCREEN_W - font.width("Copy address")) / 2, y + 9, -1, false);
            hits.add(new Hit(16, y, SCREEN_W - 32, 26, () -> {
                minecraft.keyboardHandler.setClipboard(address);
                say("Address copied");
            }));
            return;
        }

        // Amount entry.
        Glass.rounded(context, 16, y, SCREEN_W - 16, y + 34, 8, 0xFF23262D);
        String typed = cbAmount.isEmpty() ? "0" : cbAmount;
        scaled(context, "$" + typed, 26, y + 9, 1.6f, cbAmount.isEmpty() ? 0xFF8A919E : -1);
        // The cursor blinks in 500 ms halves.
        if ((System.currentTimeMillis() / 500) % 2 == 0) {
            // Multiplies by 1.6 to match the scaled amount text.
            int cx = 26 + (int) (font.width("$" + typed) * 1.6f) + 1;
            context.fill(cx, y + 8, cx + 1, y + 24, 0xFF0052FF);
        }
        double usd = LedgerModule.parseMoney(cbAmount);
        if (usd > 0) {
            context.text(font, "≈ " + amountText(usd / price) + " " + coin[0],
                    SCREEN_W - 20 - font.width("≈ " + amountText(usd / price) + " " + coin[0]), y + 22, 0xFF8A919E, false);
        }
        y += 40;
        String from = cbSheet == 0 ? "From your bank: " + LedgerModule.usd(phone.bankBalance())
                : cbSheet == 1 ? "To your bank" : "To your Ledger";
        context.text(font, from, 16, y, 0xFF8A919E, false);
        y += 16;

        // Quick amounts.
        String[] quick = {"1k", "10k", "100k", "Max"};
        // (188 - 15) / 4 = 43 per chip, with 5-pixel gaps between the four.
        int qw = ((SCREEN_W - 32) - 15) / 4;
        for (int i = 0; i < quick.length; i++) {
            int qx = 16 + i * (qw + 5);
            Glass.rounded(context, qx, y, qx + qw, y + 18, 9, 0xFF23262D);
            context.text(font, quick[i], qx + (qw - font.width(quick[i])) / 2, y + 5, -1, false);
            String q = quick[i];
            // Max is read at tap time. On buy it is the bank balance; otherwise it is the wallet's
            // worth in this coin. Both are floored to whole dollars.
            hits.add(new Hit(qx, y, qw, 18, () ->
                    cbAmount = q.equals("Max")
                            ? LedgerModule.plainAmount(cbSheet == 0
                            ? Math.floor(phone.bankBalance())
                            : Math.floor(held(COINS[cbCoin]) * coinPrice(COINS[cbCoin])))
                            : q));
        }
        y += 28;

        // Confirm.
        boolean hot = mx >= 16 && mx < SCREEN_W - 16 && my >= y && my < y + 28;
        Glass.rounded(context, 16, y, SCREEN_W - 16, y + 28, 14, hot ? 0xFF3D7BFF : 0xFF0052FF);
        String label = cbSheet == 0 ? "Buy" : cbSheet == 1 ? "Sell" : "Send";
        context.text(font, label, (SCREEN_W - font.width(label)) / 2, y + 10, -1, false);
        hits.add(new Hit(16, y, SCREEN_W - 32, 28, this::confirmSheet));
    }

    void confirmSheet() {
        String result = coinbaseConfirm();
        if (result == null) return;
        say(result);
        // Success is detected only by these message prefixes. Changing the wording of a success
        // message in coinbaseConfirm stops the sheet from closing and the sound from playing. Any
        // failure message leaves the sheet open with the typed amount intact.
        if (result.startsWith("Bought") || result.startsWith("Sold") || result.startsWith("Sent")) {
            cbSheet = -1;
            LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.0f, 0.7f);
        }
    }

}
