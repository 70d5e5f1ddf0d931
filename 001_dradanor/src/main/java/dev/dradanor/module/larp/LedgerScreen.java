/*
 * Draws and drives a mock hardware-wallet desktop app inside a game screen. It opens with an
 * unlock animation, then shows a centred window with a sidebar, a top bar and one of two profiles:
 * a server-money profile built on the real balance and payments from LedgerModule, or a crypto
 * portfolio whose charts come from fixed random noise. Each frame, rendering rebuilds the hits
 * list as it draws, and the click handler later walks that list from the last entry back, so
 * whatever was drawn on top gets the click. Form and receive overlays are fields set by clicks and
 * drawn after the page, and a form moves through flowStage, finishing inside the render pass.
 * Typed characters and keys reach the pay form before anything else.
 */
package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.class_1041;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import org.lwjgl.glfw.GLFW;

/**
 * A mock Ledger Live window. It opens with an unlock animation, then shows either the
 * DonutSMP balance with its payments, or a crypto portfolio with send, swap, buy and
 * receive flows.
 */
public class LedgerScreen extends class_437 {
    /**
     * Colours are ARGB with alpha in the top byte; every constant here is fully opaque, and
     * translucent colours are written inline where they are used.
     */
    private static final int BG = 0xFF131214;
    private static final int LINE = 0xFF27262B;
    private static final int CARD = 0xFF1C1B20;
    private static final int CARD_HOVER = 0xFF25242A;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFF8D8C94;
    private static final int FAINT = 0xFF5D5C63;
    private static final int PURPLE = 0xFFBBB0FF;
    private static final int GREEN = 0xFF66BE54;
    private static final int RED = 0xFFEA2E49;
    private static final int SIDEBAR = 128; // width of the sidebar

    /**
     * Seconds the unlock animation runs when the module enables it. drawUnlock's stage changes at
     * 0.45, 1.25 and 1.5 seconds all fall inside it, and a click jumps straight past it.
     */
    private static final float UNLOCK_TIME = 1.8f;
    /**
     * Seconds the window takes to slide up 14 layout pixels and settle, eased by ease().
     */
    private static final float APPEAR_TIME = 0.35f;
    /** The window's largest size. */
    private static final int WINDOW_W = 760, WINDOW_H = 440;
    /**
     * Sidebar entries of the crypto profile, in drawing order; each label is also the key nav()
     * switches on, so renaming one changes what it opens.
     */
    private static final String[] NAV = {
            "Portfolio", "Market", "Accounts", "Discover", "Send", "Receive", "Swap",
            "Buy / Sell", "Earn", "My Ledger"};

    /** The sidebar pages of the DonutSMP profile. */
    private static final String[] MONEY_NAV = {"Portfolio", "Send"};

    /** Which profile is shown, kept across openings. */
    private static boolean money = true;

    /** Whether the send flow pays a player rather than sending crypto. */
    private boolean flowPay;

    /**
     * Chart time windows. span is in milliseconds and feeds both series builders and the hover
     * readout, and timeFormat is the SimpleDateFormat pattern of that readout. The static block
     * reads its growth table by ordinal, so reordering the constants changes which drift each
     * range gets.
     */
    private enum Range {
        /**
         * The long literal keeps the wider spans in long arithmetic; ALL reaches about 1.26e11 ms,
         * far past the int range.
         */
        DAY("1D", 24L * 60 * 60 * 1000, "HH:mm"),
        WEEK("1W", 7L * 24 * 60 * 60 * 1000, "EEE HH:mm"),
        MONTH("1M", 30L * 24 * 60 * 60 * 1000, "MMM d"),
        YEAR("1Y", 365L * 24 * 60 * 60 * 1000, "MMM d, yyyy"),
        ALL("All", 4L * 365 * 24 * 60 * 60 * 1000, "MMM yyyy");

        final String label;
        final long span;
        final String timeFormat;

        Range(String label, long span, String timeFormat) {
            this.label = label;
            this.span = span;
            this.timeFormat = timeFormat;
        }
    }

    /** A region that a click landing inside it will do something about, recorded as it is drawn. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open on both axes, so two regions that share an edge never both claim the same
         * point.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Samples per chart series; the noise arrays, both series builders and drawChart's index
     * mapping all assume this length.
     */
    private static final int POINTS = 160;
    /** Brownian fluctuations per range, generated once so the curve holds still as it scales. */
    private static final Map<Range, double[]> NOISE = new EnumMap<>(Range.class);
    /** The range's long term drift, so the curve climbs toward today's balance over its span. */
    private static final Map<Range, Double> GROWTH = new EnumMap<>(Range.class);

    static {
        // Unseeded, so each class load draws new curves, but every screen opened afterwards shares
        // them because the maps are static.
        Random random = new Random();
        // Drift is a fraction gained over the whole span.
        double[][] growth = {{0, 0}, {-0.04, 0.14}, {0.05, 0.42}, {0.60, 3.20}, {6.0, 28.0}};
        for (Range range : Range.values()) {
            // A random walk, then pinned back to start at zero and end at zero, so the
            // fluctuation adds no tilt of its own on top of the drift.
            double[] walk = new double[POINTS];
            double value = 0;
            for (int i = 0; i < POINTS; i++) {
                value += random.nextGaussian();
                walk[i] = value;
            }
            double[] noise = new double[POINTS];
            for (int i = 0; i < POINTS; i++) {
                // Subtracting the straight line between the first and last samples pins both ends
                // to zero: with walk[0] = 0.5 and walk[159] = 3.5, noise[0] = 0 and noise[159] =
                // 3.5 - 0.5 - 3.0 * 1 = 0.
                double leveled = i / (double) (POINTS - 1);
                noise[i] = walk[i] - walk[0] - (walk[POINTS - 1] - walk[0]) * leveled;
            }
            NOISE.put(range, noise);

            double[] span = growth[range.ordinal()];
            // A uniform pick between the row's bounds. For MONTH that is anywhere from 0.05 to
            // 0.42, so today's value ends 5 to 42 percent above the month's first sample.
            GROWTH.put(range, span[0] + random.nextDouble() * (span[1] - span[0]));
        }
    }

    /**
     * Source of balances, payments, held coins, prices and the actions that change them; the
     * screen keeps no wallet figures of its own.
     */
    private final LedgerModule wallet;
    /**
     * Clickable regions of the last frame drawn, cleared at the start of each render and filled in
     * drawing order.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Epoch milliseconds when the screen first initialised, where zero means not yet. Skipping the
     * unlock moves this value back instead of setting a separate flag.
     */
    private long opened;
    private Range range = Range.WEEK;
    private boolean hideBalance;
    /** The coin whose receive card is open, or null. */
    private Coin receiving;
    /**
     * How many PIN dots have already beeped, so each dot sounds once even though drawUnlock runs
     * every frame.
     */
    private int beeped;
    private boolean unlockChimed;
    /**
     * Current sidebar page. The money profile draws its portfolio whatever this holds, and the
     * crypto profile uses drawPage only when it is not Portfolio.
     */
    private String page = "Portfolio";

    /** Which action the form is doing and what it is acting on. */
    private enum Flow { SEND, SWAP, BUY }
    /**
     * Form overlay being shown, or null when none; flowCoin is the coin it acts on.
     */
    private Flow flow;
    private Coin flowCoin;
    /**
     * Send and swap presets as shares of the held amount, indexed by flowPreset; the last one is
     * labelled Max.
     */
    private static final double[] FRACTIONS = {0.10, 0.25, 0.50, 1.0};
    /**
     * Buy presets in dollars, indexed by flowPreset like FRACTIONS, so both arrays must stay four
     * long to match the four preset chips.
     */
    private static final double[] DOLLARS = {1_000, 10_000, 100_000, 1_000_000};
    /** What a swap turns the coin into. */
    private Coin flowTo;
    /**
     * Index 1 is the default: a quarter of the holding, or ten thousand dollars for a buy.
     */
    private int flowPreset = 1;
    /** 0 form, 1 waiting for approval, 2 done. */
    private int flowStage;
    /**
     * When approval began; it times the device animation and the finish 1.8 seconds later.
     */
    private long flowAt;
    /**
     * Random destination generated when a flow opens. Sends always go here, because the form has
     * no address input.
     */
    private String flowAddress;
    /**
     * Summary line for the done stage, written by finishFlow.
     */
    private String flowResult;

    /**
     * Address on the receive card, generated once per openReceive so the drawn code stays still
     * between frames.
     */
    private String receiveAddress;
    /**
     * Toast text; say() sets it together with statusAt, and renderScaled shows it for 2.6 seconds.
     */
    private String status;
    private long statusAt;
    /** Top left of the window, recomputed each frame, mouse coordinates arrive in the same space. */
    private int windowX, windowY;

    /**
     * Circulating supply per coin, multiplied by the live price to give the Market page's market
     * cap column.
     */
    private static final Map<Coin, Double> SUPPLY = new EnumMap<>(Map.of(
            Coin.BTC, 1.98e7, Coin.ETH, 1.204e8, Coin.SOL, 5.2e8, Coin.USDT, 1.4e11,
            Coin.XRP, 5.8e10, Coin.DOGE, 1.47e11, Coin.LTC, 7.5e7));
    /**
     * Yearly staking rates in percent for the Earn page; coins missing here fall back to 1
     * percent.
     */
    private static final Map<Coin, Double> APY = new EnumMap<>(Map.of(
            Coin.ETH, 3.4, Coin.SOL, 7.1, Coin.USDT, 5.2, Coin.XRP, 2.1,
            Coin.DOGE, 1.4, Coin.LTC, 1.9, Coin.BTC, 1.1));

    public LedgerScreen(LedgerModule wallet) {
        super(class_2561.method_43470("Ledger Live"));
        this.wallet = wallet;
    }

