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
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {
    /**
     * Declaration order sets the order of the Apps list and breaks ties in Top Charts.
     */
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
        BRAVE("Brave"),
        STORE("App Store");

        final String label;

        App(String label) {
            this.label = label;
        }
    }

    // Panel size.
    int SCREEN_W = 220;
    int SCREEN_H = 464;

    // True when shown on the laptop rather than on the phone.
    boolean desktop;
    final PhoneModule phone;

    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            // The ranges are half-open, so neighbouring hit boxes never both claim an edge pixel.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();
    static final String[] CB_RANGES = {"1H", "1D", "1W", "1M", "1Y", "ALL"};
    /**
     * This is an index into CB_RANGES, so 1 selects "1D".
     */
    int cbRange = 1;
    /**
     * -1 means no sheet is open.
     */
    int cbSheet = -1;
    int cbCoin;
    /**
     * -1 means the overview is shown instead of a coin page.
     */
    int cbDetail = -1;

    static void coinbaseLogo(GuiGraphicsExtractor context, int x, int y, int size, int background) {
        Glass.rounded(context, x, y, x + size, y + size, size / 2, -1);
        // The hole is 36% of the logo, at least 2 px. For size 20, the hole is 7 and the inset is
        // 6.
        int hole = Math.max(2, size * 36 / 100);
        int at = (size - hole) / 2;
        Glass.rounded(context, x + at, y + at, x + at + hole, y + at + hole, Math.max(1, hole / 5), background);
    }

    void drawCoinbase(GuiGraphicsExtractor context, float mx, float my) {
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF0A0B0D);
        // The coin page and the sheet are phone only. On the laptop, cbDetail and cbSheet are
        // ignored, and the overview is always drawn.
        if (cbDetail >= 0 && !desktop) {
            drawCoinPage(context, mx, my, cbDetail);
            if (cbSheet >= 0) drawCoinbaseSheet(context, mx, my);
            return;
        }
        coinbaseLogo(context, 14, 36, 20, 0xFF0052FF);
        Glass.rounded(context, 42, 36, SCREEN_W - 44, 56, 10, 0xFF16181D);
        context.text(font, "Search", 54, 42, 0xFF8A919E, false);
        Glass.rounded(context, SCREEN_W - 34, 36, SCREEN_W - 14, 56, 10, 0xFF16181D);
        drawCentered(context, font, "!", SCREEN_W - 24.0F, 46.5F, 1.0F, 0xFFFFFFFF);

        // While assets are frozen, balances are hidden and every action is refused.
        boolean frozen = FbiRaidModule.assetsFrozen();
        context.text(font, "Crypto balance", 14, 68, 0xFF8A919E, false);
        double total = coinbaseTotal();
        double change = 0.0;
        // coinChange is a fraction (the list shows it times 100), so each term is that coin's
        // dollar change in value.
        for (Object[] coin : COINS) change += held(coin) * coinPrice(coin) * coinChange(coin);
        if (frozen) {
            scaled(context, "Restricted", 14, 80, 2.0F, 0xFFFF6B6B);
            context.text(font, "Account under review by U.S. DOJ", 14, 102, 0xFF8A919E, false);
        } else {
            scaled(context, LedgerModule.usd(total), 14, 80, 2.0F, 0xFFFFFFFF);
            String delta = (change >= 0 ? "▲ " : "▼ ") + LedgerModule.usd(Math.abs(change))
                    + String.format(Locale.US, " (%.2f%%)", total == 0.0 ? 0.0 : change / total * 100);
            context.text(font, delta, 14, 102, change >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);
        }
        drawChart(context, 14, 116, SCREEN_W - 14, 176,
                frozen ? 0xFF5B616E : 0xFF0052FF,
                frozen ? null : portfolioSeries(cbRange),
                total, cbRange, mx, my);
        // Integer width per range button: (220 - 28) / 6 = 32.
        int rw = (SCREEN_W - 28) / CB_RANGES.length;
        for (int i = 0; i < CB_RANGES.length; i++) {
            int rx = 14 + i * rw;
            if (i == cbRange) Glass.rounded(context, rx + 2, 182, rx + rw - 2, 196, 7, 0xFF1C2541);
            context.text(font, CB_RANGES[i], rx + (rw - font.width(CB_RANGES[i])) / 2, 185,
                    i == cbRange ? 0xFF578BFA : 0xFF8A919E, false);
            int which = i;
            hits.add(new Hit(rx, 182, rw, 14, () -> cbRange = which));
        }
        String[] actions = {"Buy", "Sell", "Send", "Receive"};
        String[] glyphs = {"+", "-", "↑", "↓"};
        int bw = (SCREEN_W - 28) / 4;
        for (int i = 0; i < actions.length; i++) {
            int cx = 14 + i * bw + bw / 2;
            boolean hot = mx >= cx - 15 && mx < cx + 15 && my >= 204 && my < 234;
            Glass.rounded(context, cx - 15, 204, cx + 15, 234, 15, hot ? 0xFF3D7BFF : 0xFF0052FF);
            drawCentered(context, font, glyphs[i], cx, 219.5F, 1.6F, 0xFFFFFFFF);
            context.text(font, actions[i], cx - font.width(actions[i]) / 2, 238, 0xFFFFFFFF, false);
            int action = i;
            hits.add(new Hit(cx - 18, 204, 36, 44, () -> {
                // frozen is the value from the frame that built this hit, not a fresh check at
                // click time.
                if (frozen) {
                    say("Your account is restricted");
                } else {
                    openSheet(action, cbCoin);
                }
            }));
        }
        context.fill(14, 254, SCREEN_W - 14, 255, 0xFF1E2025);
        context.text(font, "Assets", 14, 262, 0xFFFFFFFF, false);

        int y = 278;
        for (int ci = 0; ci < COINS.length; ci++) {
            Object[] coin = COINS[ci];
            // The asset list doesn't scroll. Coins that would cross SCREEN_H - 16 are simply not
            // drawn and get no hit area.
            if (y + 34 > SCREEN_H - 16) break;
            int which = ci;
            hits.add(new Hit(10, y, SCREEN_W - 20, 32, () -> cbDetail = which));
            if (mx >= 10 && mx < SCREEN_W - 10 && my >= y && my < y + 32) {
                Glass.rounded(context, 8, y - 1, SCREEN_W - 8, y + 31, 6, 0xFF14161B);
            }
            int color = (int) coin[4];
            if (coin[0].equals("BTC")) {
                context.blit(RenderPipelines.GUI_TEXTURED, EmotesModule.BTC, 14, y + 2,
                        0.0F, 0.0F, 26, 26, 64, 64, 64, 64);
            } else {
                Glass.rounded(context, 14, y + 2, 40, y + 28, 13, color);
                drawCentered(context, font, ((String) coin[0]).substring(0, 1), 27.0F, y + 15.5F, 1.2F, 0xFFFFFFFF);
            }
            double amount = held(coin);
            double price = coinPrice(coin);
            double pct = coinChange(coin) * 100;

            context.text(font, (String) coin[1], 48, y + 5, 0xFFFFFFFF, false);
            // Amounts of 10000 or more drop the decimals to fit the row.
            String held = (amount >= 10000 ? String.format(Locale.US, "%,.0f", amount)
                    : String.format(Locale.US, "%,.2f", amount)) + " " + coin[0];
            context.text(font, held, 48, y + 17, 0xFF8A919E, false);
            String worth = frozen ? "Frozen" : LedgerModule.usd(amount * price);
            context.text(font, worth, SCREEN_W - 14 - font.width(worth), y + 5, frozen ? 0xFFFF6B6B : 0xFFFFFFFF, false);
            String pctText = String.format(Locale.US, "%s%.2f%%", pct >= 0 ? "+" : "", pct);
            context.text(font, pctText, SCREEN_W - 14 - font.width(pctText), y + 17,
                    pct >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);
            y += 34;
        }
        if (cbSheet >= 0 && !desktop) drawCoinbaseSheet(context, mx, my);
    }

    // --- App Store -----------------------------------------------------------------------------------------

    static final Map<App, Long> DOWNLOADS = new EnumMap<>(App.class);
    static final String[] AS_TABS = {"Today", "Apps"};
    int asTab;
    App asDetail;
    int asScroll;

    int asMaxScroll;

    static final int GV_BG = 0xFF1F1F1F;
    static final int GV_PANEL = 0xFF2D2E30;
    static final int GV_TEXT = 0xFFE3E3E3;
    static final int GV_MUTED = 0xFF9AA0A6;
    static final int GV_GREEN = 0xFF34A853;
    static final int GV_BLUE = 0xFF8AB4F8;
    static final String GV_NUMBER = "(415) 555-0142";

    record StoreInfo(String developer, String category, String tagline, String about, float rating,
                     String ratings, int color) {
    }

    static StoreInfo storeInfo(App a) {
        // This switch has no default, so a new App constant won't compile until it gets a case
        // here.
        return switch (a) {
            case MESSAGES -> new StoreInfo("Apple", "Social Networking", "Text anyone, anywhere",
                    "Send texts to anyone on dradanor, or to everyone at once. Built in, so it can't be deleted.",
                    4.6F, "2.1M", 0xFF34C759);
            case TELEGRAM -> new StoreInfo("Telegram FZ-LLC", "Social Networking", "Fast. Secure. Private.",
                    "Private chats with other dradanor users, sealed end to end so only the two of you can read them.",
                    4.7F, "1.4M", 0xFF2AABEE);
            case DISCORD -> new StoreInfo("Discord, Inc.", "Social Networking", "Group chat that's all fun & games",
                    "Hang out in your servers. The DRADANOR server is shared live with everyone on the client.",
                    4.7F, "3.9M", 0xFF5865F2);
            case X -> new StoreInfo("X Corp.", "News", "Blaze your glory",
                    "Post what you're up to, and see what everyone else on dradanor is posting, live.",
                    4.1F, "5.6M", 0xFF16181C);
            case BANK -> new StoreInfo("Private Banking", "Finance", "Wealth, managed",
                    "Your private bank account: balance, wires in and out, and every transaction.", 4.8F, "312K", 0xFF0B3D91);
            case COINBASE -> new StoreInfo("Coinbase, Inc.", "Finance", "Buy Bitcoin & crypto",
                    "Live prices and real charts for every coin you hold. Buy, sell, and send to your Ledger.",
                    4.7F, "1.9M", 0xFF0052FF);
            case VOICE -> new StoreInfo("Google LLC", "Productivity", "Your second number",
                    "Call anyone online with dradanor over voice chat, plus a dialpad, texts and voicemail.",
                    4.5F, "640K", GV_GREEN);
            case PUMP -> new StoreInfo("pump.fun", "Finance", "Launch a coin in seconds",
                    "Ape into the newest coins on the trenches before everyone else does.", 4.3F, "88K", 0xFF0E1015);
            case ROBLOX -> new StoreInfo("Roblox Corporation", "Games", "Join millions of experiences",
                    "Your Robux, your avatar, and the cosmetics you've unlocked.", 4.5F, "28M", 0xFF3A3D41);
            case LEDGER -> new StoreInfo("Ledger SAS", "Finance", "Secure your crypto",
                    "Your hardware wallet: cold storage for the coins you send off Coinbase.", 4.6F, "240K", 0xFF1A1A1A);
            case SPOTIFY -> new StoreInfo("Spotify AB", "Music", "Music and podcasts",
                    "Control Spotify on your computer: what's playing, skip, seek, volume, and your playlists.",
                    4.8F, "34M", 0xFF1DB954);
            case CAMERA -> new StoreInfo("Apple", "Photo & Video", "Capture the moment",
                    "Take photos of the world around you. Built in, so it can't be deleted.", 4.6F, "1.2M", 0xFF8E8E93);
            case SHOPIFY -> new StoreInfo("Shopify Inc.", "Business", "Run your store",
                    "Watch the sales roll in from your store, order by order.", 4.7F, "410K", 0xFF95BF47);
            case VALET -> new StoreInfo("Valet", "Lifestyle", "Your car, brought round",
                    "Call your cars round to wherever you are, with a valet at the wheel.", 4.9F, "57K", 0xFFC9A14A);
            case TV -> new StoreInfo("dradanor", "Entertainment", "The remote in your pocket",
                    "Turn the TV on, put TikTok on it, or mirror your screen.", 4.6F, "93K", 0xFFE0559A);
            case BRAVE -> new StoreInfo("Brave Software", "Utilities", "Your real browser",
                    "Your own Brave, mirrored onto the laptop.", 4.7F, "1.1M", 0xFFFB542B);
            case STORE -> new StoreInfo("Apple", "Utilities", "Get apps",
                    "Find apps, install them and delete the ones you don't use.", 4.7F, "4.4M", 0xFF1B6EEA);
        };
    }

    List<App> storeApps() {
        List<App> apps = new ArrayList<>();
        for (App a : App.values()) {
            // ROBLOX is left off the laptop store. BRAVE is never listed but still counts as built
            // in.
            if (desktop && a == App.ROBLOX) continue;
            // Brave is never listed in the store.
            if (a == App.BRAVE) continue;
            apps.add(a);
        }
        return apps;
    }

    static boolean builtIn(App a) {
        return a == App.MESSAGES || a == App.CAMERA || a == App.STORE || a == App.BRAVE;
    }

    // --- downloads ------------------------------------------------------------------------------------------

    static float downloadProgress(App a) {
        Long start = DOWNLOADS.get(a);
        // Returns -1 when no download is running. Otherwise it is the share of a fixed 2600 ms
        // download, clamped to 0..1; for example, 1300 ms elapsed gives 0.5.
        return start == null ? -1.0F : Mth.clamp((System.currentTimeMillis() - start) / 2600.0F, 0.0F, 1.0F);
    }

    void tickDownloads() {
        if (DOWNLOADS.isEmpty()) return;
        // Loops over a snapshot of the keys so finished entries can be removed from DOWNLOADS
        // during the loop.
        for (App a : new ArrayList<>(DOWNLOADS.keySet())) {
            if (downloadProgress(a) < 1.0F) continue;
            DOWNLOADS.remove(a);
            phone.setInstalled(a, true);
            say(a.label + " installed");
            LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.2F, 0.4F);
        }
    }

    void startDownload(App a) {
        // Does nothing if the app is already installed or already downloading, so an in-flight
        // start time is never reset.
        if (phone.installed(a) || DOWNLOADS.containsKey(a)) return;
        DOWNLOADS.put(a, System.currentTimeMillis());
    }

    void deleteApp(App a) {
        // Built-in apps can't be deleted. Deleting any other app also cancels a pending download
        // of it.
        if (builtIn(a)) return;
        phone.setInstalled(a, false);
        DOWNLOADS.remove(a);
        say(a.label + " deleted");
    }

    static void progressRing(GuiGraphicsExtractor context, float cx, float cy, float radius,
                             float progress, int track, int color) {
        // The dots are drawn in device pixels: the pose is scaled down by the density and the
        // coordinates are scaled up by it. Without this, dots would snap to whole GUI units.
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1.0F / d, 1.0F / d);
        int steps = 72;
        int dot = Math.max(2, d * 2);
        // There are 72 dots, 5 degrees apart, starting at twelve o'clock. Progress 0.5 colors the
        // first 36 dots, and the rest use the track color.
        for (int i = 0; i < steps; i++) {
            double a = (Math.PI * 2.0 * i / steps) - Math.PI / 2.0;
            int px = Math.round((cx + (float) Math.cos(a) * radius) * d);
            int py = Math.round((cy + (float) Math.sin(a) * radius) * d);
            context.fill(px - dot / 2, py - dot / 2, px - dot / 2 + dot, py - dot / 2 + dot,
                    i < progress * steps ? color : track);
        }
        // The pose is restored before the stop square is drawn, so the square is placed in GUI
        // units.
        context.pose().popMatrix();
        // The stop square.
        context.fill(Math.round(cx - 2), Math.round(cy - 2), Math.round(cx + 2), Math.round(cy + 2), color);
    }

    void storeButton(GuiGraphicsExtractor context, App a, int cx, int cy, int w, float mx, float my, boolean bold) {
        float progress = downloadProgress(a);
        if (progress >= 0.0F) {
            progressRing(context, cx, cy, 8.0F, progress, 0xFF2C2C2E, 0xFF0A84FF);
            // Tapping the ring only drops the pending entry, which cancels the download. The
            // installed state is left untouched.
            hits.add(new Hit(cx - 12, cy - 12, 24, 24, () -> DOWNLOADS.remove(a)));
            return;
        }
        boolean installed = phone.installed(a);
        String label = installed ? "OPEN" : "GET";
        boolean hot = mx >= cx - w / 2.0F && mx < cx + w / 2.0F && my >= cy - 9 && my < cy + 9;
        // Only the emphasised button of an app that isn't installed is filled blue. Every other
        // button stays grey.
        boolean filled = bold && !installed;
        int bg = filled ? (hot ? 0xFF3D9BFF : 0xFF0A84FF) : (hot ? 0xFF3A3A3C : 0xFF2C2C2E);
        Glass.rounded(context, cx - w / 2, cy - 9, cx + w / 2, cy + 9, 9, bg);
        context.text(font, label, cx - font.width(label) / 2, cy - 4,
                filled ? 0xFFFFFFFF : 0xFF0A84FF, false);
        hits.add(new Hit(cx - w / 2, cy - 9, w, 18, () -> {
            if (installed) {
                // OPEN on the store's own row does nothing, since the store is already showing.
                if (a != App.STORE) openApp(a);
            } else {
                startDownload(a);
            }
        }));
    }

    void stars(GuiGraphicsExtractor context, int x, int y, float rating, int color) {
        for (int i = 0; i < 5; i++) {
            // Stars use the rounded rating, so 4.5 and 4.7 show five stars and 4.1 shows four.
            context.text(font, "★", x + i * 7, y, i < Math.round(rating) ? color : 0xFF48484A, false);
        }
    }

    void drawStore(GuiGraphicsExtractor context, float mx, float my) {
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF000000);
        if (asDetail != null) {
            drawStoreDetail(context, mx, my, asDetail);
            return;
        }
        // The phone keeps the bottom 38 px above the footer for the tab bar. The laptop uses the
        // full height.
        int tabsY = desktop ? SCREEN_H - 12 : SCREEN_H - 50;
        if (asTab == 0) drawStoreToday(context, mx, my, tabsY);
        else drawStoreApps(context, mx, my, tabsY);

        // The laptop has no phone around it and therefore no bottom nav.
        if (desktop) return;
        context.fill(0, tabsY, SCREEN_W, SCREEN_H - 12, 0xF0121214);
        context.fill(0, tabsY, SCREEN_W, tabsY + 1, 0xFF2C2C2E);
        int tw = SCREEN_W / AS_TABS.length;
        for (int i = 0; i < AS_TABS.length; i++) {
            int tx = i * tw;
            boolean on = i == asTab;
            drawCentered(context, font, i == 0 ? "▤" : "▦", tx + tw / 2.0F, tabsY + 13.5F, 1.3F,
                    on ? 0xFF0A84FF : 0xFF8E8E93);
            context.text(font, AS_TABS[i], tx + (tw - font.width(AS_TABS[i])) / 2, tabsY + 25,
                    on ? 0xFF0A84FF : 0xFF8E8E93, false);
            int which = i;
            hits.add(new Hit(tx, tabsY, tw, 38, () -> {
                asTab = which;
                // Switching tabs resets the scroll so the new list starts at its top.
                asScroll = 0;
            }));
        }
    }

    void storeRow(GuiGraphicsExtractor context, App a, int y, int rank,
                  float mx, float my, int clipTop, int clipBottom) {
        StoreInfo info = storeInfo(a);
        int x = 14;
        if (rank > 0) {
            context.text(font, Integer.toString(rank), x, y + 13, 0xFFFFFFFF, false);
            x += 14;
        }
        appIcon(context, a, x, y + 2, 34);
        context.text(font, a.label, x + 42, y + 6, 0xFFFFFFFF, false);
        context.text(font, font.plainSubstrByWidth(info.tagline(), SCREEN_W - x - 42 - 64), x + 42, y + 18, 0xFF8E8E93, false);
        context.fill(x + 42, y + 41, SCREEN_W, y + 42, 0xFF2C2C2E);
        // Only rows fully inside the clip get a hit area and a button.
        if (y + 4 < clipTop || y + 34 > clipBottom) return;
        hits.add(new Hit(0, y, SCREEN_W - 70, 40, () -> asDetail = a));
        storeButton(context, a, SCREEN_W - 38, y + 19, 50, mx, my, false);
    }

    void drawStoreToday(GuiGraphicsExtractor context, float mx, float my, int tabsY) {
        String date = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date()).toUpperCase(Locale.US);
        context.text(font, date, 14, 38, 0xFF8E8E93, false);
        scaled(context, "Today", 14, 50, 2.0F, 0xFFFFFFFF);

        // The App of the Day rotates daily and skips built-in apps.
        List<App> pickable = new ArrayList<>();
        for (App a : storeApps()) if (!builtIn(a)) pickable.add(a);
        // The day index is whole UTC days since the epoch, so the pick changes at UTC midnight.
        // With 13 pickable apps on the phone, day 20000 gives 20000 mod 13 = 6. The laptop hides
        // ROBLOX and has 12, so it can show a different app that day. The list is never empty
        // because non-built-in apps such as TELEGRAM always remain.
        App pick = pickable.get((int) Math.floorMod(System.currentTimeMillis() / 86_400_000L, (long) pickable.size()));
        StoreInfo info = storeInfo(pick);
        int cy1 = 76;
        int cy2 = 226;
        boolean hotCard = mx >= 12 && mx < SCREEN_W - 12 && my >= cy1 && my < cy2;
        roundedGradient(context, 12, cy1, SCREEN_W - 12, cy2, 14,
                mix(info.color(), 0xFFFFFFFF, hotCard ? 0.12F : 0.05F), mix(info.color(), 0xFF000000, 0.6F));
        hits.add(new Hit(12, cy1, SCREEN_W - 24, cy2 - cy1, () -> asDetail = pick));
        context.text(font, "APP OF THE DAY", 24, cy1 + 12, 0xD0FFFFFF, false);
        scaled(context, pick.label, 24, cy1 + 26, 1.8F, 0xFFFFFFFF);
        List<FormattedCharSequence> lines = font.split(Component.literal(info.about()), SCREEN_W - 48);
        // At most three lines of the description fit on the card.
        for (int l = 0; l < Math.min(3, lines.size()); l++) {
            context.text(font, lines.get(l), 24, cy1 + 48 + l * 10, 0xE0FFFFFF, false);
        }
        int sy = cy2 - 40;
        context.fill(12, sy, SCREEN_W - 12, sy + 1, 0x40FFFFFF);
        appIcon(context, pick, 22, sy + 8, 26);
        context.text(font, pick.label, 54, sy + 10, 0xFFFFFFFF, false);
        context.text(font, font.plainSubstrByWidth(info.tagline(), SCREEN_W - 54 - 80), 54, sy + 21, 0xC0FFFFFF, false);
        storeButton(context, pick, SCREEN_W - 46, sy + 20, 50, mx, my, true);

        context.text(font, "Top Charts", 14, 238, 0xFFFFFFFF, false);
        List<App> top = new ArrayList<>(storeApps());
        // Sorted by rating, highest first. List.sort is stable, so equal ratings keep enum order.
        top.sort((x, y) -> Float.compare(storeInfo(y).rating(), storeInfo(x).rating()));
        int y = 252;
        // Rows stop before one would reach within 4 px of the tab bar. This list never scrolls.
        for (int i = 0; i < top.size() && y + 42 <= tabsY - 4; i++, y += 44) {
            storeRow(context, top.get(i), y, i + 1, mx, my, 252, tabsY);
        }
    }

    void drawStoreApps(GuiGraphicsExtractor context, float mx, float my, int tabsY) {
        scaled(context, "Apps", 14, 40, 2.0F, 0xFFFFFFFF);
        int count = 0;
        List<App> list = storeApps();
        for (App a : list) if (phone.installed(a)) count++;
        context.text(font, count + " of " + list.size() + (desktop ? " on your laptop" : " on your phone"),
                14, 62, 0xFF8E8E93, false);

        int top = 76;
        App[] apps = list.toArray(new App[0]);
        // Each row is 44 px tall. On the phone, 16 apps need 704 px against 414 - 76 = 338 px of
        // view, so the scroll limit is 366. When everything fits, the limit is 0.
        asMaxScroll = Math.max(0, apps.length * 44 - (tabsY - top));
        // The clamp runs every frame because the list length and the view height (phone or laptop)
        // can change under a stored offset.
        asScroll = Mth.clamp(asScroll, 0, asMaxScroll);
        context.enableScissor(0, top, SCREEN_W, tabsY);
        for (int i = 0; i < apps.length; i++) {
            int y = top + i * 44 - asScroll;
            // Rows fully outside the viewport are skipped. Partly visible rows are still drawn,
            // and the scissor trims them.
            if (y + 44 < top || y > tabsY) continue;
            storeRow(context, apps[i], y, 0, mx, my, top, tabsY);
        }
        context.disableScissor();
    }
}
