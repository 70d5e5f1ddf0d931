/*
 * Draws the phone's crypto wallet and app store screens inside a 220-unit-wide panel, running from
 * y 30 to y 452, and turns taps into actions. Each draw pass paints one screen from the view-state
 * fields and appends a Hit rectangle, with a Runnable, for each tappable area. The sub-page fields
 * (cbDetail, cbSheet, asDetail) make a draw method show that page and return before the main
 * page's hits are added. Downloads sit in a static map keyed by app, holding a start time; a
 * download finishes once its time is up and tickDownloads runs, which then marks the app installed
 * on the phone module.
 */
package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.module.render.EmotesModule;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class PhoneScreen extends class_437 {
    private final PhoneModule phone;

    public enum App {
        MESSAGES("Messages"),
        TELEGRAM("Telegram"),
        DISCORD("Discord"),
        X("X"),
        BANK("Bank"),
        COINBASE("Coinbase"),
        VOICE("Voice"),
        PUMP("pump.fun"),
        ROBLOX("Roblox"),
        LEDGER("Ledger"),
        SPOTIFY("Spotify"),
        CAMERA("Camera"),
        SHOPIFY("Shopify"),
        VALET("Valet"),
        TV("TV"),
        STORE("App Store");

        final String label;

        App(String label) {
            this.label = label;
        }
    }

    /**
     * A tap region: the left and top edges count as inside, the right and bottom edges do not, so
     * regions laid side by side never share a point.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Filled during drawing, so the tappable areas always match what was last painted, including
     * layout that depends on scroll, hover or frozen state.
     */
    private final List<Hit> hits = new ArrayList<>();
    // -- coinbase ----------------------------------------------------------------

    private static final String[] CB_RANGES = {"1H", "1D", "1W", "1M", "1Y", "ALL"};
    /**
     * Index into CB_RANGES. It picks the highlighted range button and is passed to both
     * portfolioSeries and drawChart.
     */
    private int cbRange = 1; // 1D
    private int cbSheet = -1; // open action sheet, or -1 for none
    private int cbCoin = 0; // index the sheet is acting on
    private int cbDetail = -1; // coin detail page, or -1 for the portfolio

    /**
     * coinbaseConfirm returns null when there is nothing to report. A message starting with
     * Bought, Sold or Sent closes the sheet and plays the success sound; any other message is
     * shown but leaves the sheet open.
     */
    private void confirmSheet() {
        String msg = coinbaseConfirm();
        if (msg == null) return;
        say(msg);
        if (msg.startsWith("Bought") || msg.startsWith("Sold") || msg.startsWith("Sent")) {
            cbSheet = -1;
            LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.0f, 0.7f);
        }
    }

    /**
     * Paints a white disc, since its corner radius is half its size, with a rounded square hole in
     * the given colour. For size 20: hole = max(2, 720/100) = 7, offset o = (20-7)/2 = 6, and the
     * hole's radius is max(1, 7/5) = 1.
     */
    private static void coinbaseLogo(class_332 context, int x, int y, int size, int argb) {
        Glass.rounded(context, x, y, x + size, y + size, size / 2, 0xFFFFFFFF);
        int hole = Math.max(2, size * 36 / 100);
        int o = (size - hole) / 2;
        Glass.rounded(context, x + o, y + o, x + o + hole, y + o + hole, Math.max(1, hole / 5), argb);
    }

    private void drawCoinbase(class_332 context, float mx, float my) {
        context.method_25294(0, 30, 220, 452, 0xFF0A0B0D);
        // A coin page replaces the whole portfolio view. Returning here means none of the
        // portfolio's hits are added. The sheet is drawn after the page so it sits on top.
        if (cbDetail >= 0) {
            drawCoinPage(context, mx, my, cbDetail);
            if (cbSheet >= 0) drawCoinbaseSheet(context, mx, my);
            return;
        }
        coinbaseLogo(context, 14, 36, 20, 0xFF0052FF); // white disc / blue hole
        Glass.rounded(context, 42, 36, 176, 56, 10, 0xFF16181D);
        context.method_51433(field_22793, "Search", 54, 42, 0xFF8A919E, false);
        Glass.rounded(context, 186, 36, 206, 56, 10, 0xFF16181D);
        drawCentered(context, field_22793, "!", 196, 46.5f, 1.0f, 0xFFFFFFFF);

        boolean frozen = FbiRaidModule.assetsFrozen();
        context.method_51433(field_22793, "Crypto balance", 14, 68, 0xFF8A919E, false);
        double total = coinbaseTotal();
        double day = 0;
        // coinChange is a fraction (it is multiplied by 100 for the percent column), so each coin
        // adds its held value times its fractional move. The sum is the day's dollar change.
        for (Object[] coin : COINS) day += held(coin) * coinPrice(coin) * coinChange(coin);
        // While assets are frozen the balance, the change line and the chart series are all
        // withheld, and the chart is drawn grey with a null series.
        if (frozen) {
            scaled(context, "Restricted", 14, 80, 2f, 0xFFFF6B6B);
            context.method_51433(field_22793, "Account under review by U.S. DOJ", 14, 102, 0xFF8A919E, false);
        } else {
            scaled(context, LedgerModule.usd(total), 14, 80, 2f, 0xFFFFFFFF);
            String chg = (day >= 0 ? "▲ " : "▼ ") + LedgerModule.usd(Math.abs(day))
                    + String.format(Locale.US, " (%.2f%%)", day / total * 100);
            context.method_51433(field_22793, chg, 14, 102, day >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);
        }

        // portfolio chart
        drawChart(context, 14, 116, 206, 176, frozen ? 0xFF5B616E : 0xFF0052FF, frozen ? null
                : portfolioSeries(cbRange), total, cbRange, mx, my);
        // Six range buttons share 192 units, so each one is 32 wide. Button i starts at 14 + 32i;
        // for example "1W" (i = 2) spans x 78 to 110.
        int rw = 192 / CB_RANGES.length;
        for (int i = 0; i < CB_RANGES.length; i++) {
            int rx = 14 + i * rw;
            if (i == cbRange) Glass.rounded(context, rx + 2, 182, rx + rw - 2, 196, 7, 0xFF1C2541);
            context.method_51433(field_22793, CB_RANGES[i], rx + (rw - field_22793.method_1727(CB_RANGES[i])) / 2, 185,
                    i == cbRange ? 0xFF578BFA : 0xFF8A919E, false);
            // The loop variable can't be captured by the lambda, so it is copied into a local
            // first. The same is done below for act and i.
            int idx = i;
            hits.add(new Hit(rx, 182, rw, 14, () -> cbRange = idx));
        }

        // BUY / SELL / SEND / RECEIVE
        String[] acts = {"Buy", "Sell", "Send", "Receive"};
        String[] glyph = {"+", "-", "↑", "↓"};
        // Button centres fall at 14 + 48i + 24, which gives x 38, 86, 134 and 182. Each circle is
        // 30 wide, but its hit box is 36 wide and 44 tall, so tapping the label below it at y 238
        // also counts.
        int bw = 48;
        for (int i = 0; i < acts.length; i++) {
            int cx = 14 + i * bw + bw / 2;
            boolean hot = mx >= cx - 15 && mx < cx + 15 && my >= 204 && my < 234;
            Glass.rounded(context, cx - 15, 204, cx + 15, 234, 15, hot ? 0xFF3D7BFF : 0xFF0052FF);
            drawCentered(context, field_22793, glyph[i], cx, 219.5f, 1.6f, 0xFFFFFFFF);
            context.method_51433(field_22793, acts[i], cx - field_22793.method_1727(acts[i]) / 2, 238, 0xFFFFFFFF, false);
            int act = i;
            hits.add(new Hit(cx - 18, 204, 36, 44, () -> {
                // frozen is captured when the frame is drawn, so a tap acts on the frozen state
                // that was on screen at that moment. The sheet opens on the coin held in cbCoin.
                if (frozen) say("Your account is restricted");
                else openSheet(act, cbCoin);
            }));
        }

        // assets
        context.method_25294(14, 254, 206, 255, 0xFF1E2025);
        context.method_51433(field_22793, "Assets", 14, 262, 0xFFFFFFFF, false);
        // Rows are 34 apart starting at y 278, and the loop stops before any row would pass 448.
        // Only five coins can show: rows at 278, 312, 346, 380 and 414 (414 + 34 = 448 still
        // fits).
        int y = 278;
        for (int idx = 0; idx < COINS.length; idx++) {
            Object[] coin = COINS[idx];
            if (y + 34 > 448) break;
            int i = idx;
            hits.add(new Hit(10, y, 200, 32, () -> cbDetail = i));
            if (mx >= 10 && mx < 210 && my >= y && my < y + 32) Glass.rounded(context, 8, y - 1, 212, y + 31, 6, 0xFF14161B);
            // Each COINS entry is read by position: index 0 is the symbol, 1 is the display name
            // and 4 is an ARGB colour for the fallback disc.
            int c = (int) coin[4];
            // Only BTC uses a texture. Every other coin gets a coloured disc with the first letter
            // of its symbol.
            if (coin[0].equals("BTC")) context.method_25302(class_10799.field_56883, EmotesModule.BTC, 14, y + 2, 0, 0, 26, 26, 64, 64, 64, 64);
            else {
                Glass.rounded(context, 14, y + 2, 40, y + 28, 13, c);
                drawCentered(context, field_22793, ((String) coin[0]).substring(0, 1), 27, y + 15.5f, 1.2f, 0xFFFFFFFF);
            }
            double amt = held(coin);
            double px = coinPrice(coin);
            double ch = coinChange(coin) * 100;
            context.method_51433(field_22793, (String) coin[1], 48, y + 5, 0xFFFFFFFF, false);
            // Large holdings drop their decimals. For example, 12345.6 shows as "12,346" and 0.5
            // shows as "0.50".
            String hold = amt >= 10000 ? String.format(Locale.US, "%,.0f", amt) : String.format(Locale.US, "%,.2f", amt);
            context.method_51433(field_22793, hold + " " + coin[0], 48, y + 17, 0xFF8A919E, false);
            String usdStr = frozen ? "Frozen" : LedgerModule.usd(amt * px);
            context.method_51433(field_22793, usdStr, 206 - field_22793.method_1727(usdStr), y + 5, frozen ? 0xFFFF6B6B : 0xFFFFFFFF, false);
            String pct = String.format(Locale.US, "%s%.2f%%", ch >= 0 ? "+" : "", ch);
            context.method_51433(field_22793, pct, 206 - field_22793.method_1727(pct), y + 17, ch >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);
            y += 34;
        }
        if (cbSheet >= 0) drawCoinbaseSheet(context, mx, my);
    }

    // -- app store -----------------------------------------------------------------

    private static final Map<App, Long> DOWNLOADS = new EnumMap<>(App.class); // app → start ms

    /**
     * Index 0 (Today) and index 1 (Apps) pick the page drawn in drawStore.
     */
    private static final String[] AS_TABS = {"Today", "Apps"};
    private int asTab = 0;
    private App asDetail = null; // app page being shown, or null
    /**
     * Vertical offset of the Apps list. drawStoreApps clamps it to 0..asMaxScroll each frame, and
     * switching tabs resets it to 0.
     */
    private int asScroll = 0;
    private int asMaxScroll = 0;

    // Google Voice palette
    private static final int GV_BG = 0xFF1F1F1F;
    private static final int GV_PANEL = 0xFF2D2E30;
    private static final int GV_TEXT = 0xFFE3E3E3;
    private static final int GV_MUTED = 0xFF9AA0A6;
    private static final int GV_GREEN = 0xFF34A853;
    private static final int GV_BLUE = 0xFF8AB4F8;
    private static final String GV_NUMBER = "(415) 555-0142";

    /** One App Store entry: publisher, category, the tagline & description shown on its page, rating and rating count, and a flat brand colour for artwork cards. */
    private record StoreInfo(String developer, String category, String tagline, String about,
                             float rating, String ratings, int color) {
    }

    private static StoreInfo storeInfo(App a) {
        return switch (a) {
            case MESSAGES -> new StoreInfo("Apple", "Social Networking", "Text anyone, anywhere",
                    "Send texts to anyone on dradanor, or to everyone at once. Built in, so it can't be deleted.",
                    4.6f, "2.1M", 0xFF34C759);
            case TELEGRAM -> new StoreInfo("Telegram FZ-LLC", "Social Networking", "Fast. Secure. Private.",
                    "Private chats with other dradanor users, sealed end to end so only the two of you can read them.",
                    4.7f, "1.4M", 0xFF2AABEE);
            case DISCORD -> new StoreInfo("Discord, Inc.", "Social Networking", "Group chat that's all fun & games",
                    "Hang out in your servers. The DRADANOR server is shared live with everyone on the client.",
                    4.7f, "3.9M", 0xFF5865F2);
            case X -> new StoreInfo("X Corp.", "News", "Blaze your glory",
                    "Post what you're up to, and see what everyone else on dradanor is posting, live.",
                    4.1f, "5.6M", 0xFF16181C);
            case BANK -> new StoreInfo("Private Banking", "Finance", "Wealth, managed",
                    "Your private bank account: balance, wires in and out, and every transaction.",
                    4.8f, "312K", 0xFF0B3D91);
            case COINBASE -> new StoreInfo("Coinbase, Inc.", "Finance", "Buy Bitcoin & crypto",
                    "Live prices and real charts for every coin you hold. Buy, sell, and send to your Ledger.",
                    4.7f, "1.9M", 0xFF0052FF);
            case VOICE -> new StoreInfo("Google LLC", "Productivity", "Your second number",
                    "Call anyone online with dradanor over voice chat, plus a dialpad, texts and voicemail.",
                    4.5f, "640K", 0xFF34A853);
            case PUMP -> new StoreInfo("pump.fun", "Finance", "Launch a coin in seconds",
                    "Ape into the newest coins on the trenches before everyone else does.",
                    4.3f, "88K", 0xFF0E1015);
            case ROBLOX -> new StoreInfo("Roblox Corporation", "Games", "Join millions of experiences",
                    "Your Robux, your avatar, and the cosmetics you've unlocked.",
                    4.5f, "28M", 0xFF3A3D41);
            case LEDGER -> new StoreInfo("Ledger SAS", "Finance", "Secure your crypto",
                    "Your hardware wallet: cold storage for the coins you send off Coinbase.",
                    4.6f, "240K", 0xFF1A1A1A);
            case SPOTIFY -> new StoreInfo("Spotify AB", "Music", "Music and podcasts",
                    "Control Spotify on your computer: what's playing, skip, seek, volume, and your playlists.",
                    4.8f, "34M", 0xFF1DB954);
            case CAMERA -> new StoreInfo("Apple", "Photo & Video", "Capture the moment",
                    "Take photos of the world around you. Built in, so it can't be deleted.",
                    4.6f, "1.2M", 0xFF8E8E93);
            case SHOPIFY -> new StoreInfo("Shopify Inc.", "Business", "Run your store",
                    "Watch the sales roll in from your store, order by order.",
                    4.7f, "410K", 0xFF95BF47);
            case VALET -> new StoreInfo("Valet", "Lifestyle", "Your car, brought round",
                    "Call your cars round to wherever you are, with a valet at the wheel.",
                    4.9f, "57K", 0xFFC9A14A);
            case TV -> new StoreInfo("dradanor", "Entertainment", "The remote in your pocket",
                    "Turn the TV on, put TikTok on it, or mirror your screen.",
                    4.6f, "93K", 0xFFE0559A);
            case STORE -> new StoreInfo("Apple", "Utilities", "Get apps",
                    "Find apps, install them and delete the ones you don't use.",
                    4.7f, "4.4M", 0xFF1B6EEA);
        };
    }

    /**
     * These three apps can't be deleted: deleteApp refuses them, and they are left out of the App
     * of the Day pool.
     */
    static boolean builtIn(App a) {
        return a == App.MESSAGES || a == App.CAMERA || a == App.STORE;
    }

    /** 0..1 of an in-flight download, or -1 when the app isn't downloading. */
    private static float downloadProgress(App a) {
        // Downloads last 2600 ms. For example, 1300 ms after the start the progress is 0.5, and
        // from 2600 ms on it stays at 1.
        Long start = DOWNLOADS.get(a);
        return start == null ? -1f
                : class_3532.method_15363((System.currentTimeMillis() - start) / 2600f, 0f, 1f);
    }

    /** Finish downloads whose time is up. */
    private void tickDownloads() {
        if (DOWNLOADS.isEmpty()) return;
        // The keys are copied first because finished entries are removed from the map while
        // looping over it.
        for (App a : new ArrayList<>(DOWNLOADS.keySet())) {
            if (downloadProgress(a) < 1f) continue;
            DOWNLOADS.remove(a);
            phone.setInstalled(a, true);
            say(a.label + " installed");
            LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.2f, 0.4f);
        }
    }

    private void startDownload(App a) {
        // Skipping apps that are installed or already downloading keeps a repeat tap from
        // restarting the timer.
        if (phone.installed(a) || DOWNLOADS.containsKey(a)) return;
        DOWNLOADS.put(a, System.currentTimeMillis());
    }

    private void deleteApp(App a) {
        // Built-ins return before any state changes. Deleting an app also drops a pending
        // download, so it can't reinstall itself later.
        if (builtIn(a)) return;
        phone.setInstalled(a, false);
        DOWNLOADS.remove(a);
        say(a.label + " deleted");
    }

    /** An App Store download ring: track plus a stroke sweeping clockwise from the top to full. */
    private static void progressRing(class_332 context, float cx, float cy, float r,
                                     float progress, int track, int colour) {
        // Work in physical pixels so the dots sit on the visible ring at any GUI scale.
        int d = UiScale.density();
        // Scaling by 1/d means coordinates multiplied by d land on whole physical pixels. The
        // centre mark after popMatrix is drawn back in GUI units.
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        int steps = 72;
        int dot = Math.max(2, d * 2);
        for (int i = 0; i < steps; i++) {
            // There are 72 dots, 5 degrees apart, starting at the top (minus pi/2). Screen y grows
            // downward, so increasing angles run clockwise.
            double a = Math.PI * 2 * i / steps - Math.PI / 2;
            int px = Math.round((cx + (float) Math.cos(a) * r) * d);
            int py = Math.round((cy + (float) Math.sin(a) * r) * d);
            // A dot is coloured while i < progress * 72. At progress 0.5 that is dots 0 to 35, the
            // right half of the ring.
            context.method_25294(px - dot / 2, py - dot / 2, px - dot / 2 + dot, py - dot / 2 + dot,
                    i < progress * steps ? colour : track);
        }
        context.method_51448().popMatrix();
        context.method_25294(Math.round(cx - 2f), Math.round(cy - 2f),
                Math.round(cx + 2f), Math.round(cy + 2f), colour);
    }

    /** The button a list row and the detail page both use: GET for apps not installed, OPEN for owned
     *  apps, and a ring that fills while it downloads. Tapping during a download cancels. */
    private void storeButton(class_332 context, App a, int cx, int cy, int w, float mx, float my, boolean filled) {
        float prog = downloadProgress(a);
        if (prog >= 0) {
            progressRing(context, cx, cy, 8, prog, 0xFF2C2C2E, 0xFF0A84FF);
            // During a download the ring replaces the button, and its 24x24 hit cancels the
            // download by dropping its start time.
            hits.add(new Hit(cx - 12, cy - 12, 24, 24, () -> DOWNLOADS.remove(a)));
            return;
        }
        boolean owned = phone.installed(a);
        String txt = owned ? "OPEN" : "GET";
        boolean hot = mx >= cx - w / 2f && mx < cx + w / 2f && my >= cy - 9 && my < cy + 9;
        // The blue fill is used only where the caller asks for it and the app isn't owned. OPEN
        // and unfilled GET use the grey pill with blue text.
        boolean solid = filled && !owned;
        int bg = solid ? (hot ? 0xFF3D9BFF : 0xFF0A84FF) : (hot ? 0xFF3A3A3C : 0xFF2C2C2E);
        Glass.rounded(context, cx - w / 2, cy - 9, cx + w / 2, cy + 9, 9, bg);
        context.method_51433(field_22793, txt, cx - field_22793.method_1727(txt) / 2, cy - 4,
                solid ? 0xFFFFFFFF : 0xFF0A84FF, false);
        hits.add(new Hit(cx - w / 2, cy - 9, w, 18, () -> {
            if (owned) {
                // The store opened from its own page does nothing, because it is already the open
                // app.
                if (a != App.STORE) openApp(a);
            } else startDownload(a);
        }));
    }

    /** Five glyphs, filled to [rating] — the App Store's star row. */
    private void stars(class_332 context, int x, int y, float rating, int colour) {
        for (int i = 0; i < 5; i++) {
            // The rating is rounded to whole stars: 4.6 fills 5 and 4.1 fills 4.
            context.method_51433(field_22793, "★", x + i * 7, y,
                    i < Math.round(rating) ? colour : 0xFF48484A, false);
        }
    }

    // -- app store (tabs + detail pages) ----------------------------------------

    private void drawStore(class_332 context, float mx, float my) {
        context.method_25294(0, 30, 220, 452, 0xFF000000);
        // A detail page takes the whole panel, with no tab bar and no tab hits.
        if (asDetail != null) {
            drawStoreDetail(context, mx, my, asDetail);
            return;
        }
        // tab bar, bottom-anchored
        int tabH = 38;
        int tabY = 452 - tabH;
        // The page content is drawn before the tab bar, so the bar paints over any content that
        // runs into it.
        if (asTab == 0) drawStoreToday(context, mx, my, tabY);
        else drawStoreApps(context, mx, my, tabY);

        context.method_25294(0, tabY, 220, 452, 0xF0121214);
        context.method_25294(0, tabY, 220, tabY + 1, 0xFF2C2C2E);
        int tw = 220 / AS_TABS.length;
        for (int i = 0; i < AS_TABS.length; i++) {
            int tx = i * tw;
            boolean sel = i == asTab;
            int acc = sel ? 0xFF0A84FF : 0xFF8E8E93;
            drawCentered(context, field_22793, i == 0 ? "▤" : "▦", tx + tw / 2f, tabY + 13.5f, 1.3f, acc);
            context.method_51433(field_22793, AS_TABS[i], tx + (tw - field_22793.method_1727(AS_TABS[i])) / 2, tabY + 25,
                    acc, false);
            int which = i;
            hits.add(new Hit(tx, tabY, tw, tabH, () -> {
                asTab = which;
                asScroll = 0;
            }));
        }
    }

    /** A full store row: rank (Top Charts), icon, name, tagline, GET. */
    private void storeRow(class_332 context, App a, int y, int rank,
                          float mx, float my, int scrollTop, int scrollEnd) {
        StoreInfo info = storeInfo(a);
        int x = 14;
        // A positive rank prints the number and shifts the row 14 units right. Passing 0 gives an
        // unranked row.
        if (rank > 0) {
            context.method_51433(field_22793, Integer.toString(rank), x, y + 13, 0xFFFFFFFF, false);
            x += 14;
        }
        appIcon(context, a, x, y + 2, 34);
        context.method_51433(field_22793, a.label, x + 42, y + 6, 0xFFFFFFFF, false);
        // The tagline width leaves room for the button. With no rank, x is 14 and the width is 220
        // - 14 - 42 - 64 = 100; ranked rows get 86.
        context.method_51433(field_22793, field_22793.method_27523(info.tagline(), 220 - x - 42 - 64),
                x + 42, y + 18, 0xFF8E8E93, false);
        // hairline
        context.method_25294(x + 42, y + 41, 220, y + 42, 0xFF2C2C2E);
        // Returning here also skips drawing the button, so a row cut by the visible area shows no
        // GET/OPEN pill and can't be tapped.
        if (y + 4 < scrollTop || y + 34 > scrollEnd) return; // scrolled out of view — no hits for it
        // anywhere but GET opens the page
        hits.add(new Hit(0, y, 150, 40, () -> asDetail = a));
        storeButton(context, a, 182, y + 19, 50, mx, my, false);
    }

    /** Today: date eyebrow, big title, the app of the day, then the row list. */
    private void drawStoreToday(class_332 context, float mx, float my, int tabY) {
        SimpleDateFormat fmt = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
        context.method_51433(field_22793, fmt.format(new Date()).toUpperCase(Locale.US), 14, 38, 0xFF8E8E93, false);
        scaled(context, "Today", 14, 50, 2.0f, 0xFFFFFFFF);

        // App of the Day: biggest artwork card on the screen, ending in a GET pill
        List<App> pool = new ArrayList<>();
        for (App a : App.values()) if (!builtIn(a)) pool.add(a);
        // Days since the epoch modulo the pool size, so the featured app changes once per UTC day
        // and cycles through the 13 apps that aren't built in.
        App featured = pool.get((int) Math.floorMod(System.currentTimeMillis() / 86_400_000L, pool.size()));
        StoreInfo info = storeInfo(featured);
        int c1 = 76, c2 = 226;
        boolean hot = mx >= 12 && mx < 208 && my >= c1 && my < c2;
        // The top colour is lightened 5%, or 12% under the pointer, and the bottom colour is
        // darkened 60% toward black.
        roundedGradient(context, 12, c1, 208, c2, 14,
                mix(info.color(), 0xFFFFFFFF, hot ? 0.12f : 0.05f), mix(info.color(), 0xFF000000, 0.6f));
        // This hit covers the whole card, including the button area. storeButton adds its own hit
        // after it.
        hits.add(new Hit(12, c1, 196, c2 - c1, () -> asDetail = featured));
        context.method_51433(field_22793, "APP OF THE DAY", 24, c1 + 12, 0xD0FFFFFF, false);
        scaled(context, featured.label, 24, c1 + 26, 1.8f, 0xFFFFFFFF);
        // The description is wrapped to 172 units and cut to at most three lines, so it stays
        // above the divider at ry.
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(info.about()), 172);
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            context.method_51430(field_22793, lines.get(i), 24, c1 + 48 + i * 10, 0xE0FFFFFF, false);
        }
        int ry = c2 - 40;
        context.method_25294(12, ry, 208, ry + 1, 0x40FFFFFF);
        appIcon(context, featured, 22, ry + 8, 26);
        context.method_51433(field_22793, featured.label, 54, ry + 10, 0xFFFFFFFF, false);
        context.method_51433(field_22793, field_22793.method_27523(info.tagline(), 86), 54, ry + 21, 0xC0FFFFFF, false);
        storeButton(context, featured, 174, ry + 20, 50, mx, my, true);

        // Top Charts: ranked by rating, highest first
        context.method_51433(field_22793, "Top Charts", 14, 238, 0xFFFFFFFF, false);
        List<App> charts = new ArrayList<>(List.of(App.values()));
        // Ratings are sorted high to low. List.sort is stable, so ties keep enum order: BANK and
        // SPOTIFY both have 4.8, and BANK ranks above SPOTIFY.
        charts.sort((x, y) -> Float.compare(storeInfo(y).rating(), storeInfo(x).rating()));
        // Rows are 44 apart from y 252 and must end by tabY - 4 = 410. That allows rows at 252,
        // 296 and 340, which are VALET, BANK and SPOTIFY.
        for (int i = 0, y = 252; i < charts.size() && y + 42 <= tabY - 4; i++, y += 44) {
            storeRow(context, charts.get(i), y, i + 1, mx, my, 252, tabY);
        }
    }

    /** Apps: every app's row, scrollable. */
    private void drawStoreApps(class_332 context, float mx, float my, int tabY) {
        scaled(context, "Apps", 14, 40, 2.0f, 0xFFFFFFFF);
        int owned = 0;
        for (App a : App.values()) if (phone.installed(a)) owned++;
        context.method_51433(field_22793, owned + " of " + App.values().length + " on your phone", 14, 62, 0xFF8E8E93, false);

        int top = 76;
        App[] all = App.values();
        // With 16 rows of 44 and a visible height of 414 - 76 = 338, the list can scroll 704 - 338
        // = 366 units. The value never goes below 0, even if everything fits.
        asMaxScroll = Math.max(0, all.length * 44 - (tabY - top));
        asScroll = class_3532.method_15340(asScroll, 0, asMaxScroll);
        // Clips drawing to the list area between the header and the tab bar. It is closed at the
        // end of the method so later drawing isn't clipped.
        context.method_44379(0, top, 220, tabY);
        for (int i = 0; i < all.length; i++) {
            int y = top + i * 44 - asScroll;
            // Rows wholly outside the list area are skipped. Rows that are only partly visible
            // still draw, but storeRow gives them no hits.
            if (y + 44 < top || y > tabY) continue;
            storeRow(context, all[i], y, 0, mx, my, top, tabY);
        }
        context.method_44380();
    }
}
