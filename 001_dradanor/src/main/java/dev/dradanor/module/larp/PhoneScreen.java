/*
 * Draws a phone overlay on top of the game: method_25394 scales the canvas by a factor derived
 * from the window, renderScaled draws the phone body and either the home grid or the open App's
 * page, and drawSkin then draws the player model in unscaled window coordinates. Clickable regions
 * are Hit rectangles that renderScaled clears at the start of each frame and the draw methods add
 * again as they draw. openApp and home switch the navigation state (app, thread, scroll and the
 * per-app focus and selection fields). The DOWNLOADS map is static, so every PhoneScreen instance
 * shares it.
 */
package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.module.hud.Spotify;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

public class PhoneScreen extends class_437 {
    private boolean xFocused;

    private String search = "";
    private boolean searchFocused;
    private boolean tvUrlFocused;
    private boolean wiring;

    /**
     * Both hold -1 whenever openApp or home has just run, since each of them resets the two fields
     * to -1.
     */
    private int cbSheet = -1;
    private int cbDetail = -1;

    /**
     * Static, so entries persist across screen instances; drawHome lists any App present here even
     * before phone.installed reports it.
     */
    private static final Map<App, Long> DOWNLOADS = new EnumMap<>(App.class);
    private App asDetail;
    private int asScroll;
    private boolean gvDialing;
    private String gvCalling;

    private static final int PHONE_W = 236;
    private static final int PHONE_H = 480;
    private static final int BEZEL = 8;
    private static final int RADIUS = 34;
    /**
     * With an 8-unit bezel on each side the screen area is 220 by 464 units, and all later drawing
     * after the bezel translate uses these coordinates.
     */
    private static final int SCREEN_W = PHONE_W - BEZEL * 2;
    private static final int SCREEN_H = PHONE_H - BEZEL * 2;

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

    public PhoneScreen(PhoneModule phone) {
        super(class_2561.method_43470("Phone"));
        this.phone = phone;
    }

    /**
     * Half-open rectangle test: a point on the right or bottom edge is outside, so neighbouring
     * hits sharing an edge never both match.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private interface SpLayer {
        void draw(float mx, float my);
    }

    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFF98989F;
    private static final int FAINT = 0xFF636369;
    private static final int GREEN = 0xFF30D158;
    private static final int RED = 0xFFFF453A;
    private static final int BLUE = 0xFF0A84FF;

    private final List<Hit> hits = new ArrayList<>();
    private App app;
    private String thread;
    private int scroll;
    private int phoneX;
    private int phoneY;
    /**
     * Stays 0 until method_25426 first runs, and renderScaled measures the slide-in animation from
     * this timestamp.
     */
    private long opened;
    /**
     * Shown as a toast only while fewer than 2200 ms have passed since statusAt.
     */
    private String status;
    private long statusAt;

    private static final float AVATAR_YAW = 25.0F;
    /**
     * Six values: indices 0 to 3 are the model box corners x1, y1, x2, y2 in canvas units, and
     * indices 4 and 5 are extra top and bottom clip limits.
     */
    private int[] avatarBox;
    /**
     * Typed as Object and created lazily in drawSkin, then cast back to class_591 when drawn.
     */
    private Object wideModel;
    private Object slimModel;

    private static final int DC_BG = 0xFF313338;
    private static final int DC_SIDE = 0xFF2B2D31;
    private static final int DC_RAIL = 0xFF1E1F22;
    private static final int DC_TEXT = 0xFFDBDEE1;
    private static final int DC_MUTED = 0xFF949BA4;
    private static final int DC_BLURPLE = 0xFF5865F2;

    private int discordServer;
    private String discordChannel;

    /**
     * Builds an identifier in the dradanor namespace, so roblox("x") points at
     * textures/larp/roblox/x.png.
     */
    private static class_2960 roblox(String name) {
        return class_2960.method_60655("dradanor", "textures/larp/roblox/" + name + ".png");
    }