    @Override
    protected void method_25426() {
        // Guarded so that, if init runs again for the same screen, it neither restarts the unlock
        // timeline nor asks for the balance twice.
        if (opened == 0) {
            opened = System.currentTimeMillis();
            // Read the real balance as soon as the screen opens.
            if (money) wallet.requestBalance();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Dims the whole view behind the window with black at about 31 percent opacity (0x50 of
        // 0xFF).
        context.method_25294(0, 0, field_22789, field_22790, 0x50000000);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Layout is in layout pixels. The matrix scale maps them to the window, and UiScale gets
        // the density between begin and end so text and the chart rasterise finely.
        float scale = scale();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        UiScale.begin(density());
        // Width, height and mouse are divided by the same factor, so hit tests in layout pixels
        // match what is drawn.
        renderScaled(context, (int) (field_22789 / scale), (int) (field_22790 / scale),
                mouseX / scale, mouseY / scale);
        UiScale.end();
        context.method_51448().popMatrix();
    }

    /** Physical pixels per layout pixel, at least two. */
    private int density() {
        // Whole physical pixels per layout pixel against an 820 by 500 design size, never below 2.
        // Sizes of 1920 by 1080 give min(2, 2) = 2, 3840 by 2160 give 4, and anything smaller
        // still gets 2.
        class_1041 window = field_22787.method_22683();
        return Math.max(2, Math.min(window.method_4489() / 820, window.method_4506() / 500));
    }

    /**
     * How much to scale the layout so it reaches {@link #density()} in physical pixels,
     * shrunk further when the window is too small to hold it.
     */
    private float scale() {
        class_1041 window = field_22787.method_22683();
        int density = density();
        // fit drops below 1 only when the window cannot hold 820 by 500 layout pixels at that
        // density. For 1280 by 720 at density 2 it is min(0.78, 0.72) = 0.72.
        float fit = Math.min(1f, Math.min(
                window.method_4489() / (float) density / 820f,
                window.method_4506() / (float) density / 500f));
        // Divided by the factor method_4495 returns. With density 2, fit 1 and that factor at 3,
        // the matrix scale is about 0.667.
        return density * fit / (float) window.method_4495();
    }

    private float seconds() {
        // Seconds since the screen first opened; the unlock and appear animations both run off
        // this clock.
        return (System.currentTimeMillis() - opened) / 1000f;
    }

    private boolean unlocking() {
        // True only while the module enables the animation and fewer than 1.8 seconds have passed.
        // This also decides whether clicks are offset by the window position.
        return wallet.unlockAnimation() && seconds() < UNLOCK_TIME;
    }

    private void renderScaled(class_332 context, int width, int height,
                              float mouseX, float mouseY) {
        // Rebuilt every frame, so a region exists only if it was drawn this frame and a click
        // always acts on the layout last shown.
        hits.clear();
        // The unlock draws in screen coordinates with no window, and its single full-screen hit is
        // all a click can reach.
        if (unlocking()) {
            drawUnlock(context, width, height, seconds());
            return;
        }

        // One centred window.
        int w = Math.min(width - 32, WINDOW_W);
        int h = Math.min(height - 32, WINDOW_H);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        // Stored for the click handler, which gets raw positions and subtracts these to reach
        // window coordinates.
        windowX = x; windowY = y;
        // Inside the window everything is in its own coordinates, so the page below
        // needs no idea it has moved.
        float mx = mouseX - x, my = mouseY - y;

        // A click outside the window closes it, one inside it is swallowed.
        hits.add(new Hit(-x, -y, width, height, this::method_25419));
        // The empty action swallows clicks on bare window areas. Overlays later remove exactly
        // this entry by matching 0, 0, w, h.
        hits.add(new Hit(0, 0, w, h, () -> {}));

        // Time since the window began appearing, counted from the end of the unlock when there was
        // one.
        float since = seconds() - (wallet.unlockAnimation() ? UNLOCK_TIME : 0);
        // Clamped to 0..1 and then eased. Halfway through, at t = 0.5, the eased value is 0.875
        // and the window sits 0.125 * 14 = 1.75 pixels below its rest position.
        float appear = ease(class_3532.method_15363(since / APPEAR_TIME, 0, 1));
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y + (1 - appear) * 14);
        // A soft shadow, then a 1-pixel border, then the fill, each a step inside the last.
        Glass.draw(context, -1, -1, w + 1, h + 1, 12, 0x30000000, true);
        Glass.rounded(context, -1, -1, w + 1, h + 1, 12, 0xFF2C2B31);
        Glass.rounded(context, 0, 0, w, h, 11, BG);
        drawClose(context, w, mx, my);
        drawSidebar(context, h, mx, my);

        // Page content starts 18 pixels right of the sidebar and 14 below the window top.
        int left = SIDEBAR + 18, top = 14;
        // Operations move to a column on the right once there is room.
        boolean wide = w - left > 520;
        int rightWidth = wide ? 200 : 0;
        // The main column ends 16 pixels from the edge, or leaves 214 pixels for the 200-wide side
        // column and its gap.
        int mainRight = w - 16 - (wide ? rightWidth + 14 : 0);

        drawTopBar(context, left, w - 16 - 18, top, mx, my);
        // Below the 30-pixel top bar. Each drawer returns its bottom edge so the next block stacks
        // under it with a 10-pixel gap.
        top += 30;
        if (money) {
            top = drawMoneyPortfolio(context, left, top, mainRight, mx, my);
            top = drawMoneyActions(context, left, top + 10, mx, my);
            drawPayments(context, left, top + 10, mainRight, h - 14, mx, my);
            if (wide) drawTopPayers(context, w - 16 - rightWidth, 14 + 30, w - 16, h - 14);
        } else if (page.equals("Portfolio")) {
            top = drawPortfolio(context, left, top, mainRight, mx, my);
            top = drawActions(context, left, top + 10, mx, my);
            drawAssets(context, left, top + 10, mainRight, h - 14, mx, my);
            if (wide) drawOperations(context, w - 16 - rightWidth, 14 + 30, w - 16, h - 14);
        } else {
            drawPage(context, left, top, w - 16, h - 14, mx, my);
        }

        // Overlays draw after the page so their hits are added later and are tried first.
        if (receiving != null) drawReceive(context, w, h, mx, my);
        if (flow != null) drawFlow(context, w, h, mx, my);

        // A short status toast.
        if (status != null && System.currentTimeMillis() - statusAt < 2600) {
            int sw = field_22793.method_1727(status) + 24;
            Glass.rounded(context, (w - sw) / 2, h - 34, (w + sw) / 2, h - 14, 6, 0xF0242329);
            context.method_51433(field_22793, status, (w - field_22793.method_1727(status)) / 2, h - 28, TEXT, false);
        }
        context.method_51448().popMatrix();
    }

    private void drawClose(class_332 context, int w, float mx, float my) {
        // A 16-pixel button 6 pixels in from the top right; the cross is two diagonals of seven 2
        // by 2 squares.
        int x = w - 22, y = 6;
        boolean hover = mx >= x && mx < x + 16 && my >= y && my < y + 16;
        if (hover) Glass.rounded(context, x, y, x + 16, y + 16, 8, 0xFF2E2D34);
        for (int i = 0; i < 7; i++) {
            context.method_25294(x + 4 + i, y + 4 + i, x + 6 + i, y + 6 + i, hover ? TEXT : MUTED);
            context.method_25294(x + 10 - i, y + 4 + i, x + 12 - i, y + 6 + i, hover ? TEXT : MUTED);
        }
        hits.add(new Hit(x, y, 16, 16, this::method_25419));
    }

    // -- the unlock sequence ---------------------------------------------------------------

    private void drawUnlock(class_332 context, int width, int height, float t) {
        // A device drawing 168 by 50 pixels, centred slightly above the middle of the screen.
        int dw = 168, dh = 50;
        // As the unlock ends the device shrinks back slightly.
        float shrink = t > 1.5f ? 1 - ease((t - 1.5f) / 0.3f) * 0.08f : 1f;
        int cx = width / 2, cy = height / 2 - 10;
        context.method_51448().pushMatrix();
        context.method_51448().translate(cx, cy);
        context.method_51448().scale(shrink, shrink);
        Glass.rounded(context, -dw / 2, -dh / 2, dw / 2, dh / 2, 12, 0xFF1A1A1D);
        Glass.rounded(context, -dw / 2 + 1, -dh / 2 + 1, dw / 2 - 1, dh / 2 - 1, 11, 0xFF0D0D0F);
        Glass.rounded(context, dw / 2 - 58, -dh / 2 - 3, dw / 2 + 6, dh / 2 + 3, 14, 0xFF9A9CA3);
        Glass.rounded(context, dw / 2 - 56, -dh / 2 - 1, dw / 2 + 4, dh / 2 + 1, 13, 0xFFB9BBC2);
        Glass.rounded(context, dw / 2 - 30, -9, dw / 2 - 12, 9, 9, 0xFF2A2A2E);

        // The device's screen area; all stage text is placed relative to it.
        int sx = -dw / 2 + 14, sy = -dh / 2 + 10, sw = 76, sh = dh - 20;
        context.method_25294(sx, sy, sx + sw, sy + sh, 0xFF000000);
        // Three stages by time: the name fading in over its first 0.25 seconds, PIN entry from
        // 0.45 to 1.25, then the unlocked message.
        if (t < 0.45f) {
            centered(context, "Ledger", sx + sw / 2, sy + sh / 2 - 4,
                    withAlpha(TEXT, class_3532.method_15363(t / 0.25f, 0, 1)));
        } else if (t < 1.25f) {
            centered(context, "Enter PIN", sx + sw / 2, sy + 4, TEXT);
            // Eight dots fill over 0.8 seconds. At t = 0.85 the fraction is 0.5, times 9 gives 4
            // dots, and the min holds the last ninth at 8.
            int filled = Math.min(8, (int) ((t - 0.45f) / 0.8f * 9));
            if (filled > beeped) {
                beeped = filled;
                // Pitch rises 0.02 per dot, so the eighth beep plays at 1.16.
                LarpSounds.play(LarpSounds.LEDGER_BEEP, 1f + filled * 0.02f, 0.5f);
            }
            for (int i = 0; i < 8; i++) {
                int dx = sx + 9 + i * 8, dy = sy + sh - 9;
                if (i < filled) Glass.rounded(context, dx, dy, dx + 5, dy + 5, 3, 0xFFFFFFFF);
                else Glass.rounded(context, dx + 1, dy + 2, dx + 4, dy + 3, 1, FAINT);
            }
        } else {
            centered(context, "Unlocked", sx + sw / 2, sy + sh / 2 - 4, GREEN);
            // Played once per screen, since unlockChimed is never reset.
            if (!unlockChimed) {
                unlockChimed = true;
                LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 0.7f);
            }
        }
        context.method_51448().popMatrix();

        // The hint switches at the same 1.25-second mark as the device text.
        String hint = t < 1.25f ? "Connect and unlock your device" : "Opening Ledger Live";
        centered(context, hint, cx, cy + dh / 2 + 22, MUTED);
        // A click skips the animation.
        hits.add(new Hit(0, 0, width, height, () -> opened = System.currentTimeMillis() - (long) (UNLOCK_TIME * 1000)));
    }

    // -- sidebar ----------------------------------------------------------------------------

    private void drawSidebar(class_332 context, int h, float mx, float my) {
        context.method_25294(SIDEBAR, 0, SIDEBAR + 1, h, LINE);
        scaled(context, "Ledger Live", 16, 15, 1.25f, TEXT);

        // The two profiles switch here.
        int px = 10, pw = (SIDEBAR - 20) / 2;
        for (int i = 0; i < 2; i++) {
            boolean isMoney = i == 0;
            // The button of the profile being shown is highlighted.
            boolean picked = money == isMoney;
            int bx = px + i * pw;
            boolean hover = mx >= bx && mx < bx + pw && my >= 36 && my < 52;
            Glass.rounded(context, bx, 36, bx + pw - 2, 52, 8,
                    picked ? 0xFF2F2C45 : hover ? CARD_HOVER : 0xFF1E1D22);
            String label = isMoney ? "DonutSMP" : "Crypto";
            context.method_51433(field_22793, label, bx + (pw - 2 - field_22793.method_1727(label)) / 2, 40,
                    picked ? PURPLE : hover ? TEXT : MUTED, false);
            // isMoney is fixed per iteration, so the first button always switches to money and the
            // second to crypto.
            hits.add(new Hit(bx, 36, pw - 2, 16, () -> switchProfile(isMoney)));
        }

        int y = 66;
        // Items are 20 pixels apart from y = 66, and each row's hit runs from 4 above the text to
        // 13 below.
        for (String item : money ? MONEY_NAV : NAV) {
            boolean selected = item.equals(page);
            boolean hover = mx >= 8 && mx < 120 && my >= y - 4 && my < y + 13;
            if (selected) Glass.rounded(context, 8, y - 4, 120, y + 13, 5, 0xFF26252C);
            else if (hover) Glass.rounded(context, 8, y - 4, 120, y + 13, 5, 0xFF1E1D22);
            if (selected) context.method_25294(8, y - 1, 10, y + 10, PURPLE);
            navIcon(context, item, 18, y, selected ? PURPLE : MUTED);
            context.method_51433(field_22793, item, 34, y, selected ? TEXT : hover ? 0xFFCFCED6 : MUTED, false);
            String clicked = item;
            // Sidebar clicks go through nav(), so Send, Receive, Swap and Buy / Sell open overlays
            // instead of becoming the page.
            hits.add(new Hit(8, y - 4, SIDEBAR - 16, 17, () -> nav(clicked)));
            y += 20;
        }
    }

