/*
 * Draws a crypto-exchange app inside the phone screen: a single-coin page with price, chart, range
 * picker, action buttons, balance and recent activity, plus a bottom sheet for buying, selling,
 * sending or receiving. Prices and changes come from CoinbaseMarket when it returns a number (not
 * NaN); otherwise they follow a time-based sine wobble around the fallback price in COINS. Each
 * draw method paints and also registers Hit rectangles whose Runnables change the cb* fields, so a
 * click acts on whatever was drawn last. coinbaseConfirm reads that sheet state to move value
 * between the phone's bank, its per-ticker holdings and LedgerModule, and it logs each move in a
 * static activity deque capped at 40 entries.
 */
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
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class PhoneScreen extends class_437 {
    private final PhoneModule phone;

    /**
     * Half-open rectangle: the left and top edges count as inside and the right and bottom edges
     * do not, so two hits of width w placed side by side never both match one point.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Click regions collected while drawing. Each one pairs a rectangle in screen coordinates with
     * the action to run for a click inside it.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * A null series or one with fewer than two points is replaced by a seeded made-up series,
     * because sample needs at least two values. The line is then scaled between the series' own
     * min and max, so only its shape matters, not its absolute level.
     */
    private void drawChart(class_332 context, int x1, int y1, int x2, int y2, int color, double[] values, double now, int range, float mx, float my) {
        if (values == null || values.length < 2) {
            values = madeUpSeries(now, range);
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // A flat series would divide by zero below, so the range is widened by 1% of each bound
        // (at least 1e-6). For example, all values at 100 give min 99 and max 101, and the line
        // sits at mid-height.
        if (max - min < 1e-9) { max += Math.max(1e-6, Math.abs(max) * 0.01); min -= Math.max(1e-6, Math.abs(min) * 0.01); }
        int d = UiScale.density();
        // draw in hardware pixels so the lines stay crisp on high-density displays
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        // One column per hardware pixel. For example, a 192-wide chart at density 2 has 384
        // columns, and column i samples the series at i/383, so the last column lands exactly on
        // the last value.
        int columns = (x2 - x1) * d;
        int prev = -1;
        for (int i = 0; i < columns; i++) {
            double v = sample(values, i / (double) Math.max(1, columns - 1));
            int px = x1 * d + i;
            // Maps min to the bottom edge y2*d and max to the top edge y1*d. Device y grows
            // downward, hence the subtraction.
            int py = (int) (y2 * d - (v - min) / (max - min) * (y2 - y1) * d);
            // The first call gets the line colour at alpha 0x40 at the point and alpha zero at the
            // bottom edge, tinting the area under the line.
            context.method_25296(px, py, px + 1, y2 * d, (color & 0x00FFFFFF) | 0x40000000, color & 0x00FFFFFF);
            // Spans from the previous column's y to this one's, so steep moves stay connected
            // instead of leaving gaps. The first column has no predecessor and uses only its own
            // y.
            int from = prev < 0 ? py : Math.min(prev, py);
            int to = prev < 0 ? py : Math.max(prev, py);
            // The stroke reaches d/2 pixels above the span and at least one pixel below it. At
            // density 1 this gives a one-pixel line; at density 2 it is about two pixels thick.
            context.method_25294(px, from - d / 2, px + 1, to + Math.max(1, d / 2), color);
            prev = py;
        }
        context.method_51448().popMatrix();
        // scrubber: a thumb on the line and the price under the cursor
        if (mx >= x1 && mx < x2 && my >= y1 && my < y2) {
            // The cursor's x is turned into t with the same width-minus-one divisor as the
            // columns, then clamped to 0..1, so the thumb sits on the drawn line.
            double v = sample(values, class_3532.method_15350((mx - x1) / (double) Math.max(1, x2 - x1 - 1), 0, 1));
            int px = (int) mx;
            int py = (int) (y2 - (v - min) / (max - min) * (y2 - y1));
            context.method_25294(px, y1, px + 1, y2, 0x50FFFFFF);
            Glass.rounded(context, px - 3, py - 3, px + 3, py + 3, 3, 0xFFFFFFFF);
            String label = LedgerModule.usd(v);
            int lw = field_22793.method_1727(label) + 8;
            // Keeps the price label inside the chart: it is centred on the cursor, but its left
            // edge stays between x1 and x2 minus the label width.
            int lx = class_3532.method_15340(px - lw / 2, x1, x2 - lw);
            Glass.rounded(context, lx, y1, lx + lw, y1 + 12, 4, 0xF023262D);
            context.method_51433(field_22793, label, lx + 4, y1 + 2, 0xFFFFFFFF, false);
        }
    }

    /**
     * Linear interpolation at t in 0..1. Capping i at length-2 lets t=1 return the last value.
     * Example with 5 values and t=0.3: at=1.2, i=1, result is v1 + 0.2*(v2-v1).
     */
    private static double sample(double[] values, double t) {
        double at = t * (values.length - 1);
        int i = Math.min(values.length - 2, (int) at);
        return values[i] + (values[i + 1] - values[i]) * (at - i);
    }

    /**
     * Seeding by range gives the same curve on every frame for a given range, so the fake chart
     * does not flicker. The steps have a small upward drift of 0.08 on top of Gaussian noise.
     */
    private static double[] madeUpSeries(double now, int range) {
        Random random = new Random(99 + range * 7919L);
        double[] walk = new double[160];
        double v = 0, lo = 0, hi = 0;
        for (int i = 0; i < walk.length; i++) {
            v += random.nextGaussian() * 0.6 + 0.08;
            walk[i] = v;
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        // scale the random walk into a band around the current price, wider the longer the range
        double spread = 0.01 + range * 0.02;
        double last = walk[walk.length - 1];
        for (int i = 0; i < walk.length; i++) {
            // The last point maps exactly to now, and the others sit proportionally above or below
            // it. With range 1, spread is 0.03, so the walk's full height covers 3% of the current
            // price. lo and hi start at 0, so the starting level is included in the height.
            walk[i] = now * (1 + spread * (walk[i] - last) / Math.max(1e-9, hi - lo));
        }
        return walk;
    }

    // supported coins: fallback prices with a wobble when the market feed has none
    private static final Object[][] COINS = {
            // ticker, name, amount, fallback price (USD), icon color, wobble
            {"BTC", "Bitcoin", 41.72, 97400.0, 0xFFf7931a, 0.018},
            {"ETH", "Ethereum", 612.4, 3480.0, 0xFF627eea, 0.024},
            {"SOL", "Solana", 9400.0, 182.0, 0xFF9945ff, 0.035},
            {"DOGE", "Dogecoin", 2_100_000.0, 0.31, 0xFFC2A633, 0.05},
            {"USDC", "USD Coin", 1_250_000.0, 1.0, 0xFF2775ca, 0.0}
    };

    /**
     * CoinbaseMarket signals "no price" with NaN. The fallback adds two sines with different
     * periods, phased by the ticker's hash. Their weights sum to 1, so the price stays within
     * fallback ± wobble: BTC ranges from about 95,647 to 99,153, and USDC, with zero wobble, stays
     * at 1.0.
     */
    private static double coinPrice(Object[] coin) {
        double real = CoinbaseMarket.price((String) coin[0]);
        if (!Double.isNaN(real)) return real;
        double t = System.currentTimeMillis() / 1000.0;
        double wobble = (double) coin[5];
        int seed = ((String) coin[0]).hashCode();
        return (double) coin[3] * (1 + wobble * (0.6 * Math.sin(t / 47.0 + seed) + 0.4 * Math.sin(t / 13.0 + seed * 0.7)));
    }

    /**
     * Returns a fraction, not a percent, since drawCoinPage divides the price by 1 + change. The
     * fallback swings by 1.4×wobble around 0.6×wobble, so ETH (0.024) ranges from -1.92% to +4.8%.
     * A zero wobble gives exactly 0.
     */
    private static double coinChange(Object[] coin) {
        // real change from the market feed, else a made-up one
        double real = CoinbaseMarket.change((String) coin[0]);
        if (!Double.isNaN(real)) return real;
        double wobble = (double) coin[5];
        if (wobble == 0) return 0;
        return wobble * 1.4 * Math.sin(System.currentTimeMillis() / 90000.0 + ((String) coin[0]).hashCode()) + wobble * 0.6;
    }

    /**
     * Dollar value of all holdings at current prices (live or fallback). It is used as the
     * denominator of a coin's share on its page.
     */
    private double coinbaseTotal() {
        double total = 0;
        for (Object[] coin : COINS) total += held(coin) * coinPrice(coin);
        return total;
    }

    private double held(Object[] coin) {
        return phone.coinbaseAmount((String) coin[0]);
    }

    private int cbSheet = -1;    // -1 closed, else the action: buy, sell, send, receive
    private int cbCoin, cbRange = 1; // supported-coin index, range index
    /**
     * Raw text typed into the sheet, read as dollars by LedgerModule.parseMoney. openSheet clears
     * it, and the quick-amount buttons overwrite it.
     */
    private String cbAmount = "";
    private int cbDetail = -1;    // -1 none, else the coin whose page is shown

    /**
     * time is epoch milliseconds. units is coin quantity, and usd is its dollar value at the
     * moment of the trade.
     */
    private record CbActivity(String ticker, String kind, double units, double usd, long time) {}

    /**
     * Static, so the history is shared by every instance of this screen and persists after the
     * screen is closed. It is ordered newest first.
     */
    private static final ArrayDeque<CbActivity> CB_ACTIVITY = new ArrayDeque<>();

    private static final int AS_PANEL = -14935010;
    private static final int AS_BLUE = -16087809;
    private static final int AS_MUTED = -7434605;
    private static final int AS_LINE = -13882322;
    private static final int AS_PILL = -13882322;
    private static final long DOWNLOAD_MS = 2600L;

    /**
     * New entries go to the front, so iteration shows the newest first. Once more than 40 are
     * held, the oldest are dropped from the back.
     */
    private static void activity(String ticker, String kind, double units, double usd) {
        CB_ACTIVITY.addFirst(new CbActivity(ticker, kind, units, usd, System.currentTimeMillis()));
        while (CB_ACTIVITY.size() > 40) CB_ACTIVITY.removeLast();
    }

    // portfolio value over time: sums every coin you hold, each weighted by real history
    // where the feed has one and the current price where it doesn't
    private double[] portfolioSeries(int range) {
        // 160 points, the same length madeUpSeries produces.
        int n = 160;
        double[] sum = new double[n];
        boolean any = false;
        for (Object[] coin : COINS) {
            double amount = held(coin);
            double[] chart = CoinbaseMarket.chart((String) coin[0], range);
            // A coin without a chart still contributes a constant amount × current price. For
            // example, 2 BTC with a chart plus 10 SOL without one gives 2·btc(t) + 10·solPrice at
            // each point.
            if (chart != null) any = true;
            double price = coinPrice(coin);
            for (int i = 0; i < n; i++) {
                sum[i] += amount * (chart == null ? price : sample(chart, i / (double) (n - 1)));
            }
        }
        return any ? sum : null; // a flat line is no history
    }

    /**
     * BTC is drawn from the EmotesModule.BTC texture. Every other coin gets a round badge in its
     * icon colour with the ticker's first letter, scaled by size/22, so a 22-pixel icon draws the
     * letter at scale 1.
     */
    private void coinIcon(class_332 context, Object[] coin, int x, int y, int size) {
        if (coin[0].equals("BTC")) {
            context.method_25302(class_10799.field_56883, EmotesModule.BTC, x, y, 0, 0, size, size, 64, 64, 64, 64);
            return;
        }
        Glass.rounded(context, x, y, x + size, y + size, size / 2, (int) coin[4]);
        drawCentered(context, field_22793, ((String) coin[0]).substring(0, 1), x + size / 2f, y + size / 2f + 0.5f, size / 22f, 0xFFFFFFFF);
    }

    private static final String[] CB_RANGES = {"1H", "1D", "1W", "1M", "1Y", "ALL"};

    private void drawRanges(class_332 context, int y) {
        // 192/6 = 32 pixels per range button, filling x 14..206. The selected one gets a pill
        // behind its label.
        int rw = 192 / CB_RANGES.length;
        for (int i = 0; i < CB_RANGES.length; i++) {
            int rx = 14 + i * rw;
            if (i == cbRange) Glass.rounded(context, rx + 2, y, rx + rw - 2, y + 14, 7, 0xFF1C2541);
            context.method_51433(field_22793, CB_RANGES[i], rx + (rw - field_22793.method_1727(CB_RANGES[i])) / 2, y + 3,
                    i == cbRange ? 0xFF578BFA : 0xFF8A919E, false);
            // Copied into a final local because the click lambda can only capture effectively
            // final values.
            int which = i;
            hits.add(new Hit(rx, y, rw, 14, () -> cbRange = which));
        }
    }

    private static final String[] CB_RANGE_NAMES = {"past hour", "past day", "past week", "past month", "past year", "all time"};

    private void drawCoinPage(class_332 context, float mx, float my, int index) {
        Object[] coin = COINS[index];
        String ticker = (String) coin[0];
        // Read once per draw. The action buttons' lambdas use this captured value, not a fresh
        // check at click time.
        boolean frozen = FbiRaidModule.assetsFrozen();
        // The same rectangle as the back hit below, so the chevron brightens exactly where a click
        // closes the page.
        boolean hotBack = mx >= 6 && mx < 34 && my >= 34 && my < 58;
        chevronLeft(context, 18, 46, hotBack ? 0xFFFFFFFF : 0xFF8A919E);
        hits.add(new Hit(6, 34, 28, 24, () -> cbDetail = -1));

        String name = (String) coin[1];
        // Width of icon (14) plus a 4-pixel gap plus the name, centred on the 220-wide screen.
        int nw = 18 + field_22793.method_1727(name);
        coinIcon(context, coin, (220 - nw) / 2, 38, 14);
        context.method_51433(field_22793, name, (220 - nw) / 2 + 18, 42, 0xFFFFFFFF, false);

        double price = coinPrice(coin);
        double[] chart = CoinbaseMarket.chart(ticker, cbRange);
        context.method_51433(field_22793, ticker + " price", 14, 64, 0xFF8A919E, false);
        scaled(context, LedgerModule.usd(price), 14, 76, 2f, 0xFFFFFFFF);
        // the change follows the chart's start, so it tracks the selected range
        double from = chart != null ? chart[0] : price / (1 + coinChange(coin));
        double moved = price - from;
        // Guards against a zero or negative start price, which would otherwise produce an infinite
        // or negative percentage.
        double pct = from > 0 ? moved / from * 100 : 0;
        String rangeName = chart != null ? CB_RANGE_NAMES[cbRange] : "past day";
        String delta = (moved >= 0 ? "▲ " : "▼ ") + LedgerModule.usd(Math.abs(moved)) + String.format(Locale.US, " (%.2f%%) ", Math.abs(pct)) + rangeName;
        context.method_51433(field_22793, field_22793.method_27523(delta, 192), 14, 98, moved >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);

        // The icon colour's alpha is forced to opaque. When chart is null, drawChart builds a
        // made-up series around price for the selected range.
        drawChart(context, 14, 112, 206, 174, (int) coin[4] | 0xFF000000, chart, price, cbRange, mx, my);
        drawRanges(context, 180);

        // buy / sell / send / receive, evenly spaced across the page
        String[] actions = {"Buy", "Sell", "Send", "Receive"};
        String[] glyphs = {"+", "-", "↑", "↓"};
        // Four 48-pixel slots fill the 192-pixel content width, putting the button centres at x
        // 38, 86, 134 and 182.
        int bw = 48;
        for (int i = 0; i < actions.length; i++) {
            int cx = 14 + i * bw + bw / 2;
            boolean hot = mx >= cx - 15 && mx < cx + 15 && my >= 202 && my < 232;
            Glass.rounded(context, cx - 15, 202, cx + 15, 232, 15, hot ? 0xFF3D7BFF : 0xFF0052FF);
            drawCentered(context, field_22793, glyphs[i], cx, 217.5f, 1.6f, 0xFFFFFFFF);
            context.method_51433(field_22793, actions[i], cx - field_22793.method_1727(actions[i]) / 2, 236, 0xFFFFFFFF, false);
            int action = i;
            // The click area is wider than the 30-pixel circle and reaches y 246, so the text
            // label under each button is clickable too.
            hits.add(new Hit(cx - 18, 202, 36, 44, () -> {
                if (frozen) say("Your account is restricted");
                else openSheet(action, index);
            }));
        }

        context.method_25294(14, 250, 206, 251, 0xFF1E2025);
        context.method_51433(field_22793, "Your balance", 14, 258, 0xFFFFFFFF, false);
        double amount = held(coin);
        coinIcon(context, coin, 14, 272, 22);
        context.method_51433(field_22793, amountText(amount) + " " + ticker, 44, 274, 0xFFFFFFFF, false);
        double total = coinbaseTotal();
        // This coin's dollar value as a percentage of the whole portfolio. It is left blank when
        // nothing is held anywhere.
        String share = total > 0 ? String.format(Locale.US, "%.1f%% of your crypto", amount * price / total * 100) : "";
        context.method_51433(field_22793, share, 44, 285, 0xFF8A919E, false);
        String worth = frozen ? "Frozen" : LedgerModule.usd(amount * price);
        context.method_51433(field_22793, worth, 206 - field_22793.method_1727(worth), 274, frozen ? 0xFFFF6B6B : 0xFFFFFFFF, false);

        context.method_25294(14, 302, 206, 303, 0xFF1E2025);
        context.method_51433(field_22793, "Recent activity", 14, 310, 0xFFFFFFFF, false);
        // Rows are 26 pixels tall, start at y 326, and stop before a row would pass y 448. Only
        // entries for this ticker are shown.
        int y = 326;
        boolean none = true;
        for (CbActivity a : CB_ACTIVITY) {
            if (!a.ticker().equals(ticker)) continue;
            if (y + 24 > 448) break;
            none = false;
            Glass.rounded(context, 14, y + 1, 34, y + 21, 10, 0xFF23262D);
            // "Bought" gets a plus and "Sold" a minus; any other kind, such as "Sent", gets an up
            // arrow.
            drawCentered(context, field_22793, a.kind().equals("Bought") ? "+" : a.kind().equals("Sold") ? "-" : "↑", 24, y + 11.5f, 1.2f, 0xFFFFFFFF);
            context.method_51433(field_22793, a.kind() + " " + ticker, 42, y + 2, 0xFFFFFFFF, false);
            String when = ago(a.time());
            context.method_51433(field_22793, when.equals("now") ? "Just now" : when + " ago", 42, y + 13, 0xFF8A919E, false);
            // Only purchases show a plus. Sales and sends both reduce holdings, so they show a
            // minus.
            String units = (a.kind().equals("Bought") ? "+" : "-") + amountText(a.units()) + " " + ticker;
            context.method_51433(field_22793, units, 206 - field_22793.method_1727(units), y + 2, 0xFFFFFFFF, false);
            String usd = LedgerModule.usd(a.usd());
            context.method_51433(field_22793, usd, 206 - field_22793.method_1727(usd), y + 13, 0xFF8A919E, false);
            y += 26;
        }
        if (none) {
            // Wrapped to the 192-pixel content width, each line advancing 10 pixels.
            for (class_5481 line : field_22793.method_1728(class_2561.method_43470("Nothing yet. Buy or sell " + ticker + " and it shows up here."), 192)) {
                context.method_51430(field_22793, line, 14, y, 0xFF8A919E, false);
                y += 10;
            }
        }
    }

    /**
     * Opening a sheet always starts from an empty amount, so a figure typed for one action cannot
     * carry over to another.
     */
    private void openSheet(int action, int coin) {
        cbSheet = action;
        cbCoin = coin;
        cbAmount = "";
    }

    /**
     * Returns the message to show, or null when nothing happened (the receive sheet). The freeze
     * check comes before parsing, so a restricted account gets the same answer whatever was typed.
     */
    private String coinbaseConfirm() {
        Object[] coin = COINS[cbCoin];
        String ticker = (String) coin[0];
        double price = coinPrice(coin);
        if (FbiRaidModule.assetsFrozen()) return "Your account is restricted";
        // amounts are dollars: "5000" buys $5000 of coin, so 2.5k means two and a half thousand
        double usd = LedgerModule.parseMoney(cbAmount);
        // Written as !(usd > 0), so a NaN result is rejected as well as zero and negatives.
        if (!(usd > 0)) return "Enter an amount, like 5000 or 2.5k";
        // The dollar amount is converted at the price read once above. The same price is used for
        // the credit and the activity record, so all three agree.
        double units = usd / price;
        switch (cbSheet) {
            case 0 -> {
                // Holdings change only after the bank debit succeeds, so a failed spend leaves
                // everything as it was.
                if (!phone.spend("Coinbase: bought " + ticker, usd)) return "Not enough in your bank";
                phone.setCoinbaseAmount(ticker, held(coin) + units);
                activity(ticker, "Bought", units, usd);
                return "Bought " + amountText(units) + " " + ticker;
            }
            case 1 -> {
                // For example, asking for $5000 of SOL at $182 is 27.47 units. Holding only 10
                // sells all 10 and credits $1820.
                units = Math.min(units, held(coin)); // can't sell more than you own
                if (units <= 0) return "You don't have any " + ticker;
                phone.setCoinbaseAmount(ticker, held(coin) - units);
                phone.credit("Coinbase: sold " + ticker, units * price);
                activity(ticker, "Sold", units, units * price);
                return "Sold " + amountText(units) + " " + ticker + " for " + LedgerModule.usd(units * price);
            }
            case 2 -> { // send: the coin lands on your hardware wallet, in the same ticker
                Coin ledgerCoin = Coin.parse(ticker);
                // Only tickers that Coin.parse recognises can be sent. The others return this
                // message before any holdings change.
                if (ledgerCoin == null) return "Your Ledger doesn't hold " + ticker;
                units = Math.min(units, held(coin));
                if (units <= 0) return "You don't have any " + ticker;
                phone.setCoinbaseAmount(ticker, held(coin) - units);
                DradaNor.getModules().get(LedgerModule.class).deposit(ledgerCoin, units);
                activity(ticker, "Sent", units, units * price);
                return "Sent " + amountText(units) + " " + ticker + " to your Ledger";
            }
            default -> { // receive: nothing to compute
            }
        }
        return null;
    }

    /**
     * Precision shrinks as the amount grows: 2,100,000 prints as "2,100,000", 41.72 as "41.7200"
     * and 0.5 as "0.500000".
     */
    private static String amountText(double units) {
        return units >= 1000 ? String.format(Locale.US, "%,.0f", units)
                : units >= 1 ? String.format(Locale.US, "%,.4f", units)
                : String.format(Locale.US, "%.6f", units);
    }

    private String address(Object[] coin) {
        String ticker = (String) coin[0];
        // A fixed seed from the player's name and the ticker, so the same player always sees the
        // same receive address for a coin.
        long seed = (phone.selfName() + ticker).hashCode() * -7046029254386353131L;
        String hex = Long.toHexString(seed) + Long.toHexString(seed * 31 + 7);
        // Long.toHexString drops leading zeros, so the joined string can be shorter than needed.
        // Padding to at least 32 characters keeps every substring below in range.
        hex = hex + "0".repeat(Math.max(0, 32 - hex.length()));
        String s = switch (ticker) {
            case "BTC" -> "bc1q" + hex.substring(0, 24);
            // The SOL form is uppercase with each '0' replaced by 'G'.
            case "SOL" -> hex.substring(0, 32).toUpperCase(Locale.ROOT).replace('0', 'G');
            case "DOGE" -> "D" + hex.substring(0, 25);
            default -> "0x" + hex.substring(0, 28);
        };
        return s;
    }

    private void drawCoinbaseSheet(class_332 context, float mx, float my) {
        // Dims the whole phone area behind the sheet.
        context.method_25294(0, 30, 220, 452, 0xA0000000);
        int top = 150;
        Glass.rounded(context, 0, top, 220, 452, 16, 0xFF16181D);
        // A click on the dimmed strip above the sheet closes it.
        hits.add(new Hit(0, 30, 220, top - 30, () -> cbSheet = -1));
        // The sheet panel itself is covered by a hit whose action does nothing.
        hits.add(new Hit(0, top, 220, 452 - top, () -> {}));

        String[] titles = {"Buy", "Sell", "Send to Ledger", "Receive"};
        Object[] coin = COINS[cbCoin];
        // Indexed by cbSheet, which openSheet sets to 0..3.
        scaled(context, titles[cbSheet] + " " + coin[0], 16, top + 14, 1.5f, 0xFFFFFFFF);
        context.method_51433(field_22793, "✕", 198, top + 16, 0xFF8A919E, false);
        hits.add(new Hit(190, top + 8, 24, 20, () -> cbSheet = -1));

        int x = 16, y = top + 40;
        // Chips are laid out left to right, each its text width plus 14 with a 5-pixel gap.
        // Picking one changes cbCoin but keeps the open action and the typed amount.
        for (int i = 0; i < COINS.length; i++) {
            String t = (String) COINS[i][0];
            int w = field_22793.method_1727(t) + 14;
            Glass.rounded(context, x, y, x + w, y + 16, 8, i == cbCoin ? 0xFF0052FF : 0xFF23262D);
            context.method_51433(field_22793, t, x + 7, y + 4, 0xFFFFFFFF, false);
            int which = i;
            hits.add(new Hit(x, y, w, 16, () -> cbCoin = which));
            x += w + 5;
        }
        y += 28;

        double price = coinPrice(coin);
        context.method_51433(field_22793, "1 " + coin[0] + " = " + LedgerModule.usd(price) + "   You have " + amountText(held(coin)), 16, y, 0xFF8A919E, false);
        y += 18;

        // The receive sheet ends here: it has no amount field and no confirm button.
        if (cbSheet == 3) { // receive: your address, copyable
            String address = address(coin);
            Glass.rounded(context, 16, y, 204, y + 40, 8, 0xFF23262D);
            for (int l = 0; l < 2; l++) {
                // The address is split into two 22-character lines, clamped to its length. For
                // example, a 30-character "0x" address prints as 22 characters and then 8.
                String part = address.substring(Math.min(address.length(), l * 22), Math.min(address.length(), (l + 1) * 22));
                context.method_51433(field_22793, part, 24, y + 8 + l * 12, 0xFFFFFFFF, false);
            }
            y += 52;
            boolean hot = mx >= 16 && mx < 204 && my >= y && my < y + 26;
            Glass.rounded(context, 16, y, 204, y + 26, 13, hot ? 0xFF3D7BFF : 0xFF0052FF);
            context.method_51433(field_22793, "Copy address", (220 - field_22793.method_1727("Copy address")) / 2, y + 9, 0xFFFFFFFF, false);
            hits.add(new Hit(16, y, 188, 26, () -> {
                field_22787.field_1774.method_1455(address);
                say("Address copied");
            }));
            return;
        }

        Glass.rounded(context, 16, y, 204, y + 34, 8, 0xFF23262D);
        String typed = cbAmount.isEmpty() ? "0" : cbAmount;
        scaled(context, "$" + typed, 26, y + 9, 1.6f, cbAmount.isEmpty() ? 0xFF8A919E : 0xFFFFFFFF);
        // The caret is shown for 500 ms and hidden for the next 500.
        if (System.currentTimeMillis() / 500 % 2 == 0) {
            // The text is drawn at scale 1.6, so its width is scaled by the same factor to put the
            // caret after the last character.
            int cx = 26 + (int) (field_22793.method_1727("$" + typed) * 1.6f) + 1;
            context.method_25294(cx, y + 8, cx + 1, y + 24, 0xFF0052FF);
        }
        double usd = LedgerModule.parseMoney(cbAmount);
        // The coin estimate appears only once the typed text parses to a positive dollar figure.
        if (usd > 0) {
            context.method_51433(field_22793, "≈ " + amountText(usd / price) + " " + coin[0],
                    200 - field_22793.method_1727("≈ " + amountText(usd / price) + " " + coin[0]), y + 22, 0xFF8A919E, false);
        }
        y += 40;

        String from = cbSheet == 0 ? "From your bank: " + LedgerModule.usd(phone.bankBalance())
                : cbSheet == 1 ? "To your bank" : "To your Ledger";
        context.method_51433(field_22793, from, 16, y, 0xFF8A919E, false);
        y += 16;

        // quick amounts: a round figure, or everything
        String[] quick = {"1k", "10k", "100k", "Max"};
        int qw = 43;
        for (int i = 0; i < quick.length; i++) {
            int qx = 16 + i * (qw + 5);
            Glass.rounded(context, qx, y, qx + qw, y + 18, 9, 0xFF23262D);
            context.method_51433(field_22793, quick[i], qx + (qw - field_22793.method_1727(quick[i])) / 2, y + 5, 0xFFFFFFFF, false);
            String q = quick[i];
            // cbSheet and cbCoin are read when the button is clicked. Max is the floored bank
            // balance when buying, and otherwise the floored dollar value of the held coin. It is
            // written through plainAmount so that parseMoney reads it back as the same figure.
            hits.add(new Hit(qx, y, qw, 18, () -> cbAmount = q.equals("Max")
                    ? LedgerModule.plainAmount(cbSheet == 0 ? Math.floor(phone.bankBalance())
                            : Math.floor(held(COINS[cbCoin]) * coinPrice(COINS[cbCoin]))) : q));
        }
        y += 28;

        boolean hot = mx >= 16 && mx < 204 && my >= y && my < y + 28;
        Glass.rounded(context, 16, y, 204, y + 28, 14, hot ? 0xFF3D7BFF : 0xFF0052FF);
        String label = cbSheet == 0 ? "Buy" : cbSheet == 1 ? "Sell" : "Send";
        context.method_51433(field_22793, label, (220 - field_22793.method_1727(label)) / 2, y + 10, 0xFFFFFFFF, false);
        // The main button label follows the sheet: "Buy" for 0, "Sell" for 1, and "Send"
        // otherwise.
        hits.add(new Hit(16, y, 188, 28, this::confirmSheet));
    }
}