    @Override
    protected void method_25426() {
        // Guarding on zero means a repeated call does not reset the animation clock or replay the
        // unlock sound.
        if (opened == 0L) {
            opened = System.currentTimeMillis();
            LarpSounds.play(LarpSounds.PHONE_UNLOCK, 0.7F);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Fills the whole screen with black at alpha 0x40, so the game stays visible behind the
        // phone.
        context.method_25294(0, 0, field_22789, field_22790, 0x40000000);
    }

    /**
     * Integer pixels per phone unit, never below 2. A 1920 by 1080 window gives min(1920/316,
     * 1080/520) = min(6, 2) = 2.
     */
    private int density() {
        class_1041 window = field_22787.method_22683();
        return Math.max(2, Math.min(window.method_4489() / (PHONE_W + 80), window.method_4506() / (PHONE_H + 40)));
    }

    private float scale() {
        class_1041 window = field_22787.method_22683();
        int density = density();
        // Shrinks below 1 only when the phone plus margins would not fit at the chosen density.
        // For a 600 by 400 window at density 2, fit is min(1, 0.949, 0.385) = 0.385.
        float fit = Math.min(1F, Math.min((float) window.method_4489() / density / (PHONE_W + 80), (float) window.method_4506() / density / (PHONE_H + 40)));
        // Divides by the window's method_4495 value, so if that value is 2, a density of 2 with
        // fit 1 gives a matrix scale of 1.0.
        return density * fit / window.method_4495();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        float scale = scale();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        // UiScale must be set before renderScaled because helpers such as roundedGradient read
        // UiScale.density() to draw in device pixels.
        UiScale.begin(density());
        renderScaled(context, (int) (field_22789 / scale), (int) (field_22790 / scale), mouseX / scale, mouseY / scale);
        UiScale.end();
        context.method_51448().popMatrix();
        // Runs after popMatrix, so it multiplies avatarBox by scale itself instead of relying on
        // the matrix.
        drawSkin(context, scale);
    }

    private void drawSkin(class_332 context, float scale) {
        // avatarBox is nulled at the start of every renderScaled, so the model is drawn only on
        // frames where that pass filled it in.
        if (avatarBox == null || field_22787.field_1724 == null) {
            return;
        }
        // Clips to the overlap of the model box and the extra limits; an empty overlap skips
        // drawing entirely.
        int top = Math.max(avatarBox[1], avatarBox[4]);
        int bottom = Math.min(avatarBox[3], avatarBox[5]);
        if (bottom <= top) {
            return;
        }
        class_8685 skin = field_22787.field_1724.method_52814();
        boolean slim = skin.comp_1629() == class_7920.field_41122;
        int x1 = Math.round(avatarBox[0] * scale);
        int y1 = Math.round(avatarBox[1] * scale);
        int x2 = Math.round(avatarBox[2] * scale);
        int y2 = Math.round(avatarBox[3] * scale);
        // Ties model size to box height: an 85-pixel-tall box gives 0.97 * 85 / 2.125 = 38.8.
        float modelScale = 0.97F * (y2 - y1) / 2.125F;

        context.method_44379(x1, Math.round(top * scale), x2, Math.round(bottom * scale));
        // Both models are built together on first use and reused afterwards; slimModel is picked
        // when the skin's comp_1629 equals field_41122.
        if (wideModel == null) {
            wideModel = new class_591(field_22787.method_31974().method_32072(class_5602.field_27577), false);
            slimModel = new class_591(field_22787.method_31974().method_32072(class_5602.field_27581), true);
        }
        context.method_70854((class_591) (slim ? slimModel : wideModel), skin.comp_1626().comp_3627(), modelScale, -5.0F, AVATAR_YAW, -1.0625F, x1, y1, x2, y2);
        context.method_44380();
    }

    private void face(class_332 context, int x, int y, int size) {
        if (field_22787.field_1724 == null) {
            return;
        }
        class_2960 tex = field_22787.field_1724.method_52814().comp_1626().comp_3627();
        // Copies two 8 by 8 regions of the 64 by 64 skin texture, at u 8 and u 40, into the same
        // square, the second drawn over the first.
        context.method_25302(class_10799.field_56883, tex, x, y, 8, 8, size, size, 8, 8, 64, 64);
        context.method_25302(class_10799.field_56883, tex, x, y, 40, 8, size, size, 8, 8, 64, 64);
    }

    private void renderScaled(class_332 context, int canvasW, int canvasH, float canvasMx, float canvasMy) {
        hits.clear();
        avatarBox = null;
        // Eases 300 ms of elapsed time clamped to 0..1. With appear at 0 the phone sits 40 units
        // below centre, and with appear at 1 it is centred.
        float appear = ease(class_3532.method_15363((System.currentTimeMillis() - opened) / 300.0F, 0F, 1F));
        phoneX = (canvasW - PHONE_W) / 2;
        phoneY = (canvasH - PHONE_H) / 2 + Math.round((1F - appear) * 40);
        // Added first and sized to the whole canvas, so this hit runs method_25419 for clicks
        // outside every later region; the empty-action hit after it covers the phone body.
        hits.add(new Hit(-phoneX, -phoneY, canvasW, canvasH, this::method_25419));
        hits.add(new Hit(0, 0, PHONE_W, PHONE_H, () -> {
        }));

        float mx = canvasMx - phoneX - BEZEL;
        float my = canvasMy - phoneY - BEZEL;
        context.method_51448().pushMatrix();
        context.method_51448().translate(phoneX, phoneY);
        Glass.draw(context, -2, -2, PHONE_W + 2, PHONE_H + 2, RADIUS + 2, 0x30000000, true);
        Glass.rounded(context, -2, -2, PHONE_W + 2, PHONE_H + 2, RADIUS + 2, 0xFF8E8C93);
        Glass.rounded(context, 0, 0, PHONE_W, PHONE_H, RADIUS, 0xFF050506);
        context.method_25294(-3, 92, -1, 112, 0xFF7A877F);
        context.method_25294(-3, 120, -1, 150, 0xFF7A877F);
        context.method_25294(PHONE_W + 1, 110, PHONE_W + 3, 160, 0xFF7A877F);

        context.method_51448().translate(BEZEL, BEZEL);
        hits.add(new Hit(-phoneX - BEZEL, -phoneY - BEZEL, 0, 0, () -> {
        }));
        // Called every frame, so Spotify is held exactly while the Spotify page is open and
        // released on the first frame after leaving it.
        if (app == App.SPOTIFY) {
            Spotify.acquire(this);
        } else {
            Spotify.release(this);
        }
        tickDownloads();
        boolean dark = app != null;
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, RADIUS - BEZEL, dark ? appBackground() : 0xFF000000);
        if (app == null) {
            drawHome(context, mx, my);
        } else {
            switch (app) {
                case MESSAGES -> {
                    // Messages and Telegram share drawThread once a thread is chosen, so the
                    // thread field decides between list and conversation.
                    if (thread == null) {
                        drawMessages(context, mx, my);
                    } else {
                        drawThread(context, mx, my);
                    }
                }
                case TELEGRAM -> {
                    if (thread == null) {
                        drawTelegram(context, mx, my);
                    } else {
                        drawThread(context, mx, my);
                    }
                }
                case DISCORD -> drawDiscord(context, mx, my);
                case X -> drawX(context, mx, my);
                case BANK -> drawBank(context, mx, my);
                case COINBASE -> drawCoinbase(context, mx, my);
                case VOICE -> drawVoice(context, mx, my);
                case PUMP -> drawPump(context, mx, my);
                case ROBLOX -> drawRoblox(context, mx, my);
                case SPOTIFY -> drawSpotify(context, mx, my);
                case CAMERA -> drawCamera(context, mx, my);
                case SHOPIFY -> drawShopify(context, mx, my);
                case VALET -> drawValet(context, mx, my);
                case TV -> drawTv(context, mx, my);
                case STORE -> drawStore(context, mx, my);
                default -> {
                }
            }
        }

        // Of the App values, only LEDGER is missing here, and openApp never stores LEDGER in app.
        boolean statusLight = app == null || app == App.ROBLOX || app == App.PUMP || app == App.BANK || app == App.MESSAGES || app == App.TELEGRAM || app == App.X || app == App.DISCORD || app == App.SHOPIFY || app == App.VALET || app == App.TV || app == App.COINBASE || app == App.VOICE || app == App.CAMERA || app == App.SPOTIFY || app == App.STORE;

        drawStatusBar(context, statusLight);
        int bw = 90;
        int bx = (SCREEN_W - bw) / 2;
        int by = SCREEN_H - 9;
        Glass.rounded(context, bx, by, bx + bw, by + 4, 2, 0xE0FFFFFF);
        // The hit extends 10 units past each side and 8 above and below the thin bar so it is
        // easier to click.
        hits.add(new Hit(bx - 10, by - 8, bw + 20, 16, this::home));
        if (status != null && System.currentTimeMillis() - statusAt < 2200L) {
            int sw = field_22793.method_1727(status) + 20;
            Glass.rounded(context, (SCREEN_W - sw) / 2, SCREEN_H - 46, (SCREEN_W + sw) / 2, SCREEN_H - 28, 9, 0xF0303034);
            context.method_51433(field_22793, status, (SCREEN_W - field_22793.method_1727(status)) / 2, SCREEN_H - 41, 0xFFFFFFFF, false);
        }
        context.method_51448().popMatrix();
    }