    /** Glyphs drawn from rectangles so they read the same at any scale and tint cleanly. */
    private void navIcon(class_332 context, String item, int x, int y, int color) {
        // Only four labels get their own glyph; every other label, Market and Earn included, falls
        // to the hollow square.
        switch (item) {
            case "Portfolio" -> {
                context.method_25294(x, y + 6, x + 2, y + 9, color);
                context.method_25294(x + 3, y + 3, x + 5, y + 9, color);
                context.method_25294(x + 6, y, x + 8, y + 9, color);
            }
            case "Send" -> {
                context.method_25294(x + 3, y, x + 5, y + 9, color);
                context.method_25294(x + 1, y + 2, x + 7, y + 3, color);
            }
            case "Receive" -> {
                context.method_25294(x + 3, y, x + 5, y + 9, color);
                context.method_25294(x + 1, y + 6, x + 7, y + 7, color);
            }
            case "Swap" -> {
                context.method_25294(x, y + 2, x + 8, y + 3, color);
                context.method_25294(x, y + 6, x + 8, y + 7, color);
            }
            default -> {
                context.method_25294(x, y + 1, x + 8, y + 2, color);
                context.method_25294(x, y + 8, x + 8, y + 9, color);
                context.method_25294(x, y + 1, x + 1, y + 9, color);
                context.method_25294(x + 7, y + 1, x + 8, y + 9, color);
            }
        }
    }

    /** Remember the choice so the next opening is the same profile the player left. */
    private void switchProfile(boolean toMoney) {
        // A click on the profile already shown does nothing, so its page and open overlays stay as
        // they are.
        if (money == toMoney) return;
        // money is static, so the choice outlives this screen and the next one opens on it.
        money = toMoney;
        // Back to Portfolio with both overlays closed, so no crypto page or open form carries over
        // into the other profile.
        page = "Portfolio";
        flow = null;
        receiving = null;
        // Switching to money asks for the balance again, as init does.
        if (money) wallet.requestBalance();
    }

    private void nav(String item) {
        // Maps a button or sidebar name to an action. Names with no special case become the page,
        // which is how Market, Accounts, Discover, Earn and the device page are reached.
        switch (item) {
            // With nothing held the receive card falls back to BTC, as openFlow does.
            case "Receive" -> openReceive(wallet.held().isEmpty() ? Coin.BTC : wallet.held().getFirst());
            case "Send" -> openFlow(Flow.SEND);
            // An empty name leaves focus on the name field.
            case "Pay" -> openPay("");
            case "Refresh" -> {
                wallet.requestBalance();
                // The toast confirms only that the request was made; the figure updates from
                // wallet.balance() on later frames.
                say("Checking your balance with the server");
            }
            case "Swap" -> openFlow(Flow.SWAP);
            // Both names open the same purchase form
            case "Buy / Sell", "Buy" -> openFlow(Flow.BUY);
            default -> page = item;
        }
    }

    // -- money ------------------------------------------------------------------------------

    private void drawTopBar(class_332 context, int left, int right, int top, float mx, float my) {
        // The toggle text ends flush with right, and its hit pads 4 pixels left and 2 right around
        // the text.
        String eye = hideBalance ? "Show balance" : "Hide balance";
        int ex = right - field_22793.method_1727(eye);
        boolean hover = mx >= ex - 4 && mx < right + 2 && my >= top - 3 && my < top + 11;
        context.method_51433(field_22793, eye, ex, top, hover ? TEXT : MUTED, false);
        hits.add(new Hit(ex - 4, top - 3, field_22793.method_1727(eye) + 6, 14,
                () -> hideBalance = !hideBalance));

        String synced = "Synchronized";
        // The sync label sits 22 pixels left of the toggle, with a 5-pixel green dot just before
        // it, and is always shown.
        int sx = ex - 22 - field_22793.method_1727(synced);
        Glass.rounded(context, sx - 9, top + 2, sx - 4, top + 7, 3, GREEN);
        context.method_51433(field_22793, synced, sx, top, MUTED, false);

        // At 1.5 times size, the heading reads the money profile's name on its portfolio and the
        // page label everywhere else.
        scaled(context, money && page.equals("Portfolio") ? "DonutSMP" : page,
                left, top - 2, 1.5f, TEXT);
    }

    /**
     * The money balance over the chosen range, walked back from the current balance
     * through the payments.
     */
    private double[] moneySeries(double balance) {
        // For each sample time, starts from today's balance and undoes every payment newer than
        // that time: a received amount is subtracted and a paid one added back. With a balance of
        // 500 and 200 received an hour ago, points before that hour read 300 and later ones 500.
        List<LedgerModule.Payment> payments = wallet.payments();
        long now = System.currentTimeMillis();
        double[] values = new double[POINTS];
        for (int i = 0; i < POINTS; i++) {
            // Point 0 is one full span ago and point 159 is now.
            long at = now - (long) (range.span * (1 - i / (double) (POINTS - 1)));
            double v = balance;
            for (LedgerModule.Payment p : payments) {
                if (p.time() <= at) break; // newest first, so everything past here is older
                v -= p.received() ? p.amount() : -p.amount();
            }
            // Clamped at zero, so payments adding up to more than today's balance never plot below
            // zero.
            values[i] = Math.max(0, v);
        }
        return values;
    }

    /** The live DonutSMP balance, the money in and out over the range, and its chart. */
    private int drawMoneyPortfolio(class_332 context, int left, int top, int right, float mx, float my) {
        int bottom = top + 178;
        Glass.rounded(context, left, top, right, bottom, 8, CARD);

        // A negative balance means none has been read yet, and a waiting text replaces the figure.
        double balance = wallet.balance();
        boolean exact = wallet.balanceExact();
        // When a balance is known but not exact, the label notes that it came from the scoreboard.
        context.method_51433(field_22793, "DonutSMP balance" + (balance >= 0 && !exact ? "  ·  from the scoreboard" : ""),
                left + 14, top + 12, MUTED, false);
        String shown = balance < 0 ? "Checking..."
                : hideBalance ? "******" : LedgerModule.usd(balance);
        scaled(context, shown, left + 14, top + 26, 2.2f, balance < 0 ? MUTED : TEXT);

        // Money in and out within the selected range. The loop stops at the first payment older
        // than the range start, which relies on newest-first order like moneySeries.
        double in = 0, out = 0;
        long since = System.currentTimeMillis() - range.span;
        for (LedgerModule.Payment p : wallet.payments()) {
            if (p.time() < since) break;
            if (p.received()) in += p.amount();
            else out += p.amount();
        }
        // Amounts hide behind asterisks along with the balance, but the colours still show which
        // side moved.
        String inText = "+" + (hideBalance ? "***" : LedgerModule.usd(in)) + " in";
        String outText = "-" + (hideBalance ? "***" : LedgerModule.usd(out)) + " out";
        context.method_51433(field_22793, inText, left + 14, top + 50, GREEN, false);
        context.method_51433(field_22793, outText, left + 22 + field_22793.method_1727(inText), top + 50,
                out > 0 ? RED : MUTED, false);

        // Chips are laid out right to left from 14 pixels inside the card, so All ends flush with
        // the chart's right edge. Each chip is its label width plus 12, with 4 pixels between
        // chips.
        int tx = right - 14;
        for (int i = Range.values().length - 1; i >= 0; i--) {
            Range r = Range.values()[i];
            int tw = field_22793.method_1727(r.label) + 12;
            tx -= tw;
            boolean picked = r == range;
            boolean hover = mx >= tx && mx < tx + tw && my >= top + 10 && my < top + 26;
            if (picked) Glass.rounded(context, tx, top + 10, tx + tw, top + 26, 8, 0xFF2F2C45);
            else if (hover) Glass.rounded(context, tx, top + 10, tx + tw, top + 26, 8, CARD_HOVER);
            context.method_51433(field_22793, r.label, tx + 6, top + 14, picked ? PURPLE : hover ? TEXT : MUTED, false);
            final Range clicked = r;
            // Only the field changes here; the series is rebuilt from it on the next frame.
            hits.add(new Hit(tx, top + 10, tw, 16, () -> range = clicked));
            tx -= 4;
        }

        // Fed a balance of at least zero, so a not-yet-read balance of -1 plots as a flat line at
        // zero.
        drawChart(context, moneySeries(Math.max(0, balance)),
                left + 14, top + 68, right - 14, bottom - 12, mx, my);
        return bottom;
    }

    private int drawMoneyActions(class_332 context, int left, int top, float mx, float my) {
        // The keys here are nav names: Pay opens the pay form and Refresh asks for the balance.
        // The labels drawn are longer.
        String[] actions = {"Pay", "Refresh"};
        int x = left;
        for (String action : actions) {
            String label = action.equals("Pay") ? "Pay a player" : "Refresh balance";
            int bw = field_22793.method_1727(label) + 28;
            boolean hover = mx >= x && mx < x + bw && my >= top && my < top + 20;
            boolean primary = action.equals("Pay");
            // The primary button is purple with dark text and the other dark grey with white text,
            // each lighter under the mouse.
            Glass.rounded(context, x, top, x + bw, top + 20, 10,
                    primary ? (hover ? 0xFFCEC6FF : PURPLE) : (hover ? 0xFF2E2D34 : 0xFF26252B));
            context.method_51433(field_22793, label, x + 14, top + 6,
                    primary ? BG : TEXT, false);
            hits.add(new Hit(x, top, bw, 20, () -> nav(action)));
            x += bw + 8;
        }
        return top + 20;
    }

