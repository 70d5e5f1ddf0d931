package dev.dradanor.module.larp;
import com.mojang.blaze3d.platform.Window;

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
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The whole phone UI: an iPhone home grid plus the apps installed on it.
 */
public class PhoneScreen extends Screen {
    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"),
        BANK("Bank"), COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"),
        ROBLOX("Roblox"), LEDGER("Ledger"), SPOTIFY("Spotify"), CAMERA("Camera"),
        SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), BRAVE("Brave"), STORE("App Store");

        final String label;

        App(String label) { this.label = label; }
    }

    // Per-app UI state, reset when an app is opened or the phone goes home.
    boolean xFocused;
    String search = "";
    boolean searchFocused;
    boolean tvUrlFocused;
    boolean wiring;
    int cbSheet = -1;
    int cbDetail = -1;

    // Apps currently downloading, keyed to their start time.
    static final Map<App, Long> DOWNLOADS = new EnumMap<>(App.class);
    App asDetail;
    int asScroll;
    boolean gvDialing;
    String gvCalling;

    int SCREEN_W = 220;
    int SCREEN_H = 464;
    int corner = 26;
    boolean desktop;

    // HUD palette
    static final int TEXT = 0xFFFFFFFF;
    static final int MUTED = 0xFF98989F;
    static final int FAINT = 0xFF636369;
    static final int GREEN = 0xFF30D158;
    static final int RED = 0xFFFF453A;
    static final int BLUE = 0xFF0A84FF;

    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            // The range is half-open, so a hit with zero width or height never matches.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    interface SpLayer {
        void draw(float x, float y);
    }

    final PhoneModule phone;
    final List<Hit> hits = new ArrayList<>();

    App app;
    String thread;
    int scroll;

    /** Top-left of the phone on the scaled canvas. */
    int phoneX, phoneY;
    long opened;

    // Toast shown above the home bar.
    String status;
    long statusAt;

    // Discord palette
    static final int DC_BG = 0xFF313338;
    static final int DC_SIDE = 0xFF2B2D31;
    static final int DC_RAIL = 0xFF1E1F22;
    static final int DC_TEXT = 0xFFDBDEE1;
    static final int DC_MUTED = 0xFF949BA4;
    static final int DC_BLURPLE = 0xFF5865F2;
    int discordServer;
    String discordChannel;

    public PhoneScreen(PhoneModule phone) {
        super(Component.literal("Phone"));
        this.phone = phone;
    }

    static Identifier roblox(String name) {
        return Identifier.fromNamespaceAndPath("dradanor", "textures/larp/roblox/" + name + ".png");
    }

    /**
     * Minecraft calls init again on every resize, so the opened guard keeps the unlock sound to
     * the first open.
     */
    protected void init() {
        if (opened == 0) {
            opened = System.currentTimeMillis();
            LarpSounds.play(LarpSounds.PHONE_UNLOCK, 0.7f);
        }
    }

    /**
     * Returning false keeps the game running behind the phone.
     */
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        // the world stays visible around the phone
        context.fill(0, 0, width, height, 0x40000000);
    }

    // One fixed point size for the whole phone stack, derived from the window.
    int density() {
        Window window = minecraft.getWindow();
        // Integer division, so this steps in whole pixels: a 1920x1080 window gives min(6, 2) = 2.
        // Small windows still get 2 and rely on scale() shrinking the phone.
        int side = Math.min(window.getWidth() / 316, window.getHeight() / 520);
        return Math.max(2, side);
    }

    // Shrinks the phone to fit a small window, but never grows it past its density size.
    float scale() {
        Window window = minecraft.getWindow();
        int density = density();
        // fit only ever shrinks. At 1920x1080 and density 2, 960/316 and 540/520 both exceed 1, so
        // fit stays 1. At 600x400, 200/520 gives fit of about 0.385.
        float fit = Math.min(1f,
                Math.min(window.getWidth() / (float) density / 316f, window.getHeight() / (float) density / 520f));
        // Dividing by the gui scale turns density pixels into gui units, so the phone keeps the
        // same pixel size whatever gui scale is chosen.
        return density * fit / window.getGuiScale();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        float scale = scale();
        context.pose().pushMatrix();
        context.pose().scale(scale, scale);
        // UiScale.begin and end must stay paired around renderScaled, since roundedGradient reads
        // UiScale.density() while drawing.
        UiScale.begin(density());
        // The mouse is divided by the same scale so hover and hit tests line up with the scaled
        // canvas.
        renderScaled(context, (int) (width / scale), (int) (height / scale),
                mouseX / scale, mouseY / scale);

        UiScale.end();
        context.pose().popMatrix();
        // The skin is drawn in gui space, outside the scaled pose.
        drawSkin(context, scale);
    }

    int[] avatarBox;

    static final float AVATAR_YAW = 25f;

    Object wideModel;
    Object slimModel;

    void drawSkin(GuiGraphicsExtractor context, float scale) {
        // avatarBox is cleared at the start of every renderScaled, so the body is only drawn on
        // frames where a page set it.
        if (avatarBox == null || minecraft.player == null)
            return;
        // Indices 0..3 are the box corners, and 4 and 5 are extra top and bottom clip limits. When
        // they leave no overlap, nothing is drawn.
        int top = Math.max(avatarBox[1], avatarBox[4]);
        int bottom = Math.min(avatarBox[3], avatarBox[5]);
        if (bottom <= top)
            return;
        PlayerSkin skin = minecraft.player.getSkin();
        boolean slim = skin.model() == PlayerModelType.SLIM;
        int x1 = Math.round(avatarBox[0] * scale), y1 = Math.round(avatarBox[1] * scale);
        int x2 = Math.round(avatarBox[2] * scale), y2 = Math.round(avatarBox[3] * scale);
        float modelScale = 0.97f * (y2 - y1) / 2.125f;
        // Clip the body to the visible part of its box so it can scroll under the header.
        context.enableScissor(x1, Math.round(top * scale), x2, Math.round(bottom * scale));
        // Both models are baked together on first use and reused on later frames.
        if (wideModel == null) {
            wideModel = new Model.Simple(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER),
                    RenderTypes::entityTranslucent);
            slimModel = new Model.Simple(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM),
                    RenderTypes::entityTranslucent);
        }
        float anchor = -1.0625f;
        context.skin((Model.Simple) (slim ? slimModel : wideModel), skin.body().texturePath(),
                modelScale, -5f, AVATAR_YAW, anchor, x1, y1, x2, y2);
        context.disableScissor();
    }

    /** No model to spin: the flat player portrait. */
    void face(GuiGraphicsExtractor context, int x, int y, int size) {
        if (minecraft.player == null)
            return;
        Identifier tex = minecraft.player.getSkin().body().texturePath();
        // These are the standard 64x64 skin regions: the 8x8 face at (8, 8), then the hat layer at
        // (40, 8) drawn over it.
        context.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 8f, 8f, size, size, 8, 8, 64, 64); // head
        context.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 40f, 8f, size, size, 8, 8, 64, 64); // hat
    }

    static final int PHONE_W = 236, PHONE_H = 480;
    static final int BEZEL = 8;
    static final int RADIUS = 34;
    static final int PHONE_SW = PHONE_W - 2 * BEZEL, PHONE_SH = PHONE_H - 2 * BEZEL;

    void renderScaled(GuiGraphicsExtractor context, int canvasW, int canvasH, float canvasMx, float canvasMy) {
        // Hits are rebuilt every frame, so a click only reaches what the last frame drew.
        hits.clear();
        avatarBox = null;
        // Fade + rise on open.
        float appear = ease(Mth.clamp((System.currentTimeMillis() - opened) / 300f, 0f, 1f));
        phoneX = (canvasW - PHONE_W) / 2;
        phoneY = (canvasH - PHONE_H) / 2 + Math.round((1f - appear) * 40f);

        // This hit is drawn from -phoneX, -phoneY so that it spans the whole canvas.
        hits.add(new Hit(-phoneX, -phoneY, canvasW, canvasH, this::onClose)); // backdrop closes
        hits.add(new Hit(0, 0, PHONE_W, PHONE_H, () -> {
        })); // swallow clicks on the body

        // All phone-local from here.
        context.pose().pushMatrix();
        context.pose().translate(phoneX, phoneY);
        Glass.draw(context, -2, -2, PHONE_W + 2, PHONE_H + 2, RADIUS + 2, 0x30000000, true);
        Glass.rounded(context, -2, -2, PHONE_W + 2, PHONE_H + 2, RADIUS + 2, 0xFF8E8C93);
        Glass.rounded(context, 0, 0, PHONE_W, PHONE_H, RADIUS, 0xFF050506);
        // power + volume buttons
        context.fill(-3, 92, -1, 112, 0xFF7A787F);
        context.fill(-3, 120, -1, 150, 0xFF7A787F);
        context.fill(237, 110, 239, 160, 0xFF7A787F);

        // Screen coords from here.
        context.pose().translate(BEZEL, BEZEL);
        hits.add(new Hit(-phoneX - BEZEL, -phoneY - BEZEL, 0, 0, () -> {
        }));
        // Spotify stays acquired only while its app is open.
        if (app == App.SPOTIFY)
            Spotify.acquire(this);
        else
            Spotify.release(this);
        // The screen is 220x464, the same as PHONE_SW x PHONE_SH inside the 8-unit bezel.
        tickDownloads();
        boolean dark = app != null;
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, dark ? appBackground() : 0xFF000000);
        if (app == null) {
            drawHome(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
        } else {
            switch (app) {
                case MESSAGES -> {
                    if (thread == null)
                        drawMessages(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                    else drawThread(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                }
                case TELEGRAM -> {
                    if (thread == null)
                        drawTelegram(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                    else drawThread(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                }
                case DISCORD -> drawDiscord(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case X -> drawX(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case BANK -> drawBank(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case COINBASE -> drawCoinbase(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case VOICE -> drawVoice(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case PUMP -> drawPump(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case ROBLOX -> drawRoblox(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case SPOTIFY -> drawSpotify(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case CAMERA -> drawCamera(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case SHOPIFY -> drawShopify(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case VALET -> drawValet(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case TV -> drawTv(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
                case STORE -> drawStore(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
            }
        }
        // Only apps outside this list get black status bar text.
        drawStatusBar(context, app == null || app == App.ROBLOX || app == App.PUMP
                || app == App.BANK || app == App.MESSAGES || app == App.TELEGRAM
                || app == App.X || app == App.DISCORD
                || app == App.SHOPIFY
                || app == App.VALET || app == App.TV
                || app == App.COINBASE || app == App.VOICE || app == App.CAMERA || app == App.SPOTIFY
                || app == App.STORE);

        // home bar, tap it to leave apps
        int bw = 90, bx = (SCREEN_W - bw) / 2, by = SCREEN_H - 9;
        Glass.rounded(context, bx, by, bx + bw, by + 4, 2, 0xE0FFFFFF);
        hits.add(new Hit(bx - 10, by - 8, bw + 20, 16, this::home));

        // The toast stays up for 2.2 s after statusAt is set.
        if (status != null && System.currentTimeMillis() - statusAt < 2200) {
            int sw = font.width(status) + 20;
            Glass.rounded(context, (SCREEN_W - sw) / 2, SCREEN_H - 46,
                    (SCREEN_W + sw) / 2, SCREEN_H - 28, 9, 0xF0303034);
            context.text(font, status, (SCREEN_W - font.width(status)) / 2, SCREEN_H - 41, 0xFFFFFFFF, false);
        }
        context.pose().popMatrix();
    }

    int appBackground() {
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

    void drawStatusBar(GuiGraphicsExtractor context, boolean light) {
        int color = light ? 0xFFFFFFFF : 0xFF000000;
        String time = new SimpleDateFormat("H:mm", Locale.US).format(new Date());
        context.text(font, time, 26, 12, color, false);
        // dynamic island + signal / battery
        Glass.rounded(context, SCREEN_W / 2 - 34, 7, SCREEN_W / 2 + 34, 25, 9, 0xFF000000);
        int x = SCREEN_W - 50;
        // Bar i spans 2 + 2i units up to y = 18, so the bars grow from 2 to 8.
        for (int i = 0; i < 4; i++)
            context.fill(x + i * 4, 18 - i * 2 - 2, x + i * 4 + 3, 18, color);
        int bx = SCREEN_W - 30;
        Glass.rounded(context, bx, 11, bx + 19, 19, 2, (color & 0xFFFFFF) | 0x80000000);
        Glass.rounded(context, bx + 1, 12, bx + 16, 18, 2, color);
        context.fill(bx + 19, 13, bx + 21, 17, (color & 0xFFFFFF) | 0x80000000);
    }

    // Home grid

    void drawHome(GuiGraphicsExtractor context, float mx, float my) {
        // Wallpaper gradient with two soft color washes.
        roundedGradient(context, 0, 0, SCREEN_W, SCREEN_H, corner, 0xFF2A0F3C, 0xFF0A0614);
        context.enableScissor(0, 0, SCREEN_W, SCREEN_H);
        Glass.ellipse(context, -40, 80, 190, 320, 0x70FF5FB8);
        Glass.ellipse(context, 50, 190, 260, 420, 0x605A6CFF);
        context.disableScissor();
        Date now = new Date();
        String date = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(now);
        context.text(font, date, (SCREEN_W - font.width(date)) / 2, 42, 0xE0FFFFFF, false);
        String clock = new SimpleDateFormat("H:mm", Locale.US).format(now);
        scaled(context, clock, (SCREEN_W - (int)(font.width(clock) * 3.2f)) / 2, 54, 3.2f, 0xFFFFFFFF);

        List<App> apps = new ArrayList<>();
        // Brave never gets an icon. Any other app shows while it is installed or still
        // downloading.
        for (App a : App.values())
            if (a != App.BRAVE && (phone.installed(a) || DOWNLOADS.containsKey(a)))
                apps.add(a);
        // Four columns: gapX = (220 - 160) / 5 = 12, so the columns sit at x = 12, 64, 116 and
        // 168, and rows are 62 apart.
        int size = 40, gapX = (SCREEN_W - 4 * size) / 5, top = 128;
        for (int i = 0; i < apps.size(); i++) {
            App a = apps.get(i);
            int x = gapX + (i % 4) * (size + gapX), y = top + (i / 4) * (size + 22);
            // Still downloading: dimmed icon with a progress ring.
            float progress = downloadProgress(a);
            // A negative progress means the app is not downloading. Downloading icons get no hit,
            // so they cannot be opened yet.
            if (progress >= 0) {
                appIcon(context, a, x, y, size);
                Glass.rounded(context, x, y, x + size, y + size, Math.max(3, size * 22 / 100), 0xA0000000);
                progressRing(context, x + size / 2f, y + size / 2f, 10f, progress, 0x60FFFFFF, 0xFFFFFFFF);
                String loading = progress < 0.15f ? "Waiting..." : "Loading...";
                context.text(font, loading, x + (size - font.width(loading)) / 2, y + size + 4, 0xB0FFFFFF, false);
                continue;
            }
            boolean hot = mx >= x && mx < x + size && my >= y && my < y + size;
            if (hot)
                Glass.rounded(context, x - 2, y - 2, x + size + 2, y + size + 2, 12, 0x30FFFFFF);
            appIcon(context, a, x, y, size);
            String label = font.plainSubstrByWidth(a.label, size + gapX - 2);
            context.text(font, label, x + (size - font.width(label)) / 2, y + size + 4, TEXT, false);
            hits.add(new Hit(x, y, size, size + 14, () -> openApp(a)));
        }

        // Net worth card.
        double worth = phone.bankBalance() + phone.portfolio()
                + DradaNor.getModules().get(LedgerModule.class).total();
        // (n + 3) / 4 rounds the row count up. Six apps give 2 rows, so wy = 128 + 124 + 4 = 256.
        // With no apps, wy = 132.
        int wy = top + ((apps.size() + 3) / 4) * (size + 22) + 4;
        Glass.rounded(context, 12, wy, SCREEN_W - 12, wy + 58, 16, 0x50FFFFFF);
        context.text(font, "Net worth", 24, wy + 10, 0xE0FFFFFF, false);
        scaled(context, FbiRaidModule.assetsFrozen() ? "Frozen" : LedgerModule.usd(worth), 24, wy + 24,
                1.6f, FbiRaidModule.assetsFrozen() ? 0xFFFF8A80 : 0xFFFFFFFF);
        context.text(font, "+" + LedgerModule.usd(phone.portfolioChange() + 41_000.0) + " today",
                24, wy + 44, 0xFF7CF2A0, false);
    }

    /** Fills a rounded rect with a vertical gradient, row by row at native resolution. */
    static void roundedGradient(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2,
                                int radius, int top, int bottom) {
        int d = UiScale.density();
        context.pose().pushMatrix();
        // Draw in native pixels.
        context.pose().scale(1f / d, 1f / d);
        int px1 = x1 * d, px2 = x2 * d, py1 = y1 * d, py2 = y2 * d, r = radius * d;
        // Each row is one native pixel tall. Rows within r of the top or bottom are inset to
        // follow a circle measured at the row's center.
        for (int py = py1; py < py2; py++) {
            int fromTop = py - py1, fromBottom = py2 - 1 - py;
            int edge = Math.min(fromTop, fromBottom);
            int inset = 0;
            if (edge < r) {
                double dy = r - edge - 0.5;
                // Example with r = 4 on the edge row: dy = 3.5, sqrt(16 - 12.25) is about 1.94, so
                // the inset is 2.
                inset = (int) Math.round(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            }
            // Dividing by rows - 1 makes the last row exactly the bottom color. The max(1, ...)
            // guards a one-row rect.
            float t = (float) (py - py1) / Math.max(1, py2 - py1 - 1);
            context.fill(px1 + inset, py, px2 - inset, py + 1, mix(top, bottom, t));
        }
        context.pose().popMatrix();
    }

    /**
     * Alpha from both inputs is dropped and the result is always opaque. t = 0 gives a, and t = 1
     * gives b.
     */
    static int mix(int a, int b, float t) {
        int ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        return 0xFF000000
                | Math.round(ar + (br - ar) * t) << 16
                | Math.round(ag + (bg - ag) * t) << 8
                | Math.round(ab + (bb - ab) * t);
    }

    void openApp(App a) {
        // The current page is left untouched, because app is never set for the Ledger.
        if (a == App.LEDGER) { // the Ledger opens its own screen
            DradaNor.getModules().get(LedgerModule.class).open();
            return;
        }
        app = a;
        gvDialing = false;
        gvCalling = null;
        // Leaving a page drops its UI state.
        cbSheet = -1;
        cbDetail = -1;
        xFocused = false;
        tvUrlFocused = false;
        searchFocused = false;
        // Unlike home(), this also clears search, discordChannel and the gv fields.
        search = "";
        thread = null;
        discordChannel = null;
        scroll = 0;
        wiring = false;
        if (a == App.SPOTIFY) spotifyReset();
        if (a == App.STORE) {
            // Store detail and scroll reset only when the store itself is opened. Other apps leave
            // them as they were.
            asDetail = null;
            asScroll = 0;
        }
    }

    /** Jumps the phone straight to the Voice app. */
    public void showCall() {
        // Unlike openApp, this resets no page state, so thread and scroll carry over.
        app = App.VOICE;
    }

    void home() {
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