    /**
     * Apps without a case, including Messages, X and the Store, fall back to plain black.
     */
    private int appBackground() {
        return switch (app) {
            case TELEGRAM -> 0xFF0E1621;
            case DISCORD -> DC_BG;
            case BANK -> 0xFF0B0B10;
            case COINBASE -> 0xFF0A0B0D;
            case VOICE -> 0xFF1F1F1F;
            case PUMP -> 0xFF15161B;
            case ROBLOX -> 0xFF111216;
            case SPOTIFY -> 0xFF121212;
            default -> 0xFF000000;
        };
    }

    private void drawStatusBar(class_332 context, boolean light) {
        int color = light ? 0xFFFFFFFF : 0xFF000000;
        String time = new SimpleDateFormat("H:mm", Locale.US).format(new Date());
        context.method_51433(field_22793, time, 26, 12, color, false);
        Glass.rounded(context, SCREEN_W / 2 - 34, 7, SCREEN_W / 2 + 34, 25, 9, 0xFF000000);
        int x = SCREEN_W - 50;
        for (int i = 0; i < 4; i++) {
            // Bar i is 3 units wide at x + 4i and rises from y 18, so the heights are 2, 4, 6 and
            // 8.
            context.method_25294(x + i * 4, 18 - i * 2 - 2, x + i * 4 + 3, 18, color);
        }
        int bx = SCREEN_W - 30;
        // & binds tighter than |, so this keeps the RGB of color and forces alpha to 0x80 for the
        // half-transparent battery outline and tip.
        Glass.rounded(context, bx, 11, bx + 19, 19, 2, 0x80000000 | color & 0xFFFFFF);
        Glass.rounded(context, bx + 1, 12, bx + 16, 18, 2, color);
        context.method_25294(bx + 19, 13, bx + 21, 17, 0x80000000 | color & 0xFFFFFF);
    }