    /** Every payment seen, newest first, both received and paid. */
    private void drawPayments(class_332 context, int left, int top, int right, int bottom, float mx, float my) {
        // Nothing is drawn below 40 pixels of height.
        if (bottom - top < 40) return; // no room for the card
        Glass.rounded(context, left, top, right, bottom, 8, CARD);
        context.method_51433(field_22793, "Latest operations", left + 12, top + 12, TEXT, false);

        List<LedgerModule.Payment> payments = wallet.payments();
        if (payments.isEmpty()) {
            context.method_51433(field_22793,
                    "No payments yet. When someone pays you, or you pay someone, it shows here.",
                    left + 12, top + 32, MUTED, false);
            return;
        }

        int y = top + 30;
        long now = System.currentTimeMillis();
        for (LedgerModule.Payment p : payments) {
            // Rows stop once the next 22-pixel row would cross 6 pixels above the bottom, so long
            // histories are cut rather than scrolled.
            if (y + 22 > bottom - 6) break;
            boolean hover = mx >= left + 6 && mx < right - 6 && my >= y - 3 && my < y + 19;
            if (hover) Glass.rounded(context, left + 6, y - 3, right - 6, y + 19, 5, CARD_HOVER);

            // An arrow showing the direction: down is in, up is out.
            Glass.rounded(context, left + 10, y, left + 26, y + 16, 8, p.received() ? 0xFF1F3320 : 0xFF3A1D24);
            int ax = left + 17;
            int arrow = p.received() ? GREEN : RED;
            context.method_25294(ax, y + 4, ax + 2, y + 12, arrow);
            if (p.received()) context.method_25294(ax - 2, y + 9, ax + 4, y + 10, arrow);
            else context.method_25294(ax - 2, y + 5, ax + 4, y + 6, arrow);

            context.method_51433(field_22793, p.received() ? "Received from " + p.player() : "Paid to " + p.player(),
                    left + 32, y, TEXT, false);
            // Under a minute reads as just now, then minutes, then hours, and a date after a day.
            context.method_51433(field_22793, ago(now - p.time()), left + 32, y + 9, FAINT, false);

            String amount = (p.received() ? "+" : "-") + LedgerModule.usd(p.amount());
            rightText(context, hideBalance ? "***" : amount, right - 12, y + 4,
                    p.received() ? GREEN : TEXT);

            String who = p.player();
            // Clicking a payment opens the pay form already addressed to that player, with focus
            // on the amount.
            hits.add(new Hit(left + 6, y - 3, right - left - 12, 22, () -> openPay(who)));
            y += 24;
        }
    }

    /** Who paid the most over the chosen range. */
    private void drawTopPayers(class_332 context, int left, int top, int right, int bottom) {
        Glass.rounded(context, left, top, right, bottom, 8, CARD);
        context.method_51433(field_22793, "Top payers (" + range.label + ")", left + 12, top + 12, TEXT, false);

        // Sums received payments per player name within the range; paid ones are ignored.
        Map<String, Double> totals = new HashMap<>();
        long since = System.currentTimeMillis() - range.span;
        for (LedgerModule.Payment p : wallet.payments()) {
            if (p.time() < since) break;
            if (p.received()) totals.merge(p.player(), p.amount(), Double::sum);
        }
        if (totals.isEmpty()) {
            context.method_51433(field_22793, "Nobody yet", left + 12, top + 32, MUTED, false);
            return;
        }

        List<Map.Entry<String, Double>> sorted = new ArrayList<>(totals.entrySet());
        // Largest total first. Equal totals have no set order, since they come from a HashMap.
        sorted.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        int y = top + 32;
        int rank = 1;
        for (Map.Entry<String, Double> e : sorted) {
            if (y + 12 > bottom - 6) break;
            String amount = hideBalance ? "***" : LedgerModule.usd(e.getValue());
            // The name is cut to the room the figure leaves, otherwise a long one lands on it
            int room = right - 12 - field_22793.method_1727(amount) - 8 - (left + 12);
            // rank++ numbers rows from 1 in sorted order.
            context.method_51433(field_22793, field_22793.method_27523(rank++ + ". " + e.getKey(), Math.max(0, room)),
                    left + 12, y, TEXT, false);
            rightText(context, amount, right - 12, y, GREEN);
            y += 16;
        }
    }

    private void openPay(String name) {
        // openFlow must run first: it clears payName and payFocus and sets flowPay from the
        // profile, which would wipe values set before it.
        openFlow(Flow.SEND);
        flowPay = true;
        payName = name;
        // A known name sends typing straight to the amount field.
        payFocus = name.isEmpty() ? 0 : 1;
    }

    /** The portfolio value over the range: the drift toward today's total plus the range's noise. */
    private double[] series(double total) {
        double[] noise = NOISE.get(range);
        // The day range takes its drift from the wallet's own change figure rather than the random
        // table.
        double growth = range == Range.DAY ? dayGrowth(total) : GROWTH.get(range);
        double start = Math.log(1 / (1 + growth));
        // Noise scale in log terms: 0.004 for a day, 0.008 for a week and 0.02 for anything
        // longer, so shorter ranges wobble less.
        double wiggle = range == Range.DAY ? 0.004 : range == Range.WEEK ? 0.008 : 0.02;
        double[] values = new double[POINTS];
        for (int i = 0; i < POINTS; i++) {
            double along = i / (double) (POINTS - 1);
            values[i] = total * Math.exp(start * (1 - along) + noise[i] * wiggle);
        }
        return values;
    }

    /**
     * Change relative to the value before it. A total of 1100 with a change of 100 gives 100 /
     * 1000 = 0.1. When the total is no more than the change, that earlier value would be zero or
     * negative, so the drift is 0.
     */
    private double dayGrowth(double total) {
        double change = wallet.totalChange();
        return total - change <= 0 ? 0 : change / (total - change);
    }

    /** Plain text "ago" for recent times, a date for older ones. */
    private static String ago(long millis) {
        // Whole seconds, truncating, so 59,999 ms is still just now.
        long s = millis / 1000;
        if (s < 60) return "Just now";
        if (s < 3600) return (s / 60) + " min ago";
        if (s < 86_400) return (s / 3600) + " h ago";
        // Rebuilds the absolute time as now minus the age and formats it with US month names.
        return new SimpleDateFormat("MMM d", Locale.US).format(new Date(System.currentTimeMillis() - millis));
    }

    private int drawPortfolio(class_332 context, int left, int top, int right, float mx, float my) {
        int bottom = top + 178;
        Glass.rounded(context, left, top, right, bottom, 8, CARD);

        // The change figures compare the total with the chart's first point, so they follow the
        // selected range and its synthesised drift.
        double total = wallet.total();
        double[] values = series(total);
        double changeValue = total - values[0];
        // Guarded so a zero first point, as with an empty wallet, reads 0 percent instead of
        // dividing by zero.
        double changePercent = values[0] <= 0 ? 0 : changeValue / values[0] * 100;

        context.method_51433(field_22793, "Total balance", left + 14, top + 12, MUTED, false);
        // A frozen state from FbiRaidModule replaces the total with a red notice; the change line
        // and chart still draw.
        if (FbiRaidModule.assetsFrozen()) {
            scaled(context, "FROZEN BY DOJ", left + 14, top + 26, 2.2f, RED);
        } else {
            scaled(context, hideBalance ? "******" : LedgerModule.usd(total),
                    left + 14, top + 26, 2.2f, TEXT);
        }

        int color = changeValue >= 0 ? GREEN : RED;
        // Signed percent first, then the signed dollar change in brackets unless balances are
        // hidden.
        String change = String.format(Locale.US, "%s%.2f%%", changeValue >= 0 ? "+" : "", changePercent)
                + (hideBalance ? "" : "  (" + (changeValue >= 0 ? "+" : "-") + LedgerModule.usd(Math.abs(changeValue)) + ")");
        context.method_51433(field_22793, change, left + 14, top + 50, color, false);

        // -- range selector, pinned to the top right of its block, ends aligned with the chart edge
        int tx = right - 14;
        for (int i = Range.values().length - 1; i >= 0; i--) {
            Range r = Range.values()[i];
            int tw = field_22793.method_1727(r.label) + 12;
            tx -= tw;
            boolean picked = r == range;
            boolean hover = mx >= tx && mx < tx + tw && my >= top + 10 && my < top + 26;
            if (picked) Glass.rounded(context, tx, top + 10, tx + tw, top + 26, 8, 0xFF2F2C45);
            else if (hover) Glass.rounded(context, tx, top + 10, tx + tw, top + 26, 8, CARD_HOVER);
            context.method_51433(field_22793, r.label, tx + 6, top + 14, picked ? PURPLE : hover ? TEXT : MUTED, false);
            final Range clicked = r;
            hits.add(new Hit(tx, top + 10, tw, 16, () -> range = clicked));
            tx -= 4;
        }

        drawChart(context, values, left + 14, top + 68, right - 14, bottom - 12, mx, my);
        return bottom;
    }

    /** A line chart with a gradient under it, and a readout of the value under the cursor. */
    private void drawChart(class_332 context, double[] values, int x1, int y1, int x2, int y2, float mx, float my) {
        // Finds the value range, then widens it by 8 percent at each end so the line never touches
        // the chart edges.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // The floor keeps a flat series from giving a zero range: 0.2 percent of the maximum, plus
        // a tiny constant for an all-zero series such as a zero money balance.
        double span = Math.max(max - min, max * 0.002 + 1e-9);
        min -= span * 0.08;
        max += span * 0.08;

        // The line is drawn in physical pixels rather than layout pixels, so the
        // coordinates are multiplied out by the density and scaled back.
        int d = UiScale.density();
        // The chart bounds multiplied out to physical pixels for the density in effect.
        int px1 = x1 * d, px2 = x2 * d, py1 = y1 * d, py2 = y2 * d;
        // At least 2 physical pixels thick, about 0.7 layout pixels at higher densities; density 4
        // gives round(2.8) = 3.
        int thick = Math.max(2, Math.round(d * 0.7f));
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        int prevY = -1;
        // One column per physical pixel. along maps the first column to point 0 and the last to
        // point 159, and i stops at 158 so values[i + 1] exists.
        for (int px = px1; px < px2; px++) {
            double along = (px - (double) px1) / Math.max(1, px2 - px1 - 1) * (POINTS - 1);
            int i = Math.min(POINTS - 2, (int) along);
            double v = class_3532.method_16436(along - i, values[i], values[i + 1]);
            // Higher values sit nearer py1, the top, because screen y grows downward.
            int py = (int) Math.round(py2 - (v - min) / (max - min) * (py2 - py1));
            // A one-pixel gradient strip from the line down to the bottom builds the shaded area.
            context.method_25296(px, py, px + 1, py2, 0x40BBB0FF, 0x00BBB0FF);
            // Each column fills from the previous column's y to its own, so steep moves draw a
            // joined line rather than separate dots. The first column has no previous value and
            // draws only its own point.
            int from = prevY < 0 ? py : Math.min(prevY, py), to = prevY < 0 ? py : Math.max(prevY, py);
            context.method_25294(px, from - thick / 2, px + 1, to + (thick + 1) / 2, PURPLE);
            prevY = py;
        }
        context.method_51448().popMatrix();

        // Hovering anywhere over the chart reads out the value under the cursor
        if (mx >= x1 && mx < x2 && my >= y1 && my < y2) {
            // The same mapping as the drawing loop but in layout pixels, clamped to 0..158 so the
            // readout also works at the chart edges.
            double along = (mx - x1) / (double) Math.max(1, x2 - x1 - 1) * (POINTS - 1);
            int i = class_3532.method_15340((int) along, 0, POINTS - 2);
            double v = class_3532.method_16436(along - i, values[i], values[i + 1]);
            int hx = Math.round(mx);
            int hy = (int) Math.round(y2 - (v - min) / (max - min) * (y2 - y1));

            context.method_25294(hx, y1, hx + 1, y2, 0x60FFFFFF);
            Glass.rounded(context, hx - 3, hy - 3, hx + 3, hy + 3, 3, PURPLE);

            // Point 0 is a full span back and the last point is now, matching how both series were
            // sampled.
            long when = System.currentTimeMillis() - (long) (range.span * (1 - along / (POINTS - 1)));
            String value = hideBalance ? "******" : LedgerModule.usd(v);
            // Formatted with the range's pattern, so a day reads as hours and minutes and All as
            // month and year.
            String time = new SimpleDateFormat(range.timeFormat, Locale.US).format(new Date(when));
            int tw = Math.max(field_22793.method_1727(value), field_22793.method_1727(time)) + 14;
            // Kept inside the chart when it would run off the edge
            int tx = class_3532.method_15340(hx + 8, x1, x2 - tw);
            Glass.rounded(context, tx, y1 + 2, tx + tw, y1 + 28, 5, 0xF02A2930);
            context.method_51433(field_22793, value, tx + 7, y1 + 6, TEXT, false);
            context.method_51433(field_22793, time, tx + 7, y1 + 17, MUTED, false);
        }
    }