    private void drawHome(class_332 context, float mx, float my) {
        roundedGradient(context, 0, 0, SCREEN_W, SCREEN_H, RADIUS - BEZEL, 0xFF2A0F3C, 0xFF0A0614);
        context.method_44379(0, 0, SCREEN_W, SCREEN_H);
        Glass.ellipse(context, -40, 80, 190, 320, 0x70FF5FB8);
        Glass.ellipse(context, 50, 190, 260, 420, 0x605A6CFF);
        context.method_44380();
        Date now = new Date();
        String date = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(now);
        context.method_51433(field_22793, date, (SCREEN_W - field_22793.method_1727(date)) / 2, 42, 0xE0FFFFFF, false);
        String clock = new SimpleDateFormat("H:mm", Locale.US).format(now);
        scaled(context, clock, (SCREEN_W - (int) (field_22793.method_1727(clock) * 3.2F)) / 2, 54, 3.2F, 0xFFFFFFFF);

        List<App> apps = new ArrayList<>();
        for (App a : App.values()) {
            // Keeps enum order, so icon positions shift when an app earlier in App is added or
            // removed.
            if (phone.installed(a) || DOWNLOADS.containsKey(a)) {
                apps.add(a);
            }
        }
        int size = 40;
        // With 220 units and four 40-unit icons, gapX is (220 - 160) / 5 = 12, giving columns at x
        // 12, 64, 116 and 168.
        int gapX = (SCREEN_W - 4 * size) / 5;
        int top = 128;
        for (int i = 0; i < apps.size(); i++) {
            App a = apps.get(i);
            int x = gapX + (i % 4) * (size + gapX);
            int y = top + (i / 4) * (size + 22);
            float progress = downloadProgress(a);
            // A non-negative downloadProgress draws a dimmed icon with a ring and adds no Hit, so
            // the icon cannot be opened until that value turns negative.
            if (progress >= 0F) {
                appIcon(context, a, x, y, size);
                Glass.rounded(context, x, y, x + size, y + size, Math.max(3, size * 22 / 100), 0xA0000000);
                progressRing(context, x + size / 2F, y + size / 2F, 10F, progress, 0x60FFFFFF, 0xFFFFFFFF);
                String loading = progress < 0.15f ? "Waiting..." : "Loading...";
                context.method_51433(field_22793, loading, x + (size - field_22793.method_1727(loading)) / 2, y + size + 4, 0xB0FFFFFF, false);
                continue;
            }
            boolean hot = mx >= x && mx < x + size && my >= y && my < y + size;
            if (hot) {
                Glass.rounded(context, x - 2, y - 2, x + size + 2, y + size + 2, 12, 0x30FFFFFF);
            }
            appIcon(context, a, x, y, size);
            // Labels are trimmed to size + gapX - 2 = 50 units so they do not run into the next
            // column.
            String label = field_22793.method_27523(a.label, size + gapX - 2);
            context.method_51433(field_22793, label, x + (size - field_22793.method_1727(label)) / 2, y + size + 4, 0xFFFFFFFF, false);
            // The hit is 14 units taller than the icon so clicks on the label also open the app.
            hits.add(new Hit(x, y, size, size + 14, () -> openApp(a)));
        }

        double worth = phone.bankBalance() + phone.portfolio() + DradaNor.getModules().get(LedgerModule.class).total();
        // Rows are rounded up: 6 apps give (6 + 3) / 4 = 2 rows, so the card starts at 128 + 2 *
        // 62 + 4 = 256.
        int wy = top + ((apps.size() + 3) / 4) * (size + 22) + 4;
        Glass.rounded(context, 12, wy, 220 - 12, wy + 58, 16, 0x50FFFFFF);
        context.method_51433(field_22793, "Net worth", 24, wy + 10, 0xE0FFFFFF, false);
        scaled(context, FbiRaidModule.assetsFrozen() ? "Frozen" : LedgerModule.usd(worth), 24, wy + 24, 1.6F, FbiRaidModule.assetsFrozen() ? 0xFFFF8A80 : 0xFFFFFFFF);
        // The daily line always carries a plus sign and adds a fixed 41000.0 to portfolioChange
        // before formatting.
        context.method_51433(field_22793, "+" + LedgerModule.usd(phone.portfolioChange() + 41000.0) + " today", 24, wy + 44, 0xFF7CF2A0, false);
    }

    private static void roundedGradient(class_332 context, int x1, int y1, int x2, int y2, int radius, int top, int bottom) {
        int d = UiScale.density();
        context.method_51448().pushMatrix();
        // Scaling by 1/d lets each loop step fill exactly one device-pixel row, giving a smoother
        // gradient and corner than whole canvas units.
        context.method_51448().scale(1F / d, 1F / d);
        int px1 = x1 * d;
        int px2 = x2 * d;
        int py1 = y1 * d;
        int py2 = y2 * d;
        int r = radius * d;
        for (int py = py1; py < py2; py++) {
            int fromTop = py - py1;
            int fromBottom = py2 - 1 - py;
            int edge = Math.min(fromTop, fromBottom);
            int inset = 0;
            if (edge < r) {
                // Measures from the row centre (the 0.5) to the corner circle. At density 2 with
                // radius 26, r is 52; the top row gets dy 51.5 and inset 45, and row 51 gets inset
                // 0.
                double dy = r - edge - 0.5;
                inset = (int) Math.round(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            }
            // Math.max(1, ...) avoids dividing by zero for a one-row shape; t runs from 0 on the
            // first row to 1 on the last.
            float t = (float) (py - py1) / Math.max(1, py2 - py1 - 1);
            context.method_25294(px1 + inset, py, px2 - inset, py + 1, mix(top, bottom, t));
        }
        context.method_51448().popMatrix();
    }

    /**
     * Interpolates only the RGB channels and forces full alpha. mix(0xFF2A0F3C, 0xFF0A0614, 0.5)
     * gives red 26, green 11 and blue 40, which is 0xFF1A0B28.
     */
    private static int mix(int a, int b, float t) {
        int ar = a >> 16 & 0xFF;
        int ag = a >> 8 & 0xFF;
        int ab = a & 0xFF;
        int br = b >> 16 & 0xFF;
        int bg = b >> 8 & 0xFF;
        int bb = b & 0xFF;
        return 0xFF000000 | Math.round(ar + (br - ar) * t) << 16 | Math.round(ag + (bg - ag) * t) << 8 | Math.round(ab + (bb - ab) * t);
    }

    private void openApp(App a) {
        // Ledger does not become the current app; it hands off to LedgerModule and leaves the
        // phone on its current page.
        if (a == App.LEDGER) {
            DradaNor.getModules().get(LedgerModule.class).open();
            return;
        }
        app = a;
        gvDialing = false;
        gvCalling = null;
        cbSheet = -1;
        cbDetail = -1;
        xFocused = false;
        tvUrlFocused = false;
        searchFocused = false;
        search = "";
        thread = null;
        discordChannel = null;
        scroll = 0;
        wiring = false;
        // Spotify and Store get extra resets only when entered, so other apps never touch asDetail
        // or asScroll.
        if (a == App.SPOTIFY) {
            spotifyReset();
        }
        if (a == App.STORE) {
            asDetail = null;
            asScroll = 0;
        }
    }

    public void showCall() {
        // Sets the Voice page directly without openApp's resets, so thread, scroll, search and the
        // Voice dialing fields keep their values.
        app = App.VOICE;
    }

    /**
     * Clears less than openApp: search, discordChannel, gvDialing, gvCalling and asDetail survive
     * a return to the home grid, and the next openApp resets all of them except asDetail, which
     * only reopening the Store resets.
     */
    private void home() {
        app = null;
        cbSheet = -1;
        cbDetail = -1;
        xFocused = false;
        tvUrlFocused = false;
        searchFocused = false;
        wiring = false;
        thread = null;
        scroll = 0;
    }
}