    /** Send, Receive, Swap and Buy, as round buttons. */
    private int drawActions(class_332 context, int left, int top, float mx, float my) {
        String[] actions = {"Send", "Receive", "Swap", "Buy"};
        int x = left;
        for (String action : actions) {
            int bw = field_22793.method_1727(action) + 28;
            boolean hover = mx >= x && mx < x + bw && my >= top && my < top + 20;
            // Receive is the filled one
            boolean primary = action.equals("Receive");
            Glass.rounded(context, x, top, x + bw, top + 20, 10,
                    primary ? (hover ? 0xFFCEC6FF : PURPLE) : (hover ? 0xFF2E2D34 : 0xFF26252B));
            context.method_51433(field_22793, action, x + 14, top + 6,
                    primary ? BG : TEXT, false);
            // Buy is passed as Buy / Sell, although nav() treats both names the same.
            hits.add(new Hit(x, top, bw, 20, () -> nav(action.equals("Buy") ? "Buy / Sell" : action)));
            x += bw + 8;
        }
        return top + 20;
    }

    private void drawAssets(class_332 context, int left, int top, int right, int bottom, float mx, float my) {
        List<Coin> coins = wallet.held();
        // Needs 50 pixels for the header and at least part of a row; otherwise nothing is drawn.
        if (bottom - top < 50) return;
        Glass.rounded(context, left, top, right, bottom, 8, CARD);
        context.method_51433(field_22793, "Asset allocation (" + coins.size() + ")", left + 14, top + 12, TEXT, false);

        // Icon, name, price with its change under it, amount, a bar of share, value.
        int nameX = left + 34;
        // Price and amount columns sit at fixed shares of the card width, 34 and 52 percent.
        int priceX = left + (right - left) * 34 / 100;
        int amountX = left + (right - left) * 52 / 100, amountW = 0;
        // The widest amount text decides where the share bars start, so every bar lines up past
        // the longest figure.
        for (Coin coin : coins) {
            amountW = Math.max(amountW,
                    field_22793.method_1727(coin.amount(wallet.amount(coin)) + " " + coin.name()));
        }
        int barX = amountX + amountW + 12;
        int valueX = right - 14;

        context.method_51433(field_22793, "Asset", left + 14, top + 30, FAINT, false);
        context.method_51433(field_22793, "Price", priceX, top + 30, FAINT, false);
        context.method_51433(field_22793, "Amount", amountX, top + 30, FAINT, false);
        rightText(context, "Value", valueX, top + 30, FAINT);

        // Floored so an empty or zero wallet never divides by zero when working out shares.
        double total = Math.max(1e-9, wallet.total());
        int y = top + 44;
        for (Coin coin : coins) {
            if (y + 20 > bottom - 6) break;
            boolean hover = mx >= left + 6 && mx < right - 6 && my >= y - 3 && my < y + 19;
            if (hover) Glass.rounded(context, left + 6, y - 3, right - 6, y + 19, 5, CARD_HOVER);

            context.method_25302(class_10799.field_56883, coin.icon, left + 14, y, 0, 0, 14, 14, 64, 64, 64, 64);
            context.method_51433(field_22793, coin.fullName, nameX, y, TEXT, false);
            context.method_51433(field_22793, coin.name(), nameX, y + 9, FAINT, false);

            double change = wallet.change(coin) * 100;
            context.method_51433(field_22793, LedgerModule.usd(wallet.price(coin)), priceX, y, TEXT, false);
            context.method_51433(field_22793,
                    String.format(Locale.US, "%s%.2f%%", change >= 0 ? "+" : "", change),
                    priceX, y + 9, change >= 0 ? GREEN : RED, false);

            context.method_51433(field_22793,
                    hideBalance ? "***" : coin.amount(wallet.amount(coin)) + " " + coin.name(),
                    amountX, y + 4, MUTED, false);

            // Share of the total in 0..1, used for both the bar and the percent under the value.
            double share = wallet.value(coin) / total;
            // The bar fills what is left between its start and the value text, less a 12-pixel
            // gap, and is left out below 24 pixels.
            int barW = valueX - 12 - field_22793.method_1727(LedgerModule.usd(wallet.value(coin))) - barX;
            if (barW >= 24) {
                Glass.rounded(context, barX, y + 6, barX + barW, y + 9, 2, 0xFF2D2C33);
                // At least 3 pixels are filled, so a tiny holding still shows a sliver.
                Glass.rounded(context, barX, y + 6, barX + Math.max(3, (int) (barW * share)), y + 9, 2, PURPLE);
            }

            rightText(context, hideBalance ? "******" : LedgerModule.usd(wallet.value(coin)), valueX, y, TEXT);
            rightText(context, String.format(Locale.US, "%.1f%%", share * 100), valueX, y + 9, FAINT);

            final Coin clicked = coin;
            // Clicking an asset row opens its receive card.
            hits.add(new Hit(left + 6, y - 3, right - left - 12, 22, () -> openReceive(clicked)));
            y += 24;
        }
        if (coins.isEmpty()) {
            context.method_51433(field_22793, "No assets yet. Receive some crypto to get started.", left + 14, top + 46, MUTED, false);
        }
    }

    /** The column of recent operations beside the portfolio. */
    private void drawOperations(class_332 context, int left, int top, int right, int bottom) {
        Glass.rounded(context, left, top, right, bottom, 8, CARD);
        context.method_51433(field_22793, "Latest operations", left + 12, top + 12, TEXT, false);

        List<LedgerModule.Operation> ops = wallet.history();
        if (ops.isEmpty()) {
            context.method_51433(field_22793, "No operations yet", left + 12, top + 32, MUTED, false);
            return;
        }
        int y = top + 32;
        long now = System.currentTimeMillis();
        for (LedgerModule.Operation op : ops) {
            // Rows are 26 pixels apart and need 24 pixels of room above the bottom margin to be
            // drawn.
            if (y + 24 > bottom - 6) break;
            Glass.rounded(context, left + 10, y, left + 26, y + 16, 8, op.received() ? 0xFF1F3320 : 0xFF3A1D24);
            int ax = left + 17;
            int arrow = op.received() ? GREEN : RED;
            context.method_25294(ax, y + 4, ax + 2, y + 12, arrow);
            if (op.received()) context.method_25294(ax - 2, y + 9, ax + 4, y + 10, arrow);
            else context.method_25294(ax - 2, y + 5, ax + 4, y + 6, arrow);

            context.method_51433(field_22793, op.received() ? "Received" : "Sent", left + 32, y, TEXT, false);
            String amount = (op.received() ? "+" : "-") + op.coin().amount(op.amount()) + " " + op.coin().name();
            // The address is cut to whatever room the two figures on the right leave.
            int room = right - 10
                    - Math.max(field_22793.method_1727(hideBalance ? "***" : amount),
                    field_22793.method_1727(LedgerModule.usd(op.usd())))
                    - 8 - (left + 32);
            String when = ago(now - op.time()) + "  ·  " + Coin.shorten(op.address());
            context.method_51433(field_22793, field_22793.method_27523(when, Math.max(0, room)),
                    left + 32, y + 9, FAINT, false);
            rightText(context, hideBalance ? "***" : amount, right - 10, y, op.received() ? GREEN : TEXT);
            rightText(context, hideBalance ? "***" : LedgerModule.usd(op.usd()), right - 10, y + 9, FAINT);
            y += 26;
        }
    }

    // -- pages the nav reaches -------------------------------------------------------------

    private void drawPage(class_332 context, int left, int top, int right, int bottom, float mx, float my) {
        Glass.rounded(context, left, top, right, bottom, 8, CARD);
        // One card for the whole content area. The page name picks its contents, and any name not
        // matched, in practice Discover, falls to the default.
        switch (page) {
            case "Market" -> {
                // Five column x positions: the left inset, three at 36, 52 and 66 percent of the
                // width, and the right inset where the last column is right-aligned.
                int[] cols = {left + 14, left + (right - left) * 36 / 100, left + (right - left) * 52 / 100, left + (right - left) * 66 / 100, right - 14};
                context.method_51433(field_22793, "Asset", cols[0], top + 12, FAINT, false);
                context.method_51433(field_22793, "Price", cols[1], top + 12, FAINT, false);
                context.method_51433(field_22793, "24h", cols[2], top + 12, FAINT, false);
                context.method_51433(field_22793, "Market cap", cols[3], top + 12, FAINT, false);
                rightText(context, "Volume", cols[4], top + 12, FAINT);

                int y = top + 28;
                // Lists every coin, not just held ones; rows stop when the next one would cross
                // the card bottom.
                for (Coin coin : Coin.values()) {
                    if (y + 22 > bottom) break;
                    boolean hover = mx >= left + 6 && mx < right - 6 && my >= y - 3 && my < y + 19;
                    if (hover) Glass.rounded(context, left + 6, y - 3, right - 6, y + 19, 5, CARD_HOVER);
                    context.method_25302(class_10799.field_56883, coin.icon, cols[0], y, 0, 0, 14, 14, 64, 64, 64, 64);
                    context.method_51433(field_22793, coin.fullName, cols[0] + 20, y, TEXT, false);
                    context.method_51433(field_22793, coin.name(), cols[0] + 20, y + 9, FAINT, false);
                    context.method_51433(field_22793, LedgerModule.usd(wallet.price(coin)), cols[1], y + 4, TEXT, false);
                    double change = wallet.change(coin) * 100;
                    context.method_51433(field_22793, String.format(Locale.US, "%s%.2f%%", change >= 0 ? "+" : "", change),
                            cols[2], y + 4, change >= 0 ? GREEN : RED, false);
                    // Market cap is price times the fixed supply; volume is shown as 3.1 percent
                    // of it.
                    double cap = wallet.price(coin) * SUPPLY.get(coin);
                    context.method_51433(field_22793, compact(cap), cols[3], y + 4, TEXT, false);
                    rightText(context, compact(cap * 0.031), cols[4], y + 4, MUTED);
                    final Coin clicked = coin;
                    // A click opens the buy form already on that coin.
                    hits.add(new Hit(left + 6, y - 3, right - left - 12, 22, () -> openFlowFor(Flow.BUY, clicked)));
                    y += 24;
                }
            }
            case "Accounts" -> {
                List<Coin> coins = wallet.held();
                // Three cards per row, with two 12-pixel gaps inside 14-pixel insets; rows are 84
                // apart for cards 72 tall.
                int cw = (right - left - 28 - 24) / 3;
                int x = left + 14, y = top + 14;
                for (int i = 0; i < coins.size(); i++) {
                    Coin coin = coins.get(i);
                    // i % 3 gives the column and i / 3 the row, so the fourth coin starts the
                    // second row.
                    int cx = x + (i % 3) * (cw + 12), cy = y + (i / 3) * 84;
                    // A card that would cross the bottom ends the grid.
                    if (cy + 72 > bottom) break;
                    Glass.rounded(context, cx, cy, cx + cw, cy + 72, 8, 0xFF242329);
                    context.method_25302(class_10799.field_56883, coin.icon, cx + 12, cy + 12, 0, 0, 16, 16, 64, 64, 64, 64);
                    context.method_51433(field_22793, coin.fullName + " 1", cx + 34, cy + 16, TEXT, false);
                    context.method_51433(field_22793, coin.amount(wallet.amount(coin)) + " " + coin.name(), cx + 12, cy + 38, TEXT, false);
                    context.method_51433(field_22793, hideBalance ? "******" : LedgerModule.usd(wallet.value(coin)),
                            cx + 12, cy + 52, MUTED, false);
                    final Coin clicked = coin;
                    // Clicking an account opens the send form on that coin.
                    hits.add(new Hit(cx, cy, cw, 72, () -> openFlowFor(Flow.SEND, clicked)));
                }
                if (coins.isEmpty()) context.method_51433(field_22793, "No accounts yet", left + 14, top + 16, MUTED, false);
            }
            case "Earn" -> {
                context.method_51433(field_22793, "Staking rewards", left + 14, top + 12, TEXT, false);
                double total = 0;
                int y = top + 32;
                for (Coin coin : wallet.held()) {
                    // Stops 30 pixels early to leave room for the total line at the bottom.
                    if (y + 22 > bottom - 30) break;
                    double apy = APY.getOrDefault(coin, 1.0);
                    // Value times APY times 0.42; a 1000-dollar holding at 3.4 percent shows 1000
                    // * 0.034 * 0.42 = 14.28.
                    double earned = wallet.value(coin) * apy / 100 * 0.42;
                    total += earned;
                    context.method_25302(class_10799.field_56883, coin.icon, left + 14, y, 0, 0, 14, 14, 64, 64, 64, 64);
                    context.method_51433(field_22793, coin.fullName + "  ·  staked", left + 34, y + 3, TEXT, false);
                    context.method_51433(field_22793, String.format(Locale.US, "%.1f%% APY", apy), left + (right - left) / 2, y + 3, GREEN, false);
                    rightText(context, "+" + LedgerModule.usd(earned), right - 14, y + 3, GREEN);
                    y += 24;
                }
                // The total covers only the rows drawn, because the loop stops adding when it
                // stops drawing.
                context.method_51433(field_22793, "Earned so far: " + LedgerModule.usd(total), left + 14, bottom - 22, MUTED, false);
            }
            case "My Ledger" -> {
                context.method_51433(field_22793, "Ledger Nano X", left + 14, top + 14, TEXT, false);
                context.method_51433(field_22793, "Firmware 2.4.1  ·  Genuine check passed", left + 14, top + 26, GREEN, false);
                context.method_51433(field_22793, "Apps installed (" + Coin.values().length + ")", left + 14, top + 48, TEXT, false);
                int y = top + 64;
                for (Coin coin : Coin.values()) {
                    if (y + 20 > bottom - 30) break;
                    context.method_25302(class_10799.field_56883, coin.icon, left + 14, y, 0, 0, 14, 14, 64, 64, 64, 64);
                    context.method_51433(field_22793, coin.fullName, left + 34, y + 3, TEXT, false);
                    // Version text comes from the coin's enum position, so the first coin reads
                    // v2.3.0.
                    context.method_51433(field_22793, "v2." + (coin.ordinal() + 3) + ".0", left + (right - left) / 2, y + 3, MUTED, false);
                    rightText(context, "Installed", right - 14, y + 3, GREEN);
                    y += 20;
                }
                // The bar fills used / 1000 of its width, 64 percent, multiplying before the
                // integer divide so it does not round to zero.
                int used = 640, bar = right - left - 28;
                Glass.rounded(context, left + 14, bottom - 22, left + 14 + bar, bottom - 16, 3, 0xFF2D2C33);
                Glass.rounded(context, left + 14, bottom - 22, left + 14 + bar * used / 1000, bottom - 16, 3, PURPLE);
                context.method_51433(field_22793, used + " KB of 1.5 MB used", left + 14, bottom - 34, MUTED, false);
            }
            default -> {
                // Discover: the app catalogue, as cards
                String[][] apps = {
                        {"Swap Hub", "Best rates across exchanges"},
                        {"Stake Pro", "Earn on ETH and SOL"},
                        {"Bridge", "Move coins between chains"},
                        {"NFT Gallery", "Your collectibles"},
                        {"Lend", "Borrow against your crypto"},
                        {"Card", "Spend crypto anywhere"}
                };
                // The same three-column card grid as the accounts page, with 78-pixel rows for
                // cards 66 tall.
                int cw = (right - left - 28 - 24) / 3;
                for (int i = 0; i < apps.length; i++) {
                    int cx = left + 14 + (i % 3) * (cw + 12), cy = top + 14 + (i / 3) * 78;
                    if (cy + 66 > bottom) break;
                    Glass.rounded(context, cx, cy, cx + cw, cy + 66, 8, 0xFF242329);
                    Glass.rounded(context, cx + 12, cy + 12, cx + 30, cy + 30, 6, PURPLE);
                    context.method_51433(field_22793, apps[i][0], cx + 38, cy + 17, TEXT, false);
                    context.method_51433(field_22793, field_22793.method_27523(apps[i][1], cw - 24), cx + 12, cy + 42, MUTED, false);
                    String name = apps[i][0];
                    // App cards only raise a toast.
                    hits.add(new Hit(cx, cy, cw, 66, () -> say(name + " needs your Ledger connected")));
                }
            }
        }
    }

    /**
     * Uses the largest suffix the value reaches, so 2.5e9 reads $2.50B; below a million it uses
     * the full usd formatting.
     */
    private static String compact(double value) {
        if (value >= 1e12) return String.format(Locale.US, "$%.2fT", value / 1e12);
        if (value >= 1e9) return String.format(Locale.US, "$%.2fB", value / 1e9);
        if (value >= 1e6) return String.format(Locale.US, "$%.2fM", value / 1e6);
        return LedgerModule.usd(value);
    }

    /** Opens a flow on the first coin held, or Bitcoin when nothing is held. */
    private void openFlow(Flow f) {
        openFlowFor(f, wallet.held().isEmpty() ? Coin.BTC : wallet.held().getFirst());
    }

    private void openFlowFor(Flow f, Coin coin) {
        flow = f;
        flowCoin = coin;
        // The swap target starts on ETH, or on BTC when the source is ETH, so it never equals the
        // source.
        flowTo = coin == Coin.ETH ? Coin.BTC : Coin.ETH;
        flowPreset = 1;
        flowStage = 0;
        // A fresh random address for each opened flow; the send summary and the send itself both
        // use it.
        flowAddress = coin.randomAddress(new Random());
        flowResult = null;
        payName = "";
        payAmount = "";
        payFocus = 0;
        // The send form becomes the pay form whenever the money profile is showing.
        flowPay = money;
    }

    private String payName = "";
    private String payAmount = "";
    /** 0 is who it goes to, 1 is how much. */
    private int payFocus;

    /** What a player name may be. */
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_.]{1,17}");

    /** The amount as a number, or -1 if what is typed is not one. */
    private double payValue() {
        // Commas, dollar signs, surrounding spaces and case are removed first, so $1,500 becomes
        // 1500.
        String clean = payAmount.replace(",", "").replace("$", "").trim().toLowerCase(Locale.ROOT);
        if (clean.isEmpty()) return -1;
        // A trailing k, m, b or t multiplies by a thousand up to a trillion and is cut off before
        // parsing: 25k gives 25,000 and 1.5m gives 1,500,000.
        double scale = switch (clean.charAt(clean.length() - 1)) {
            case 'k' -> 1e3;
            case 'm' -> 1e6;
            case 'b' -> 1e9;
            case 't' -> 1e12;
            default -> 1;
        };
        if (scale != 1) clean = clean.substring(0, clean.length() - 1);
        try {
            double value = Double.parseDouble(clean) * scale;
            // Zero and non-finite results come back as -1, as does a suffix typed alone, since
            // parsing an empty string throws.
            return Double.isFinite(value) && value > 0 ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean canPay() {
        // Needs both the name rule and a positive amount. It enables the Continue button and is
        // checked again in confirmPay.
        return NAME.matcher(payName).matches() && payValue() > 0;
    }

    /**
     * Online players whose names start with what is typed, sorted, at most four. Yourself
     * and an exact match are left out.
     */
    private List<String> payMatches() {
        List<String> names = new ArrayList<>();
        class_634 connection = field_22787.method_1562();
        // No connection, or nothing typed yet, gives no suggestions.
        if (connection == null || payName.isEmpty()) return names;
        String typed = payName.toLowerCase(Locale.ROOT);
        // Empty when there is no player.
        String self = field_22787.field_1724 == null ? "" : field_22787.field_1724.method_7334().name();
        for (class_640 info : connection.method_2880()) {
            String name = info.method_2966().name();
            // An exact match is skipped because the field already holds it.
            if (name.equalsIgnoreCase(self) || name.equalsIgnoreCase(payName)) continue;
            if (name.toLowerCase(Locale.ROOT).startsWith(typed)) names.add(name);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        // At most four names, taken after a case-insensitive sort.
        return names.size() > 4 ? names.subList(0, 4) : names;
    }

    /**
     * A labelled text box: a 22-pixel box 12 pixels under its label, a hint when it is empty and
     * unfocused, and a blinking caret when focused. Clicking it sets payFocus to the given index.
     */
    private void field(class_332 context, String label, String text, String hint,
                       int x, int y, int fw, boolean focused, float mx, float my, int focus) {
        context.method_51433(field_22793, label, x, y, MUTED, false);
        int by = y + 12;
        boolean hover = mx >= x && mx < x + fw && my >= by && my < by + 22;
        Glass.rounded(context, x - 1, by - 1, x + fw + 1, by + 23, 8,
                focused ? PURPLE : hover ? 0xFF4A4952 : 0xFF33323A);
        Glass.rounded(context, x, by, x + fw, by + 22, 7, 0xFF1A191E);
        if (text.isEmpty() && !focused) {
            context.method_51433(field_22793, hint, x + 8, by + 7, FAINT, false);
        } else {
            context.method_51433(field_22793, text, x + 8, by + 7, TEXT, false);
        }
        // A blinking caret where it will type
        if (focused && System.currentTimeMillis() / 500 % 2 == 0) {
            // The caret always sits after the last character, since no cursor movement exists.
            int cx = x + 8 + field_22793.method_1727(text);
            context.method_25294(cx, by + 6, cx + 1, by + 16, TEXT);
        }
        hits.add(new Hit(x, by, fw, 22, () -> payFocus = focus));
    }

    private void drawPayForm(class_332 context, int x, int y, int cw, int ch, float mx, float my) {
        int fw = cw - 32;
        field(context, "Pay to", payName, "Player name", x + 16, y + 36, fw, payFocus == 0, mx, my, 0);

        int row = y + 74;
        // Suggestions show only while the name field has focus.
        List<String> matches = payFocus == 0 ? payMatches() : List.of();
        if (!matches.isEmpty()) {
            int px = x + 16;
            for (String name : matches) {
                int pw = field_22793.method_1727(name) + 14;
                // Chips that would pass the card's inner edge are dropped rather than wrapped.
                if (px + pw > x + cw - 16) break;
                boolean hover = mx >= px && mx < px + pw && my >= row && my < row + 16;
                Glass.rounded(context, px, row, px + pw, row + 16, 8, hover ? CARD_HOVER : 0xFF242329);
                context.method_51433(field_22793, name, px + 7, row + 4, TEXT, false);
                // Choosing a suggestion fills the name and moves on to the amount.
                hits.add(new Hit(px, row, pw, 16, () -> { payName = name; payFocus = 1; }));
                px += pw + 5;
            }
        }
        row += 22;
        field(context, "Amount", payAmount, "Like 5000, 25k or 1.5m", x + 16, row, fw, payFocus == 1, mx, my, 1);

        // What it reads as, so 25k is seen to be 25,000 before it is sent.
        double value = payValue();
        // Blank input shows nothing, and anything unparsable shows a red warning.
        String summary = value > 0 ? LedgerModule.usd(value) : (payAmount.isEmpty() ? "" : "Not an amount");
        context.method_51433(field_22793, summary, x + 16, row + 42, value > 0 ? TEXT : RED, false);
        // The command preview appears only once the form is valid.
        if (canPay()) {
            context.method_51433(field_22793, "Runs /pay " + payName + " " + LedgerModule.plainAmount(value),
                    x + 16, row + 56, MUTED, false);
        }

        // Until canPay holds, Continue has no action, so it draws disabled and adds no hit.
        button(context, "Continue", x + cw - 96, y + ch - 30, 80, mx, my, canPay() ? this::confirmPay : null);
        button(context, "Cancel", x + 16, y + ch - 30, 70, mx, my, () -> flow = null);
    }

    private void confirmPay() {
        // Checked again because Enter reaches here without going through the button.
        if (!canPay()) return;
        // Stage 1 starts the approval animation, and drawFlow calls finishFlow about 1.8 seconds
        // after flowAt.
        flowStage = 1;
        LarpSounds.play(LarpSounds.LEDGER_BEEP, 0.5f);
        flowAt = System.currentTimeMillis();
    }

    @Override
    public boolean method_25400(class_11905 character) {
        // While the pay form is on its form stage and method_74227 holds, the event is consumed
        // even when the character is rejected, so it never falls through.
        if (flow == Flow.SEND && flowPay && flowStage == 0 && character.method_74227()) {
            String typed = character.method_74226();
            // Names take one allowed character at a time up to 17; amounts take digits,
            // separators, suffix letters and $ up to 20.
            if (payFocus == 0 && typed.matches("[A-Za-z0-9_.]") && payName.length() < 17) {
                payName += typed;
            } else if (payFocus == 1 && typed.matches("[0-9.,kKmMbBtT$]") && payAmount.length() < 20) {
                payAmount += typed;
            }
            return true;
        }
        return super.method_25400(character);
    }

    /**
     * Editing keys for the pay form, returning true when one is consumed; outside the form stage
     * everything passes on.
     */
    private boolean payKey(class_11908 key) {
        if (flow != Flow.SEND || !flowPay || flowStage != 0) return false;
        int code = key.comp_4795();
        boolean ctrl = key.method_74240();
        if (code == GLFW.GLFW_KEY_BACKSPACE) {
            // With the modifier from method_74240, Backspace clears the field; otherwise it drops
            // the last character, and an empty field stays empty.
            if (payFocus == 0) payName = ctrl || payName.isEmpty() ? "" : payName.substring(0, payName.length() - 1);
            else payAmount = ctrl || payAmount.isEmpty() ? "" : payAmount.substring(0, payAmount.length() - 1);
            return true;
        }
        // Tab, Up and Down all swap fields, since 1 - payFocus flips between 0 and 1.
        if (code == GLFW.GLFW_KEY_TAB || code == GLFW.GLFW_KEY_UP || code == GLFW.GLFW_KEY_DOWN) {
            // Tab completes the name when there is one to complete to
            if (payFocus == 0 && code == GLFW.GLFW_KEY_TAB && !payMatches().isEmpty()) {
                // Completion replaces the typed text with the first suggestion before focus moves.
                payName = payMatches().getFirst();
            }
            payFocus = 1 - payFocus;
            return true;
        }
        if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter moves from the name to the amount, and from the amount submits.
            if (payFocus == 0) payFocus = 1;
            else confirmPay();
            return true;
        }
        if (ctrl && code == GLFW.GLFW_KEY_V) {
            // Pasted text is stripped to the characters each field accepts, then cut to the same
            // 17 and 20 limits as typing.
            String pasted = field_22787.field_1774.method_1460().trim();
            if (payFocus == 0) payName += pasted.replaceAll("[^A-Za-z0-9_.]", "");
            else payAmount += pasted.replaceAll("[^0-9.,kKmMbBtT$]", "");
            if (payName.length() > 17) payName = payName.substring(0, 17);
            if (payAmount.length() > 20) payAmount = payAmount.substring(0, 20);
            return true;
        }
        return false;
    }

    /**
     * Coins the form acts on. A buy is its dollar preset over the price, so 10,000 at a price of
     * 50,000 is 0.2; a send or swap is the preset share of what is held, with 1.0 meaning all of
     * it.
     */
    private double flowAmount() {
        if (flow == Flow.BUY) return DOLLARS[flowPreset] / wallet.price(flowCoin);
        return wallet.amount(flowCoin) * FRACTIONS[flowPreset];
    }

    private void drawFlow(class_332 context, int w, int h, float mx, float my) {
        // Dim the whole app so the form is unmistakably on top of it
        hits.removeIf(hit -> hit.w() == w && hit.h() == h && hit.x() == 0);
        Glass.rounded(context, 0, 0, w, h, 11, 0xB0000000);

        int cw = 300, ch = 250;
        int x = (w - cw) / 2, y = (h - ch) / 2;
        Glass.rounded(context, x, y, x + cw, y + ch, 10, CARD);
        // Added after every page hit, so it covers them all and no page control reacts while the
        // form is open.
        hits.add(new Hit(0, 0, w, h, () -> flow = null));
        // Clicks on the card but not on a control do nothing.
        hits.add(new Hit(x, y, cw, ch, () -> {}));

        String title = switch (flow) {
            case SEND -> flowPay ? "Pay a player" : "Send";
            case SWAP -> "Swap";
            case BUY -> "Buy crypto";
        };
        centered(context, title, x + cw / 2, y + 14, TEXT);

        // Approval stage: the device shows Review for 0.8 seconds, then Approve, while the dots
        // cycle.
        if (flowStage == 1) {
            // The device asking for approval, then the flow finishes on its own.
            float t = (System.currentTimeMillis() - flowAt) / 1000f;
            int dx = x + cw / 2 - 50, dy = y + 70;
            Glass.rounded(context, dx, dy, dx + 100, dy + 32, 9, 0xFF0D0D0F);
            Glass.rounded(context, dx + 64, dy - 2, dx + 106, dy + 34, 10, 0xFFB9BBC2);
            context.method_25294(dx + 8, dy + 7, dx + 56, dy + 25, 0xFF000000);
            centered(context, t < 0.8f ? "Review" : "Approve", dx + 32, dy + 12, TEXT);

            centered(context, "Confirm on your Ledger", x + cw / 2, y + 130, TEXT);
            // 0 to 3 dots, changing every quarter second.
            int dots = (int) (t * 4) % 4;
            centered(context, "Waiting for approval" + ".".repeat(dots), x + cw / 2, y + 146, MUTED);
            // finishFlow sets stage 2, so this fires once. Finishing depends on the screen being
            // drawn.
            if (t > 1.8f) finishFlow();
            return;
        }

        // Done stage: a green tick built from four rectangles, a title for the flow type, and the
        // result line.
        if (flowStage == 2) {
            Glass.rounded(context, x + cw / 2 - 18, y + 60, x + cw / 2 + 18, y + 96, 18, 0xFF1F3320);
            context.method_25294(x + cw / 2 - 8, y + 78, x + cw / 2 - 4, y + 82, GREEN);
            context.method_25294(x + cw / 2 - 4, y + 82, x + cw / 2, y + 86, GREEN);
            context.method_25294(x + cw / 2, y + 74, x + cw / 2 + 4, y + 82, GREEN);
            context.method_25294(x + cw / 2 + 4, y + 70, x + cw / 2 + 8, y + 76, GREEN);
            centered(context, switch (flow) {
                case SEND -> flowPay ? "Payment sent" : "Transaction sent";
                case SWAP -> "Swap complete";
                case BUY -> "Purchase complete";
            }, x + cw / 2, y + 108, TEXT);
            centered(context, flowResult, x + cw / 2, y + 122, MUTED);
            button(context, "Done", x + cw / 2 - 40, y + ch - 30, 80, mx, my, () -> flow = null);
            return;
        }

        // The pay form replaces the coin form entirely.
        if (flow == Flow.SEND && flowPay) {
            drawPayForm(context, x, y, cw, ch, mx, my);
            return;
        }

        int row = y + 34;
        context.method_51433(field_22793, flow == Flow.SWAP ? "From" : flow == Flow.BUY ? "Coin" : "Account",
                x + 16, row, MUTED, false);
        // Buying offers every coin; sending and swapping offer only held ones.
        row = coinPicker(context, flow == Flow.BUY ? List.of(Coin.values()) : wallet.held(),
                flowCoin, x + 16, row + 12, mx, my, c -> {
                    flowCoin = c;
                    // Picking the coin that is also the swap target moves the target away, so
                    // source and target stay different.
                    if (flowTo == c) flowTo = c == Coin.ETH ? Coin.BTC : Coin.ETH;
                });

        if (flow == Flow.SWAP) {
            context.method_51433(field_22793, "To", x + 16, row + 4, MUTED, false);
            // Every coin except the source is a valid target.
            List<Coin> targets = new ArrayList<>(List.of(Coin.values()));
            targets.remove(flowCoin);
            row = coinPicker(context, targets, flowTo, x + 16, row + 16, mx, my, c -> flowTo = c);
        }

        context.method_51433(field_22793, "Amount", x + 16, row + 4, MUTED, false);
        int px = x + 16;
        for (int i = 0; i < 4; i++) {
            // Buy labels are compact dollars with .00 dropped, so 1,000,000 shows as $1M; other
            // flows show 10%, 25%, 50% and Max.
            String label = flow == Flow.BUY ? compact(DOLLARS[i]).replace(".00", "")
                    : i == 3 ? "Max" : (int) (FRACTIONS[i] * 100) + "%";
            int pw = field_22793.method_1727(label) + 16;
            boolean picked = i == flowPreset;
            boolean hover = mx >= px && mx < px + pw && my >= row + 16 && my < row + 32;
            Glass.rounded(context, px, row + 16, px + pw, row + 32, 8,
                    picked ? 0xFF2F2C45 : hover ? CARD_HOVER : 0xFF242329);
            context.method_51433(field_22793, label, px + 8, row + 20, picked ? PURPLE : TEXT, false);
            final int preset = i;
            hits.add(new Hit(px, row + 16, pw, 16, () -> flowPreset = preset));
            px += pw + 6;
        }

        // Recomputed each frame, so the summary follows the chosen preset and live prices.
        double amount = flowAmount();
        String summary = flowCoin.amount(amount) + " " + flowCoin.name()
                + "  ≈ " + LedgerModule.usd(amount * wallet.price(flowCoin));
        context.method_51433(field_22793, summary, x + 16, row + 42, TEXT, false);
        String detail = switch (flow) {
            case SEND -> "To " + Coin.shorten(flowAddress);
            // Converted through dollars at the target's price, less 0.3 percent: 1 coin at 3000
            // into a coin at 60,000 gives 0.05 * 0.997 = 0.04985.
            case SWAP -> "You get ≈ " + flowTo.amount(amount * wallet.price(flowCoin) / wallet.price(flowTo) * 0.997)
                    + " " + flowTo.name();
            case BUY -> "Paid with card ****4821";
        };
        context.method_51433(field_22793, detail, x + 16, row + 56, MUTED, false);

        // Continue stays disabled when the amount is zero, as when none of the coin is held.
        boolean can = amount > 0;
        button(context, "Continue", x + cw - 96, y + ch - 30, 80, mx, my, can ? () -> {
            flowStage = 1;
            LarpSounds.play(LarpSounds.LEDGER_BEEP, 0.5f);
            flowAt = System.currentTimeMillis();
        } : null);
        button(context, "Cancel", x + 16, y + ch - 30, 70, mx, my, () -> flow = null);
    }

    private int coinPicker(class_332 context, List<Coin> coins, Coin picked, int x, int y,
                           float mx, float my, Consumer<Coin> pick) {
        // Icons are 24 pixels square and 30 apart in one unwrapped row; the picked coin's name
        // follows the last icon.
        for (int i = 0; i < coins.size(); i++) {
            Coin coin = coins.get(i);
            int cx = x + i * 30;
            boolean on = coin == picked;
            boolean hover = mx >= cx && mx < cx + 24 && my >= y && my < y + 24;
            Glass.rounded(context, cx, y, cx + 24, y + 24, 12,
                    on ? PURPLE : hover ? 0xFF3A3940 : 0xFF242329);
            context.method_25302(class_10799.field_56883, coin.icon, cx + 3, y + 3, 0, 0, 18, 18, 64, 64, 64, 64);
            hits.add(new Hit(cx, y, 24, 24, () -> pick.accept(coin)));
        }
        if (coins.isEmpty()) context.method_51433(field_22793, "Nothing to send yet", x, y + 8, FAINT, false);
        if (picked != null) context.method_51433(field_22793, picked.fullName, x + coins.size() * 30 + 4, y + 8, MUTED, false);
        // Returns the y under the row for the next block.
        return y + 28;
    }

    private void button(class_332 context, String label, int x, int y, int bw,
                        float mx, float my, Runnable action) {
        // A null action draws the disabled style and adds no hit, so the button cannot be clicked.
        boolean hover = action != null && mx >= x && mx < x + bw && my >= y && my < y + 20;
        Glass.rounded(context, x, y, x + bw, y + 20, 10,
                action == null ? 0xFF2D2C33 : hover ? 0xFFCEC6FF : PURPLE);
        centered(context, label, x + bw / 2, y + 6, action == null ? FAINT : BG);
        if (action != null) hits.add(new Hit(x, y, bw, 20, action));
    }

    /**
     * Applies the flow's effect once approval ends. A payment sends a command; the crypto flows
     * call the wallet's send, swap or buy. Each leaves a result line for the done stage.
     */
    private void finishFlow() {
        flowStage = 2;
        LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 0.8f);
        // Worked out before the switch, so it reflects holdings before the wallet changes.
        double amount = flowAmount();
        switch (flow) {
            case SEND -> {
                if (flowPay) {
                    // The amount is re-read from the typed text. plainAmount gives the form used
                    // in the command and usd the form shown.
                    String paid = LedgerModule.plainAmount(payValue());
                    // Runs the server's /pay command.
                    if (field_22787.field_1724 != null)
                        field_22787.field_1724.field_3944.method_45730("pay " + payName + " " + paid);
                    flowResult = LedgerModule.usd(payValue()) + " paid to " + payName;
                } else {
                    wallet.send(flowCoin, amount, flowAddress);
                    flowResult = flowCoin.amount(amount) + " " + flowCoin.name()
                            + " sent to " + Coin.shorten(flowAddress);
                }
            }
            case SWAP -> {
                double got = wallet.swap(flowCoin, flowTo, amount);
                flowResult = "Got " + flowTo.amount(got) + " " + flowTo.name();
            }
            case BUY -> {
                // A buy passes the dollar preset rather than a coin amount, and reports the coins
                // the wallet returns.
                double got = wallet.buy(flowCoin, DOLLARS[flowPreset]);
                flowResult = "Bought " + flowCoin.amount(got) + " " + flowCoin.name();
            }
        }
    }

    // -- receive ----------------------------------------------------------------------------

    private void openReceive(Coin coin) {
        // Sets the card's coin and a new address each time it opens.
        receiving = coin;
        receiveAddress = coin.randomAddress(new Random());
    }

    private void drawReceive(class_332 context, int w, int h, float mx, float my) {
        hits.removeIf(hit -> hit.w() == w && hit.h() == h && hit.x() == 0); // swallow clicks outside the card
        Glass.rounded(context, 0, 0, w, h, 11, 0xB0000000);

        int cw = 260, ch = 250;
        int x = (w - cw) / 2, y = (h - ch) / 2;
        Glass.rounded(context, x, y, x + cw, y + ch, 10, CARD);
        // A click in the window but outside the card closes the receive card. It is added after
        // the page hits, so none of them react.
        hits.add(new Hit(0, 0, w, h, () -> receiving = null));
        hits.add(new Hit(x, y, cw, ch, () -> {})); // and swallow clicks inside it

        centered(context, "Receive " + receiving.fullName, x + cw / 2, y + 14, TEXT);
        context.method_25302(class_10799.field_56883, receiving.icon, x + cw / 2 - 8, y + 28, 0, 0, 16, 16, 64, 64, 64, 64);

        // A pattern seeded from the address, so the same address always draws the same code.
        int modules = 25, cell = 5;
        // A 25 by 25 grid of 5-pixel cells, 125 pixels in all, centred on a white border 6 pixels
        // wide.
        int qx = x + (cw - modules * cell) / 2, qy = y + 52;
        context.method_25294(qx - 6, qy - 6, qx + modules * cell + 6, qy + modules * cell + 6, 0xFFFFFFFF);
        // nextBoolean runs only for data cells, so the same address always consumes the same
        // sequence in the same cells.
        Random bits = new Random(receiveAddress.hashCode());
        for (int r = 0; r < modules; r++) {
            for (int c = 0; c < modules; c++) {
                // Finder cells override the random bits: 1 is dark, -1 light, and 0 leaves the
                // cell to the bits.
                boolean on = finder(r, c, modules) != 0 ? finder(r, c, modules) == 1 : bits.nextBoolean();
                if (on) context.method_25294(qx + c * cell, qy + r * cell, qx + (c + 1) * cell, qy + (r + 1) * cell, 0xFF000000);
            }
        }

        int ay = qy + modules * cell + 14;
        // Split at half the length onto two centred lines; an odd length puts the extra character
        // on the second line.
        String first = receiveAddress.substring(0, receiveAddress.length() / 2);
        String second = receiveAddress.substring(receiveAddress.length() / 2);
        centered(context, first, x + cw / 2, ay, TEXT);
        centered(context, second, x + cw / 2, ay + 10, TEXT);
        centered(context, "Verify the address on your device", x + cw / 2, ay + 26, MUTED);

        int bw = 70, bx = x + (cw - bw) / 2, by = y + ch - 26;
        boolean hover = mx >= bx && mx < bx + bw && my >= by && my < by + 18;
        Glass.rounded(context, bx, by, bx + bw, by + 18, 9, hover ? 0xFFCEC6FF : PURPLE);
        centered(context, "Done", bx + bw / 2, by + 5, BG);
        hits.add(new Hit(bx, by, bw, 18, () -> receiving = null));
    }

    /** Classic finder pattern for the three corners, 1 dark, -1 light, 0 data. */
    private static int finder(int r, int c, int size) {
        // Top left, top right and bottom left 7 by 7 blocks, whose far corners start at size - 7,
        // which is 18 for this grid.
        int[][] corners = {{0, 0}, {0, size - 7}, {size - 7, 0}};
        for (int[] corner : corners) {
            int dr = r - corner[0], dc = c - corner[1];
            // Cells more than one step outside a block do not belong to it.
            if (dr < -1 || dc < -1 || dr > 7 || dc > 7) continue;
            // The one-cell ring just outside a block is light.
            if (dr == -1 || dc == -1 || dr == 7 || dc == 7) return -1; // separator
            // Distance to the block's nearest edge: 0 on the outer ring, dark; 1 on the next,
            // light; 2 and 3 in the 3 by 3 centre, dark. For dr = 1 and dc = 4 it is min(1, 4, 5,
            // 2) = 1, so light.
            int ring = Math.min(Math.min(dr, dc), Math.min(6 - dr, 6 - dc));
            return ring == 1 ? -1 : 1;
        }
        return 0;
    }

    // -- chrome -----------------------------------------------------------------------------

    private void say(String message) {
        status = message;
        statusAt = System.currentTimeMillis();
    }

    private void scaled(class_332 context, String text, int x, int y, float scale, int color) {
        // Text is rasterised at the density it ends up drawn at, so large figures stay sharp.
        int old = UiScale.pushDensity(Math.round(UiScale.density() * scale));
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        context.method_51433(field_22793, text, 0, 0, color, false);
        context.method_51448().popMatrix();
        UiScale.popDensity(old);
    }

    private void centered(class_332 context, String text, int x, int y, int color) {
        // Integer halving may leave odd widths a pixel left of centre.
        context.method_51433(field_22793, text, x - field_22793.method_1727(text) / 2, y, color, false);
    }

    private void rightText(class_332 context, String text, int right, int y, int color) {
        context.method_51433(field_22793, text, right - field_22793.method_1727(text), y, color, false);
    }

    private static int withAlpha(int color, float alpha) {
        // Replaces the alpha byte; alpha 0.5 gives round(127.5) = 128 in the top byte.
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }

    private static float ease(float t) {
        t = class_3532.method_15363(t, 0, 1);
        // Cubic ease-out, fast at the start and slow at the end; t = 0.5 gives 0.875, and inputs
        // are clamped first.
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the left button reaches the hits; other buttons go to the superclass.
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Converted to layout pixels with the render scale, then to window coordinates unless
            // the unlock is running, since its hit is in screen coordinates.
            double mx = click.comp_4798() / scale(), my = click.comp_4799() / scale();
            if (!unlocking()) {
                mx -= windowX;
                my -= windowY;
            }
            // Walks from the last hit to the first, so the region drawn last, the one on top, wins
            // and only it runs.
            for (int i = hits.size() - 1; i >= 0; i--) {
                if (hits.get(i).contains(mx, my)) {
                    // The tap sound plays for any hit after the unlock, including closing and the
                    // bare-window swallow.
                    if (!unlocking()) LarpSounds.play(LarpSounds.PHONE_TAP, 0.85f, 0.45f);
                    hits.get(i).action().run();
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Keys go to the pay form first
        if (payKey(input)) return true;
        // Escape closes overlays first; with neither open, it reaches the superclass.
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE && (receiving != null || flow != null)) {
            receiving = null;
            // A form waiting for approval stays open so it can finish, while the receive card
            // always closes.
            if (flow != null && flowStage != 1) flow = null;
            // Consumed either way, so the screen does not also close while an overlay was open.
            return true;
        }
        return super.method_25404(input);
    }
}
