/*
 * Draws a phone-style overlay on top of the running game and turns clicks and keys into actions on
 * PhoneModule and other modules. Each frame, extractRenderState scales a canvas to fit the window.
 * renderScaled then draws the frame, status bar and home bar, and hands off to one draw method per
 * App. Every draw method both paints its page and appends Hit rectangles to the shared hits list.
 * mouseClicked scans that list from the end, so whatever was registered last wins a click. Per-app
 * state lives in plain fields that openApp and home reset, and charTyped and keyPressed send
 * typing to whichever field has focus.
 */
package dev.dradanor.module.larp;
import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.Window;
import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.manager.PhoneLink;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.VoiceChat;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.joml.Vector2f;

/**
 * The whole phone UI: an iPhone home grid plus the apps installed on it.
 */
public class PhoneScreen extends Screen {
    /**
     * Declaration order sets the order of the Apps list and breaks ties in Top Charts.
     * The label is both the shown name and the seed for the store page's made-up size, so renaming
     * a label changes that size.
     */
    public enum App {
        /**
         * Several methods walk the values in this order: drawHome, storeApps and the Top Charts
         * sort. Two constants are special-cased. drawHome never places BRAVE on the grid, and
         * storeApps drops it too. openApp hands LEDGER to its own module instead of showing it
         * inside the phone.
         */
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"),
        BANK("Bank"), COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"),
        ROBLOX("Roblox"), LEDGER("Ledger"), SPOTIFY("Spotify"), CAMERA("Camera"),
        SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), BRAVE("Brave"), STORE("App Store");

        /**
         * Shown in several places: under home icons, clipped to the icon size plus its gap minus 2
         * (50 units at the default size); in store rows and detail pages; and in the install and
         * delete toasts.
         */
        final String label;

        App(String label) { this.label = label; }
    }

    // Per-app UI state, reset when an app is opened or the phone goes home.
    boolean xFocused;
    /**
     * Messages search text, up to 30 characters. drawMessages matches it case-insensitively
     * against contact names and message text. openApp wipes it, and so does key 41 in keyPressed.
     */
    String search = "";
    /**
     * While true, charTyped and keyPressed feed the search box instead of the message draft.
     * openThread and home clear it.
     */
    boolean searchFocused;
    /**
     * While the TV address bar has focus, charTyped appends to tvUrl (up to 300 characters) and
     * keyPressed handles submit, erase, clear and paste.
     */
    boolean tvUrlFocused;
    /**
     * True while the wire-transfer sheet covers the bank page. drawBank then calls drawWire last,
     * and typed amount characters go to wireAmount.
     */
    boolean wiring;
    /**
     * Which trade sheet is open: 0 buy, 1 sell, 2 send, 3 receive, -1 none. charTyped accepts
     * amount characters only for 0 to 2, because receive has no amount field.
     */
    int cbSheet = -1;
    /**
     * Index into COINS of the coin page open on the phone layout, or -1 for the market list.
     */
    int cbDetail = -1;

    // Apps currently downloading, keyed to their start time.
    static final Map<App, Long> DOWNLOADS = new EnumMap<>(App.class);
    /**
     * App whose store page is open. While it is non-null, drawStore shows drawStoreDetail instead
     * of the tabs.
     */
    App asDetail;
    /**
     * Scroll of the store's Apps tab. drawStoreApps clamps it to asMaxScroll every time it runs,
     * and a tab switch resets it.
     */
    int asScroll;
    /**
     * Set by the dial button. drawVoice then shows drawVoiceDialpad on the phone layout until Back
     * or a hang-up clears it.
     */
    boolean gvDialing;
    /**
     * Name on the scripted call screen. While it is non-null, drawVoice shows drawVoiceCall.
     * startCall sets it; the hang-up button and openApp clear it.
     */
    String gvCalling;

    /**
     * Size of the screen inside the bezel, in canvas units. The defaults equal PHONE_SW and
     * PHONE_SH. Every draw method lays out against these fields rather than the constants.
     */
    int SCREEN_W = 220;
    int SCREEN_H = 464;
    /**
     * Corner radius of the screen glass, reused when an app repaints its full-screen background.
     */
    int corner = 26;
    /**
     * Desktop layout flag. When true, back chevrons, bottom tab bars, dimming and some full-page
     * takeovers are skipped. Lists mark the open item instead of being replaced by it.
     */
    boolean desktop;

    // HUD palette
    static final int TEXT = 0xFFFFFFFF;
    static final int MUTED = 0xFF98989F;
    static final int FAINT = 0xFF636369;
    static final int GREEN = 0xFF30D158;
    static final int RED = 0xFFFF453A;
    static final int BLUE = 0xFF0A84FF;

    /**
     * A clickable rectangle and the action it runs. Coordinates are screen-local, except for the
     * first two entries in hits, which mouseClicked reads relative to the phone frame. contains is
     * half-open: Hit(10, 10, 20, 20) accepts x from 10 up to, but not including, 30.
     */
    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * One surface drawn by layer(). It receives the mouse position, or -1000, -1000 when the
     * surface is not currently interactive.
     */
    interface SpLayer {
        void draw(float x, float y);
    }

    /**
     * Source of nearly all data and actions: threads, balances, sales, listings, calls, installs,
     * robux and online users.
     */
    final PhoneModule phone;
    /**
     * The draw methods rebuild this list from scratch every frame. Order matters: mouseClicked
     * scans from the end, so a hit added later (an overlay, or a button inside a row) beats an
     * earlier one covering the same point.
     */
    final List<Hit> hits = new ArrayList<>();

    /**
     * App on screen, or null for the home grid.
     */
    App app;
    /**
     * Key of the open conversation in MESSAGES or TELEGRAM, or null for the list. The key is
     * passed unchanged to phone.thread, phone.send and phone.isReal.
     */
    String thread;
    /**
     * Vertical scroll used by the X feed and the ROBLOX pages. mouseScrolled clamps it to
     * maxScroll. openApp, home and the Roblox tab switches reset it.
     */
    int scroll;

    /** Top-left of the phone on the scaled canvas. */
    int phoneX, phoneY;
    /**
     * Time of the first init call, 0 before it. renderScaled uses it to slide and fade the phone
     * in over 300 ms.
     */
    long opened;

    // Toast shown above the home bar.
    String status;
    /**
     * When status was set. The toast stays on screen for 2200 ms after this time.
     */
    long statusAt;

    // Discord palette
    static final int DC_BG = 0xFF313338;
    static final int DC_SIDE = 0xFF2B2D31;
    static final int DC_RAIL = 0xFF1E1F22;
    static final int DC_TEXT = 0xFFDBDEE1;
    static final int DC_MUTED = 0xFF949BA4;
    static final int DC_BLURPLE = 0xFF5865F2;
    /**
     * Row of PhoneModule.DISCORD_SERVERS being shown. Each row holds the server name at index 0
     * and its channel names after it.
     */
    int discordServer;
    /**
     * Name of the open channel within the selected server, or null. On the phone layout a non-null
     * value makes drawDiscord hand over to drawDiscordChannel.
     */
    String discordChannel;

    public PhoneScreen(PhoneModule phone) {
        super(Component.literal("Phone"));
        // Only the owning module is stored. All per-app state starts at its field defaults.
        this.phone = phone;
    }

    /**
     * Builds a texture id under the mod namespace: roblox("korblox") gives
     * dradanor:textures/larp/roblox/korblox.png. Used for worn items and the pre-rendered avatar
     * images.
     */
    static Identifier roblox(String name) {
        return Identifier.fromNamespaceAndPath("dradanor", "textures/larp/roblox/" + name + ".png");
    }

    /**
     * Screen.init runs again whenever the window is resized. The opened check keeps the timestamp
     * and the unlock sound to the first call, so the slide-in animation does not replay.
     */
    protected void init() {
        if (opened == 0) {
            opened = System.currentTimeMillis();
            LarpSounds.play(LarpSounds.PHONE_UNLOCK, 0.7f);
        }
    }

    /**
     * Returning false keeps the game running underneath while the phone is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Replaces the default screen background with a light dark tint instead of covering the world.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        // the world stays visible around the phone
        context.fill(0, 0, width, height, 0x40000000);
    }

    // One fixed point size for the whole phone stack, derived from the window.
    int density() {
        // How many window pixels one phone unit takes, assuming a 316 by 520 footprint per unit.
        // For a 1920 by 1080 window this gives min(1920 / 316 = 6, 1080 / 520 = 2) = 2. The result
        // never drops below 2.
        Window window = minecraft.getWindow();
        int side = Math.min(window.getWidth() / 316, window.getHeight() / 520);
        return Math.max(2, side);
    }

    // Shrinks the phone to fit a small window, but never grows it past its density size.
    float scale() {
        // The pose scale from gui units to canvas units. With density 2 on 1920 by 1080, fit =
        // min(1, 3.04, 1.04) = 1, so at gui scale 2 the result is 2 * 1 / 2 = 1. A window smaller
        // than the footprint drops fit below 1 and shrinks everything instead of clipping.
        Window window = minecraft.getWindow();
        int density = density();
        float fit = Math.min(1f,
                Math.min(window.getWidth() / (float) density / 316f, window.getHeight() / (float) density / 520f));
        return density * fit / window.getGuiScale();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        // Draws on a canvas measured in phone units. The pose is scaled, and the canvas size and
        // mouse are divided by the same factor. UiScale holds the density for the duration, so
        // helpers that draw in native pixels know the pixel size.
        float scale = scale();
        context.pose().pushMatrix();
        context.pose().scale(scale, scale);
        UiScale.begin(density());
        // Canvas width and height are truncated to whole units, while the mouse stays fractional
        // for the hover tests.
        renderScaled(context, (int) (width / scale), (int) (height / scale),
                mouseX / scale, mouseY / scale);

        // UiScale and the pose are both restored before drawSkin, which must draw in plain gui
        // coordinates.
        UiScale.end();
        context.pose().popMatrix();
        // The skin is drawn in gui space, outside the scaled pose.
        drawSkin(context, scale);
    }

    /**
     * Box for the 3D player model, set by the Roblox avatar and profile pages. It holds left, top,
     * right and bottom, then the clip top and clip bottom of the scroll area, all in canvas units.
     * renderScaled clears it every frame, so the model shows only while one of those pages draws.
     */
    int[] avatarBox;

    /**
     * Fixed turn passed to the skin renderer as its yaw argument, so the figure is not shown
     * square-on.
     */
    static final float AVATAR_YAW = 25f;

    /**
     * Baked player models for the wide and slim arm types. They are held as Object, cast back in
     * drawSkin, and built on first use.
     */
    Object wideModel;
    Object slimModel;

    void drawSkin(GuiGraphicsExtractor context, float scale) {
        // Nothing to draw unless a page set avatarBox this frame and a player exists.
        if (avatarBox == null || minecraft.player == null)
            return;
        // Visible band of the box: the model box intersected with the clip range. With a box top
        // of 100 and a clip top of 66, the band starts at 100; scrolled up to a box top of 40, it
        // starts at 66. An empty band skips drawing entirely.
        int top = Math.max(avatarBox[1], avatarBox[4]);
        int bottom = Math.min(avatarBox[3], avatarBox[5]);
        if (bottom <= top)
            return;
        PlayerSkin skin = minecraft.player.getSkin();
        boolean slim = skin.model() == PlayerModelType.SLIM;
        // Converts canvas units to gui pixels with the same scale renderScaled used.
        int x1 = Math.round(avatarBox[0] * scale), y1 = Math.round(avatarBox[1] * scale);
        int x2 = Math.round(avatarBox[2] * scale), y2 = Math.round(avatarBox[3] * scale);
        // Model scale follows the box height in gui pixels, times 0.97, divided by 2.125, so a
        // taller box gives a larger figure.
        float modelScale = 0.97f * (y2 - y1) / 2.125f;
        // Clip the body to the visible part of its box so it can scroll under the header.
        context.enableScissor(x1, Math.round(top * scale), x2, Math.round(bottom * scale));
        // Both models are baked together the first time, so slimModel is never null once wideModel
        // is set.
        if (wideModel == null) {
            wideModel = new Model.Simple(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER),
                    RenderTypes::entityTranslucent);
            slimModel = new Model.Simple(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM),
                    RenderTypes::entityTranslucent);
        }
        float anchor = -1.0625f;
        // Slim skins get the slim-armed model. The texture is always the player's current skin.
        context.skin((Model.Simple) (slim ? slimModel : wideModel), skin.body().texturePath(),
                modelScale, -5f, AVATAR_YAW, anchor, x1, y1, x2, y2);
        context.disableScissor();
    }

    /** No model to spin: the flat player portrait. */
    void face(GuiGraphicsExtractor context, int x, int y, int size) {
        // Without a player there is no skin to sample, so nothing is drawn.
        if (minecraft.player == null)
            return;
        Identifier tex = minecraft.player.getSkin().body().texturePath();
        // Samples the 8 by 8 face region of a 64 by 64 skin and stretches it to size. The second
        // blit lays the hat layer over it at the same spot.
        context.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 8f, 8f, size, size, 8, 8, 64, 64); // head
        context.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 40f, 8f, size, size, 8, 8, 64, 64); // hat
    }

    /**
     * Outer phone body in canvas units. The screen sits BEZEL units inside it on every side.
     */
    static final int PHONE_W = 236, PHONE_H = 480;
    static final int BEZEL = 8;
    static final int RADIUS = 34;
    /**
     * 236 - 16 = 220 and 480 - 16 = 464, the same as the default SCREEN_W and SCREEN_H.
     */
    static final int PHONE_SW = PHONE_W - 2 * BEZEL, PHONE_SH = PHONE_H - 2 * BEZEL;

    void renderScaled(GuiGraphicsExtractor context, int canvasW, int canvasH, float canvasMx, float canvasMy) {
        // Every frame starts with no hit areas and no 3D box. The draw calls below re-register
        // whatever is visible this frame.
        hits.clear();
        avatarBox = null;
        // Fade + rise on open.
        float appear = ease(Mth.clamp((System.currentTimeMillis() - opened) / 300f, 0f, 1f));
        // Centres the phone horizontally and vertically on the canvas.
        phoneX = (canvasW - PHONE_W) / 2;
        // Open animation: appear goes from 0 to 1 over 300 ms through ease, and the phone starts
        // 40 units lower. At 150 ms, t = 0.5 and appear = 0.875, so it sits 5 units low.
        phoneY = (canvasH - PHONE_H) / 2 + Math.round((1f - appear) * 40f);

        // Hit 0 covers the whole canvas and closes the screen. It is offset by -phoneX, -phoneY
        // because it is read in frame coordinates. Hit 1 covers the body and does nothing. Since
        // later hits win, clicks on the phone itself never reach the backdrop.
        hits.add(new Hit(-phoneX, -phoneY, canvasW, canvasH, this::onClose)); // backdrop closes
        hits.add(new Hit(0, 0, PHONE_W, PHONE_H, () -> {
        })); // swallow clicks on the body

        // All phone-local from here.
        context.pose().pushMatrix();
        // From here on, drawing is relative to the phone's top-left corner.
        context.pose().translate(phoneX, phoneY);
        // Draws a shadow, then a grey rim two units outside the body, then the near-black body on
        // top.
        Glass.draw(context, -2, -2, PHONE_W + 2, PHONE_H + 2, RADIUS + 2, 0x30000000, true);
        Glass.rounded(context, -2, -2, PHONE_W + 2, PHONE_H + 2, RADIUS + 2, 0xFF8E8C93);
        Glass.rounded(context, 0, 0, PHONE_W, PHONE_H, RADIUS, 0xFF050506);
        // power + volume buttons
        context.fill(-3, 92, -1, 112, 0xFF7A787F);
        context.fill(-3, 120, -1, 150, 0xFF7A787F);
        context.fill(237, 110, 239, 160, 0xFF7A787F);

        // Screen coords from here.
        context.pose().translate(BEZEL, BEZEL);
        // Index 2 has zero width, so the w() > 0 test in mouseClicked always skips it.
        hits.add(new Hit(-phoneX - BEZEL, -phoneY - BEZEL, 0, 0, () -> {
        }));
        // Spotify stays acquired only while its app is open.
        if (app == App.SPOTIFY)
            Spotify.acquire(this);
        else
            Spotify.release(this);
        // Finishes any download that has reached 100% before the home grid or the store reads
        // install state.
        tickDownloads();
        // Any open app gets its own background colour. The home screen is painted black here and
        // then covered by the wallpaper gradient.
        boolean dark = app != null;
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, dark ? appBackground() : 0xFF000000);
        if (app == null) {
            // The mouse is shifted into screen coordinates by removing the phone offset and the
            // bezel, the same conversion mouseClicked applies to clicks.
            drawHome(context, canvasMx - BEZEL - phoneX, canvasMy - BEZEL - phoneY);
        } else {
            // One draw method per app. MESSAGES and TELEGRAM choose between their list and
            // drawThread depending on whether a conversation is open. LEDGER and BRAVE have no
            // case here; openApp hands LEDGER off without storing it.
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
        // The status bar is drawn after the app, so it sits over app content. light is true on
        // home and for each app listed, which gives white text and icons.
        drawStatusBar(context, app == null || app == App.ROBLOX || app == App.PUMP
                || app == App.BANK || app == App.MESSAGES || app == App.TELEGRAM
                || app == App.X || app == App.DISCORD
                || app == App.SHOPIFY
                || app == App.VALET || app == App.TV
                || app == App.COINBASE || app == App.VOICE || app == App.CAMERA || app == App.SPOTIFY
                || app == App.STORE);

        // home bar, tap it to leave apps
        int bw = 90, bx = (SCREEN_W - bw) / 2, by = SCREEN_H - 9;
        // Home bar: 90 units wide, 9 units above the bottom edge.
        Glass.rounded(context, bx, by, bx + bw, by + 4, 2, 0xE0FFFFFF);
        // The hit is padded 10 units left and right and 8 above, so it is easier to tap than the
        // thin bar.
        hits.add(new Hit(bx - 10, by - 8, bw + 20, 16, this::home));

        // Toast from say(): shown for 2200 ms, centred above the home bar with 10 units of padding
        // on each side of the text.
        if (status != null && System.currentTimeMillis() - statusAt < 2200) {
            int sw = font.width(status) + 20;
            Glass.rounded(context, (SCREEN_W - sw) / 2, SCREEN_H - 46,
                    (SCREEN_W + sw) / 2, SCREEN_H - 28, 9, 0xF0303034);
            context.text(font, status, (SCREEN_W - font.width(status)) / 2, SCREEN_H - 41, 0xFFFFFFFF, false);
        }
        context.pose().popMatrix();
    }

    /**
     * Background for the open app. Only called when app is non-null; apps without a case fall back
     * to black.
     */
    int appBackground() {
        return switch (app) {
            case TELEGRAM -> 0xFF0E1621;
            case DISCORD -> DC_BG;
            case BANK -> 0xFF0B0B10;
            case COINBASE -> 0xFF0A0B0D;
            case VOICE -> GV_BG;
            case PUMP -> 0xFF15161B;
            case ROBLOX -> RBX_BG;
            case SPOTIFY -> SP_BG;
            default -> 0xFF000000;
        };
    }

    void drawStatusBar(GuiGraphicsExtractor context, boolean light) {
        // light picks white, otherwise black, for the clock and indicators.
        int color = light ? 0xFFFFFFFF : 0xFF000000;
        // 24-hour clock without a leading zero on the hour, for example 9:05.
        String time = new SimpleDateFormat("H:mm", Locale.US).format(new Date());
        context.text(font, time, 26, 12, color, false);
        // dynamic island + signal / battery
        Glass.rounded(context, SCREEN_W / 2 - 34, 7, SCREEN_W / 2 + 34, 25, 9, 0xFF000000);
        // Four signal bars, 3 units wide and 4 apart, rising 2, 4, 6 and 8 units from a shared
        // baseline at y 18.
        int x = SCREEN_W - 50;
        for (int i = 0; i < 4; i++)
            context.fill(x + i * 4, 18 - i * 2 - 2, x + i * 4 + 3, 18, color);
        // Battery: a half-transparent outline in the text colour, a solid fill inset by one unit,
        // and a small nub on the right.
        int bx = SCREEN_W - 30;
        Glass.rounded(context, bx, 11, bx + 19, 19, 2, (color & 0xFFFFFF) | 0x80000000);
        Glass.rounded(context, bx + 1, 12, bx + 16, 18, 2, color);
        context.fill(bx + 19, 13, bx + 21, 17, (color & 0xFFFFFF) | 0x80000000);
    }

    // Home grid

    void drawHome(GuiGraphicsExtractor context, float mx, float my) {
        // Wallpaper gradient with two soft color washes.
        roundedGradient(context, 0, 0, SCREEN_W, SCREEN_H, corner, 0xFF2A0F3C, 0xFF0A0614);
        // Clips to the screen so the two wallpaper washes, which start or end off-screen, do not
        // spill past the glass.
        context.enableScissor(0, 0, SCREEN_W, SCREEN_H);
        Glass.ellipse(context, -40, 80, 190, 320, 0x70FF5FB8);
        Glass.ellipse(context, 50, 190, 260, 420, 0x605A6CFF);
        context.disableScissor();
        // One Date instance feeds both the date line and the big clock so the two agree.
        Date now = new Date();
        String date = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(now);
        context.text(font, date, (SCREEN_W - font.width(date)) / 2, 42, 0xE0FFFFFF, false);
        String clock = new SimpleDateFormat("H:mm", Locale.US).format(now);
        // The clock is drawn at 3.2x, so its width is scaled by the same factor when centring.
        scaled(context, clock, (SCREEN_W - (int)(font.width(clock) * 3.2f)) / 2, 54, 3.2f, 0xFFFFFFFF);

        // Home lists, in enum order, the apps that are installed or still downloading. BRAVE is
        // never placed on the grid.
        List<App> apps = new ArrayList<>();
        for (App a : App.values())
            if (a != App.BRAVE && (phone.installed(a) || DOWNLOADS.containsKey(a)))
                apps.add(a);
        // Four columns of 40-unit icons with equal gaps: gapX = (220 - 160) / 5 = 12, so columns
        // start at 12, 64, 116 and 168. Rows are 62 units apart, starting at 128.
        int size = 40, gapX = (SCREEN_W - 4 * size) / 5, top = 128;
        for (int i = 0; i < apps.size(); i++) {
            App a = apps.get(i);
            // Slot i goes to column i % 4 and row i / 4. Slot 5 is column 1, row 1, at (64, 190).
            int x = gapX + (i % 4) * (size + gapX), y = top + (i / 4) * (size + 22);
            // Still downloading: dimmed icon with a progress ring.
            float progress = downloadProgress(a);
            if (progress >= 0) {
                appIcon(context, a, x, y, size);
                Glass.rounded(context, x, y, x + size, y + size, Math.max(3, size * 22 / 100), 0xA0000000);
                progressRing(context, x + size / 2f, y + size / 2f, 10f, progress, 0x60FFFFFF, 0xFFFFFFFF);
                // Below 15%, which is the first 390 ms of the 2600 ms download, the label reads
                // Waiting...; after that it reads Loading....
                String loading = progress < 0.15f ? "Waiting..." : "Loading...";
                context.text(font, loading, x + (size - font.width(loading)) / 2, y + size + 4, 0xB0FFFFFF, false);
                continue;
            }
            // The hover glow tests the icon square only, not the label.
            boolean hot = mx >= x && mx < x + size && my >= y && my < y + size;
            if (hot)
                Glass.rounded(context, x - 2, y - 2, x + size + 2, y + size + 2, 12, 0x30FFFFFF);
            appIcon(context, a, x, y, size);
            // The label is cut to the icon width plus its gap, so neighbouring labels never
            // overlap.
            String label = font.plainSubstrByWidth(a.label, size + gapX - 2);
            context.text(font, label, x + (size - font.width(label)) / 2, y + size + 4, TEXT, false);
            // The hit covers the icon and the label beneath it.
            hits.add(new Hit(x, y, size, size + 14, () -> openApp(a)));
        }

        // Net worth card.
        double worth = phone.bankBalance() + phone.portfolio()
                + DradaNor.getModules().get(LedgerModule.class).total();
        // The card sits one row below the last icon row. With 9 apps, (9 + 3) / 4 = 3 rows, so wy
        // = 128 + 3 * 62 + 4 = 318.
        int wy = top + ((apps.size() + 3) / 4) * (size + 22) + 4;
        Glass.rounded(context, 12, wy, SCREEN_W - 12, wy + 58, 16, 0x50FFFFFF);
        context.text(font, "Net worth", 24, wy + 10, 0xE0FFFFFF, false);
        // While assets are frozen, the total is replaced by Frozen in a warning colour.
        scaled(context, FbiRaidModule.assetsFrozen() ? "Frozen" : LedgerModule.usd(worth), 24, wy + 24,
                1.6f, FbiRaidModule.assetsFrozen() ? 0xFFFF8A80 : 0xFFFFFFFF);
        // The daily change line adds a fixed 41,000 to phone.portfolioChange() before formatting
        // it.
        context.text(font, "+" + LedgerModule.usd(phone.portfolioChange() + 41_000.0) + " today",
                24, wy + 44, 0xFF7CF2A0, false);
    }

    /** Fills a rounded rect with a vertical gradient, row by row at native resolution. */
    static void roundedGradient(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2,
                                int radius, int top, int bottom) {
        // Draws in native pixels: every coordinate is multiplied by the density and the pose is
        // scaled down by the same factor, so each fill is one device pixel tall.
        int d = UiScale.density();
        context.pose().pushMatrix();
        // Draw in native pixels.
        context.pose().scale(1f / d, 1f / d);
        int px1 = x1 * d, px2 = x2 * d, py1 = y1 * d, py2 = y2 * d, r = radius * d;
        // One fill per pixel row. edge is the distance to the nearer of top and bottom. Rows
        // within radius r of an edge are inset along a circle: for r = 4 and edge 0, dy = 3.5 and
        // inset = round(4 - sqrt(16 - 12.25)) = 2.
        for (int py = py1; py < py2; py++) {
            int fromTop = py - py1, fromBottom = py2 - 1 - py;
            int edge = Math.min(fromTop, fromBottom);
            int inset = 0;
            if (edge < r) {
                double dy = r - edge - 0.5;
                inset = (int) Math.round(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            }
            // Row position from 0 at the first row to 1 at the last. The max guard keeps a
            // one-pixel-tall rect from dividing by zero.
            float t = (float) (py - py1) / Math.max(1, py2 - py1 - 1);
            context.fill(px1 + inset, py, px2 - inset, py + 1, mix(top, bottom, t));
        }
        context.pose().popMatrix();
    }

    /**
     * Blends linearly per red, green and blue channel; the result is always fully opaque.
     * mix(black, white, 0.5) rounds 127.5 to 128 in each channel, giving 0xFF808080.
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
        // LEDGER is not drawn inside the phone. Its module opens its own screen, and app stays
        // unchanged.
        if (a == App.LEDGER) { // the Ledger opens its own screen
            DradaNor.getModules().get(LedgerModule.class).open();
            return;
        }
        // Switching apps wipes call, trade-sheet, X, TV, search, thread, channel, scroll and wire
        // state, so a reopened app starts at its top page.
        app = a;
        gvDialing = false;
        gvCalling = null;
        // Leaving a page drops its UI state.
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
        // Spotify opens on the full player, with no playlist and no stale frame time.
        if (a == App.SPOTIFY) spotifyReset();
        // Store detail and scroll reset only when the store itself is opened.
        if (a == App.STORE) {
            asDetail = null;
            asScroll = 0;
        }
    }

    /** Jumps the phone straight to the Voice app. */
    public void showCall() {
        // Only switches the app. Every other per-app field keeps whatever value it had.
        app = App.VOICE;
    }

    /**
     * Back to the home grid, dropping focus, sheets, the wire sheet and the open thread.
     */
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



    

    
    
    
    

    
    

    
    

     // open conversation
     // selected server in the rail
     // open Discord text channel

    
    

    String draft = "";

    // --- Home screen app icons ---

    /** Draws a launcher icon: a rounded background with the app's mark drawn on top. */
    public static void appIcon(GuiGraphicsExtractor context, App app, int x, int y, int size) {
        // Icons are drawn on a 40-unit design grid. u scales each design coordinate, so at size 34
        // a design value of 8 becomes (int) (8 * 0.85) = 6.
        Font font = Minecraft.getInstance().font;
        // Corner radius is 22% of the size, at least 3: 8 at size 40, 7 at size 34.
        int r = Math.max(3, size * 22 / 100); // squircle-ish corner radius
        float u = size / 40.0f; // design units at the reference 40px icon
        switch (app) {
            // Speech bubble: a white rounded rect, plus a small tail fill below its lower-left.
            case MESSAGES -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF34C759);
                int bx = x + (int) (8.0f * u), by = y + (int) (10.0f * u);
                Glass.rounded(context, bx, by, bx + (int) (24.0f * u), by + (int) (17.0f * u), (int) (8.0f * u), 0xFFFFFFFF);
                context.fill(bx + (int) (4.0f * u), by + (int) (15.0f * u), bx + (int) (8.0f * u), by + (int) (20.0f * u), 0xFFFFFFFF);
            }
            case TELEGRAM -> {
                roundedGradient(context, x, y, x + size, y + size, r, 0xFF37BBFE, 0xFF1E96D4);
                // The 128 by 128 logo texture is stretched over the whole icon, on top of the
                // gradient.
                context.blit(RenderPipelines.GUI_TEXTURED, TELEGRAM_LOGO,
                        x, y, 0, 0, size, size, 128, 128, 128, 128);
            }
            case DISCORD -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF5865F2);
                appIconGlyph(context, x, y, size);
            }
            case X -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF000000);
                // drawCentered positions text by its centre, so the glyph stays centred at any
                // icon size.
                drawCentered(context, font, "X", x + size / 2f, y + size / 2f + 0.5f, 2.4f * u, 0xFFFFFFFF);
            }
            case BANK -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF0B3D91);
                drawCentered(context, font, "$", x + size / 2f, y + size / 2f, 2.2f * u, 0xFFFFFFFF);
            }
            case COINBASE -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF0052FF);
                // Inner logo is 58% of the icon, centred. The background colour is passed in so
                // the logo's hole matches it.
                int logo = size * 58 / 100;
                coinbaseLogo(context, x + (size - logo) / 2, y + (size - logo) / 2, logo, 0xFF0052FF);
            }
            case VOICE -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFFFFFFFF);
                int bubble = size * 62 / 100;
                // Bubble is 62% of the icon, centred on the white tile.
                voiceIcon(context, x + (size - bubble) / 2, y + (size - bubble) / 2, bubble);
            }
            case PUMP -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF15161B);
                int logo = size * 70 / 100;
                pumpLogo(context, x + (size - logo) / 2, y + (size - logo) / 2, logo);
            }
            case ROBLOX -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF3A3D41);
                // A white square with a square hole, rotated 0.26 radians about the icon centre.
                context.pose().pushMatrix();
                context.pose().translate(x + size / 2f, y + size / 2f);
                context.pose().rotate(0.26f);
                int h = (int) (12.0f * u), hole = (int) (3.5f * u);
                context.fill(-h, -h, h, h, 0xFFFFFFFF);
                context.fill(-hole, -hole, hole, hole, 0xFF3A3D41);
                context.pose().popMatrix();
            }
            case LEDGER -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF000000);
                // Two overlapping rounded bars form the device shape.
                Glass.rounded(context, x + (int) (8.0f * u), y + (int) (15.0f * u), x + (int) (32.0f * u), y + (int) (25.0f * u), (int) (4.0f * u), 0xFFFFFFFF);
                Glass.rounded(context, x + (int) (24.0f * u), y + (int) (13.0f * u), x + (int) (34.0f * u), y + (int) (27.0f * u), (int) (5.0f * u), 0xFFB9BBC2);
            }
            case SPOTIFY -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF000000);
                int logo = size * 72 / 100;
                // Logo disc is 72% of the icon. Black ink makes the arcs match the tile.
                spotifyLogo(context, x + (size - logo) / 2, y + (size - logo) / 2, logo, 0xFF000000);
            }
            case CAMERA -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF8E8E93);
                Glass.rounded(context, x + (int) (7.0f * u), y + (int) (12.0f * u), x + (int) (33.0f * u), y + (int) (30.0f * u), (int) (4.0f * u), 0xFF2C2C2E);
                Glass.rounded(context, x + (int) (14.0f * u), y + (int) (14.0f * u), x + (int) (26.0f * u), y + (int) (26.0f * u), (int) (6.0f * u), 0xFF5A5A5E);
            }
            case SHOPIFY -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF95BF47);
                // Bag body, with a handle made of three thin fills. th is at least 1, so the
                // handle survives tiny sizes.
                int bx = x + (int) (11.0f * u), by = y + (int) (14.0f * u), bw = (int) (18.0f * u), bh = (int) (17.0f * u);
                Glass.rounded(context, bx, by, bx + bw, by + bh, Math.max(1, (int) (3.0f * u)), 0xFFFFFFFF);
                int hx = x + (int) (15.0f * u), hw = (int) (10.0f * u), th = Math.max(1, (int) (2.0f * u));
                context.fill(hx, y + (int) (9.0f * u), hx + hw, y + (int) (9.0f * u) + th, 0xFFFFFFFF);
                context.fill(hx, y + (int) (9.0f * u), hx + th, by, 0xFFFFFFFF);
                context.fill(hx + hw - th, y + (int) (9.0f * u), hx + hw, by, 0xFFFFFFFF);
                drawCentered(context, font, "S", bx + bw / 2f, by + bh / 2f + 0.5f, 1.2f * u, 0xFF5E8E3E);
            }
            case VALET -> {
                // Parking valet: key ring + key.
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF101114);
                Glass.rounded(context, x + (int) (10.0f * u), y + (int) (12.0f * u), x + (int) (20.0f * u), y + (int) (22.0f * u), (int) (5.0f * u), 0xFFC9A14A);
                Glass.rounded(context, x + (int) (13.0f * u), y + (int) (15.0f * u), x + (int) (17.0f * u), y + (int) (19.0f * u), (int) (2.0f * u), 0xFF101114);
                context.fill(x + (int) (19.0f * u), y + (int) (16.0f * u), x + (int) (31.0f * u), y + (int) (18.0f * u), 0xFFC9A14A);
                context.fill(x + (int) (26.0f * u), y + (int) (18.0f * u), x + (int) (28.0f * u), y + (int) (22.0f * u), 0xFFC9A14A);
                context.fill(x + (int) (29.0f * u), y + (int) (18.0f * u), x + (int) (31.0f * u), y + (int) (21.0f * u), 0xFFC9A14A);
            }
            case TV -> {
                // Classic TV: set body, screen with a play mark, and a stand.
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF16161C);
                Glass.rounded(context, x + (int) (6.0f * u), y + (int) (9.0f * u), x + (int) (34.0f * u), y + (int) (27.0f * u), (int) (2.0f * u), 0xFF050507);
                Glass.rounded(context, x + (int) (8.0f * u), y + (int) (11.0f * u), x + (int) (32.0f * u), y + (int) (25.0f * u), (int) (2.0f * u), 0xFFE0559A);
                context.fill(x + (int) (14.0f * u), y + (int) (14.0f * u), x + (int) (17.0f * u), y + (int) (22.0f * u), 0xFFFFFFFF);
                context.fill(x + (int) (17.0f * u), y + (int) (16.0f * u), x + (int) (20.0f * u), y + (int) (20.0f * u), 0xFFFFFFFF);
                context.fill(x + (int) (19.0f * u), y + (int) (27.0f * u), x + (int) (21.0f * u), y + (int) (31.0f * u), 0xFF5A5A62);
                context.fill(x + (int) (14.0f * u), y + (int) (31.0f * u), x + (int) (26.0f * u), y + (int) (33.0f * u), 0xFF5A5A62);
            }
            case BRAVE -> {
                // Brave's lion: orange gradient rounded square, white head silhouette.
                roundedGradient(context, x, y, x + size, y + size, r, 0xFFFF6A3D, 0xFFE0301E);
                // Head outline filled row by row. Rows keep a half-width of 12 design units for
                // the top 45% of the height, then narrow linearly to a point at the bottom. The
                // first 2 design rows are pulled in to round the top.
                int top = y + (int) (8.0f * u), bottom = y + (int) (33.0f * u), mid = x + size / 2;
                for (int row = top; row < bottom; row++) {
                    float t = (float) (row - top) / (bottom - top);
                    float half = (t < 0.45f ? 12.0f : 12.0f * (1.0f - (t - 0.45f) / 0.55f)) * u;
                    if (row < top + 2.0f * u) half -= 2.0f * u * (1.0f - (row - top) / (2.0f * u)); // rounded crown
                    context.fill(Math.round(mid - half), row, Math.round(mid + half), row + 1, 0xFFFFFFFF);
                }
                // Eyes and nose.
                context.fill(mid - (int) (6.0f * u), top + (int) (9.0f * u), mid - (int) (3.0f * u), top + (int) (11.0f * u), 0xFFF0452A);
                context.fill(mid + (int) (3.0f * u), top + (int) (9.0f * u), mid + (int) (6.0f * u), top + (int) (11.0f * u), 0xFFF0452A);
                context.fill(mid - (int) (2.0f * u), top + (int) (14.0f * u), mid + (int) (2.0f * u), top + (int) (17.0f * u), 0xFFF0452A);
            }
            case STORE -> {
                // iOS-style App Store glyph: the classic "A" on a sky-blue square.
                roundedGradient(context, x, y, x + size, y + size, r, 0xFF19C9FB, 0xFF1B6EEA);
                // Two strokes, one per side, each moved 4.6 design units from centre and rotated
                // 0.46 radians toward the other, plus a crossbar just below centre.
                float cx = x + size / 2f, cy = y + size / 2f;
                float len = 22.0f * u, th = Math.max(2.0f, 3.2f * u);
                for (int side = -1; side <= 1; side += 2) {
                    context.pose().pushMatrix();
                    context.pose().translate(cx + side * 4.6f * u, cy);
                    context.pose().rotate(-side * 0.46f);
                    context.fill(Math.round(-th / 2), Math.round(-len / 2), Math.round(th / 2), Math.round(len / 2), 0xFFFFFFFF);
                    context.pose().popMatrix();
                }
                context.fill(Math.round(cx - 11.0f * u), Math.round(cy + 4.0f * u), Math.round(cx + 11.0f * u), Math.round(cy + 4.0f * u + th), 0xFFFFFFFF);
            }
        }
    }

    /** Draws scaled text horizontally + vertically centered on (cx, cy). */
    static void drawCentered(GuiGraphicsExtractor context, Font font, String text, float cx, float cy, float scale, int color) {
        // Density is raised with the scale so native-pixel text stays sharp. font.width / 2
        // centres the text horizontally, and -4 lifts the glyph row by about half its height. The
        // old density is restored afterwards.
        int old = UiScale.pushDensity(Math.round(UiScale.density() * scale));
        context.pose().pushMatrix();
        context.pose().translate(cx, cy);
        context.pose().scale(scale, scale);
        context.text(font, text, -font.width(text) / 2, -4, color, false);
        context.pose().popMatrix();
        UiScale.popDensity(old);
    }

    // --- Messages app ---

    void drawMessages(GuiGraphicsExtractor context, float mx, float my) {
        // Large title at 2x, then a search box whose hit sets searchFocused. charTyped does the
        // typing.
        scaled(context, "Messages", 14, 38, 2.0f, 0xFFFFFFFF);
        Glass.rounded(context, 12, 62, SCREEN_W - 12, 78, 8, searchFocused ? 0xFF2C2C2E : 0xFF1C1C1E); // search field
        // The placeholder shows only when the field is empty and unfocused. A focused empty field
        // shows the caret instead.
        if (search.isEmpty() && !searchFocused) context.text(font, "Search", 22, 66, 0xFF636369, false);
        else {
            context.text(font, search, 22, 66, 0xFFFFFFFF, false);
            // The caret blinks on a one-second cycle: on for 500 ms, off for 500 ms.
            if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0)
                context.fill(22 + font.width(search), 65, 23 + font.width(search), 75, 0xFF0A84FF);
        }
        hits.add(new Hit(12, 62, SCREEN_W - 24, 16, () -> searchFocused = true));
        int y = 86;
        // The query is trimmed and lower-cased. Empty means no filtering.
        String query = search.trim().toLowerCase(Locale.ROOT);
        // Pinned everyone chat.
        if (phone.onlineMessages()) {
            List<PhoneModule.Message> all = phone.thread("Everyone");
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 40;
            if (hot) context.fill(0, y, SCREEN_W, y + 40, 0xFF1C1C1E);
            avatar(context, "Everyone", 12, y + 6, 28);
            context.text(font, "Everyone", 48, y + 8, 0xFFFFFFFF, false);
            int count = phone.onlineUsers().size();
            String state = phone.linkConnected() ? count + " online" : "Connecting...";
            context.text(font, state, SCREEN_W - 12 - font.width(state), y + 8, phone.linkConnected() ? 0xFF30D158 : 0xFF636369, false);
            // Preview is the last message, prefixed with You: when the player sent it.
            String preview = all.isEmpty() ? "Everyone with dradanor" : (all.getLast().mine() ? "You: " : "") + all.getLast().text();
            context.text(font, font.plainSubstrByWidth(preview, SCREEN_W - 60), 48, y + 20, 0xFF98989F, false);
            context.fill(48, y + 39, SCREEN_W, y + 40, 0xFF2C2C2E);
            hits.add(new Hit(0, y, SCREEN_W, 40, () -> openThread("Everyone")));
            y += 40;
        }
        // Conversations with real list rows, avatars, dates, and previews.
        Set<String> shown = new HashSet<>();
        // Each thread is a list of messages. Its last message supplies the contact, the preview
        // and the time.
        for (List<PhoneModule.Message> t : phone.threads()) {
            // Rows stop once the next 40-unit row would pass 18 units above the bottom, which
            // keeps the home bar clear.
            if (y + 40 > SCREEN_H - 18) break;
            PhoneModule.Message last = t.getLast();
            // Everyone is already pinned above, and TELEGRAM threads belong to drawTelegram.
            if (last.contact().equals("Everyone") || PhoneModule.isTelegram(last.contact())) continue;
            // Search keeps a thread when the query appears in the contact name or in any of its
            // messages.
            if (!query.isEmpty() && !last.contact().toLowerCase(Locale.ROOT).contains(query)
                    && t.stream().noneMatch(m -> m.text().toLowerCase(Locale.ROOT).contains(query))) continue;
            // Names already listed are remembered in lower case, so the online section below skips
            // them.
            shown.add(last.contact().toLowerCase(Locale.ROOT));
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 40;
            // On the desktop layout, the row matching the open thread is filled as selected.
            if (desktop && last.contact().equals(thread)) context.fill(0, y, SCREEN_W, y + 40, 0xFF0A84FF);
            else if (hot) context.fill(0, y, SCREEN_W, y + 40, 0xFF1C1C1E);
            avatar(context, last.contact(), 12, y + 6, 28);
            context.text(font, last.contact(), 48, y + 8, 0xFFFFFFFF, false);
            String when = ago(last.time()); // gray date, translucent white when the open chat is selected
            boolean picked = desktop && last.contact().equals(thread);
            context.text(font, when, SCREEN_W - 12 - font.width(when), y + 8, picked ? 0xD0FFFFFF : 0xFF636369, false);
            context.text(font, font.plainSubstrByWidth((last.mine() ? "You: " : "") + last.text(), SCREEN_W - 60), 48, y + 20, picked ? 0xE0FFFFFF : 0xFF98989F, false);
            context.fill(48, y + 39, SCREEN_W, y + 40, 0xFF2C2C2E);
            String contact = last.contact();
            hits.add(new Hit(0, y, SCREEN_W, 40, () -> openThread(contact)));
            y += 40;
        }
        // Other femboywarers currently online, shown as startable chats.
        List<String> fresh = new ArrayList<>();
        // Online users who have no listed thread and match the query become startable rows.
        for (String name : phone.onlineUsers())
            if (!shown.contains(name.toLowerCase(Locale.ROOT))
                    && (query.isEmpty() || name.toLowerCase(Locale.ROOT).contains(query))) fresh.add(name);
        // The section header needs room for itself and part of a row: 30 units.
        if (!fresh.isEmpty() && y + 30 <= SCREEN_H - 18) {
            context.text(font, "ONLINE WITH DRADANOR", 14, y + 8, 0xFF636369, false);
            y += 22;
            for (String name : fresh) {
                if (y + 28 > SCREEN_H - 18) break;
                boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 28;
                if (hot) context.fill(0, y, SCREEN_W, y + 28, 0xFF1C1C1E);
                avatar(context, name, 12, y + 4, 20);
                Glass.rounded(context, 28, y + 18, 34, y + 24, 3, 0xFF30D158);
                context.text(font, name, 40, y + 10, 0xFFFFFFFF, false);
                // Tapping opens a thread keyed by the plain user name.
                hits.add(new Hit(0, y, SCREEN_W, 28, () -> openThread(name)));
                y += 28;
            }
        }
    }

    // --- Discord ---

    String discordKey() {
        // Key for per-channel messages and unread state: server name, a slash, then the channel,
        // e.g. "DRADANOR/general".
        return PhoneModule.DISCORD_SERVERS[discordServer][0] + "/" + discordChannel;
    }

    /** Stable per-user colour for message author names. */
    static int nameColor(String name) {
        // floorMod keeps negative hash codes in range, so the same name always maps to the same
        // one of the seven colours.
        int[] colors = {0xFFF47B67, 0xFF3BA55C, 0xFFFAA61A, 0xFFEB459E, 0xFF5865F2, 0xFF1ABC9C, 0xFFE67E22};
        return colors[Math.floorMod(name.hashCode(), colors.length)];
    }

    void drawDiscord(GuiGraphicsExtractor context, float mx, float my) {
        // On the phone layout an open channel takes over the whole screen. The desktop layout
        // keeps drawing the server view and marks the open channel in it.
        if (discordChannel != null && !desktop) {
            drawDiscordChannel(context, mx, my);
            return;
        }
        // The server rail (far left): a strip of rounded avatar buttons with a
        // selection pill on the active server.
        context.fill(0, 30, 44, SCREEN_H - 12, DC_RAIL); // server rail column
        context.fill(44, 30, SCREEN_W, SCREEN_H - 12, DC_SIDE); // main body
        // Home button at the rail top.
        Glass.rounded(context, 8, 36, 36, 64, 10, DC_BLURPLE);
        appIconGlyph(context, 8, 36, 28);
        context.fill(14, 70, 30, 71, 0xFF35363C);
        // Server buttons are stacked 36 units apart, starting at y 76.
        for (int i = 0; i < PhoneModule.DISCORD_SERVERS.length; i++) {
            String[] server = PhoneModule.DISCORD_SERVERS[i];
            int y = 76 + i * 36;
            boolean picked = i == discordServer;
            // Rounder at rest, squarer on the picked server, like Discord.
            Glass.rounded(context, 8, y, 36, y + 28, picked ? 10 : 14, picked ? DC_BLURPLE : DC_BG);
            // First letter of each word of the server name.
            String initials = server[0].replaceAll("(?:^|\\s)(\\S)\\S*", "$1").toUpperCase(Locale.ROOT);
            context.text(font, initials, 22 - font.width(initials) / 2, y + 10, 0xFFFFFFFF, false);
            if (picked) Glass.rounded(context, 0, y + 4, 4, y + 24, 2, 0xFFFFFFFF); // selection pill on the rail edge
            boolean unread = false;
            // A server shows an unread dot when any of its channels is unread. Index 0 is the
            // server name, so the loop starts at 1.
            for (int c = 1; c < server.length; c++) unread |= phone.discordUnread(server[0] + "/" + server[c]);
            if (!picked && unread) Glass.rounded(context, 0, y + 11, 3, y + 17, 2, 0xFFFFFFFF); // white-dot unread
            int index = i;
            // Tapping a server only switches servers; the open channel name is left as it was.
            hits.add(new Hit(8, y, 28, 28, () -> discordServer = index));
        }
        String[] server = PhoneModule.DISCORD_SERVERS[discordServer];
        // Server title card + channel list.
        context.text(font, server[0], 54, 40, 0xFFFFFFFF, false);
        context.text(font, "v", SCREEN_W - 16, 40, DC_MUTED, false);
        context.fill(44, 56, SCREEN_W, 57, 0xFF1F2023);
        context.text(font, "TEXT CHANNELS", 54, 66, DC_MUTED, false);
        int y = 80;
        // Channel rows are 22 units apart, starting at y 80.
        for (int c = 1; c < server.length; c++) {
            String channel = server[c];
            String key = server[0] + "/" + channel;
            boolean unread = phone.discordUnread(key);
            boolean hot = mx >= 48 && mx < SCREEN_W - 6 && my >= y && my < y + 20;
            boolean open = desktop && channel.equals(discordChannel);
            if (hot || open) Glass.rounded(context, 48, y, SCREEN_W - 6, y + 20, 4, open ? 0xFF404249 : 0xFF35373C);
            // The open channel is drawn in the unread style, left marker included, so it stands
            // out.
            if (open) unread = true; // the open channel is drawn bright
            context.text(font, "#", 56, y + 6, DC_MUTED, false);
            context.text(font, channel, 66, y + 6, unread ? 0xFFFFFFFF : DC_MUTED, false);
            if (unread) Glass.rounded(context, 44, y + 7, 48, y + 13, 2, 0xFFFFFFFF);
            // Opening a channel also clears any half-typed draft.
            hits.add(new Hit(48, y, SCREEN_W - 54, 20, () -> {
                discordChannel = channel;
                draft = "";
            }));
            y += 22;
        }
        // Online users in dradanor, then the footer with the player's own
        // presence row and a green status dot.
        int by = SCREEN_H - 50;
        // Only the server named DRADANOR lists online users.
        if (server[0].equals("DRADANOR")) {
            List<String> online = phone.onlineUsers();
            // The header says why the list may be empty. The online count adds one for the player.
            String header = !phone.onlineMessages() ? "TURN ON ONLINE MESSAGES"
                    : !phone.linkConnected() ? "CONNECTING..." : "ONLINE — " + (online.size() + 1);
            context.text(font, header, 54, y + 10, DC_MUTED, false);
            y += 24;
            for (String name : online) {
                // Stops before the footer.
                if (y + 20 > by - 4) break;
                avatar(context, name, 54, y, 16);
                Glass.rounded(context, 65, y + 11, 71, y + 17, 3, DC_SIDE); // cutout ring like Discord's ring
                Glass.rounded(context, 66, y + 12, 70, y + 16, 2, 0xFF23A55A);
                context.text(font, font.plainSubstrByWidth(name, SCREEN_W - 84), 76, y + 4, DC_TEXT, false);
                y += 20;
            }
        }
        context.fill(0, by, SCREEN_W, SCREEN_H - 12, 0xFF232428);
        // The footer shows the player's own profile name, or "you" when there is no player.
        String me = minecraft.player != null ? minecraft.player.getGameProfile().name() : "you";
        avatar(context, me, 10, by + 7, 22);
        Glass.rounded(context, 26, by + 22, 34, by + 30, 4, 0xFF232428);
        Glass.rounded(context, 27, by + 23, 33, by + 29, 3, 0xFF23A55A);
        context.text(font, me, 40, by + 8, 0xFFFFFFFF, false);
        context.text(font, "Online", 40, by + 19, DC_MUTED, false);
    }
    // --- App logos and colours ---
    static final Identifier TELEGRAM_LOGO = Identifier.fromNamespaceAndPath("dradanor", "textures/larp/telegram.png");
    static final Identifier DISCORD_LOGO = Identifier.fromNamespaceAndPath("dradanor", "textures/larp/discord.png");

    /** Telegram app colours. */
    static final int TG_BLUE = 0xFF5288C1, TG_ROW = 0xFF17212B, TG_HOT = 0xFF202B36;
    static final int TG_MUTED = 0xFF7F91A4;

    /** X app colours. */
    static final int X_GREY = 0xFF71767B, X_LINE = 0xFF2F3336;

    /** Draws the Discord mark from its PNG, inset within the icon. */
    static void appIconGlyph(GuiGraphicsExtractor context, int x, int y, int size) {
        // Inset is 14% per side: a 28-unit box gives inset 4 and a 20-unit logo. The texture is
        // 128 by 128.
        int inset = Math.round(size * 0.14f);
        int w = size - inset * 2;
        context.blit(RenderPipelines.GUI_TEXTURED, DISCORD_LOGO,
                x + inset, y + inset, 0, 0, w, w, 128, 128, 128, 128);
    }


    
    
    
    

    
    

    

    
    

    
    
    
    

    
    /**
     * Largest scroll for the X feed and the ROBLOX pages. Their draw methods recompute it, and
     * mouseScrolled uses it.
     */
    int maxScroll;

    void drawDiscordChannel(GuiGraphicsExtractor context, float mx, float my) {
        // Drawing a channel marks it read every frame, so its unread dot clears while it is open.
        String key = discordKey();
        phone.discordRead(key);
        // Top bar: back, # channel name, and the server name.
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, DC_BG);
        context.fill(0, 30, SCREEN_W, 58, DC_BG);
        if (!desktop) {
            context.text(font, "<", 10, 40, DC_MUTED, false);
            // Back returns to the server view. The desktop layout has no back button.
            hits.add(new Hit(0, 32, 26, 24, () -> discordChannel = null));
        }
        context.text(font, "#", 24, 40, DC_MUTED, false);
        context.text(font, discordChannel, 34, 40, 0xFFFFFFFF, false);
        // The right side of the bar shows the server name.
        String count = PhoneModule.DISCORD_SERVERS[discordServer][0];
        context.text(font, count, SCREEN_W - 10 - font.width(count), 40, DC_MUTED, false);
        context.fill(0, 57, SCREEN_W, 58, 0xFF26272B);

        // Messages, laid out bottom-up from the newest.
        List<PhoneModule.Chat> chats = phone.discordChannel(key);
        // Messages are laid out upward, newest first, from 50 units above the bottom until y
        // passes the top at 60. The scissor hides any partly cut message.
        int y = SCREEN_H - 50;
        context.enableScissor(0, 60, SCREEN_W, SCREEN_H - 46);
        for (int i = chats.size() - 1; i >= 0 && y > 60; i--) {
            PhoneModule.Chat c = chats.get(i);
            List<FormattedCharSequence> lines = font.split(Component.literal(c.text()), SCREEN_W - 46);
            // Height is the name line, plus the wrapped lines, plus spacing: 2 lines give 12 + 20
            // + 6 = 38.
            int h = 12 + lines.size() * 10 + 6;
            y -= h;
            // Highlight other people's messages that contain a mention.
            boolean mentioned = !c.mine() && c.text().contains("@");
            if (mentioned) context.fill(0, y - 2, SCREEN_W, y + h - 4, 0x30FAA61A);
            avatar(context, c.user(), 8, y, 20);
            // The player's own name is white. Others get their stable colour from nameColor.
            context.text(font, c.user(), 34, y, c.mine() ? 0xFFFFFFFF : nameColor(c.user()), false);
            context.text(font, ago(c.time()), 38 + font.width(c.user()), y, DC_MUTED, false);
            for (int l = 0; l < lines.size(); l++)
                context.text(font, lines.get(l), 34, y + 11 + l * 10, DC_TEXT, false);
        }
        context.disableScissor();

        // Composer: the draft, trimmed from the left to fit, with a blinking caret.
        Glass.rounded(context, 10, SCREEN_H - 40, SCREEN_W - 10, SCREEN_H - 20, 10, 0xFF383A40);
        // The draft is trimmed from the front until it fits, so the end of what is being typed
        // stays visible.
        int room = SCREEN_W - 40;
        String visible = draft;
        while (font.width(visible) > room && visible.length() > 1) visible = visible.substring(1);
        if (draft.isEmpty()) context.text(font, "Message #" + discordChannel, 20, SCREEN_H - 34, DC_MUTED, false);
        else context.text(font, visible, 20, SCREEN_H - 34, DC_TEXT, false);
        if (System.currentTimeMillis() / 500 % 2 == 0) {
            // The caret sits after the visible text, or at the start when the draft is empty.
            int cx = 20 + (draft.isEmpty() ? 0 : font.width(visible));
            context.fill(cx, SCREEN_H - 36, cx + 1, SCREEN_H - 25, DC_TEXT);
        }
    }

    void drawTelegram(GuiGraphicsExtractor context, float mx, float my) {
        // Header band, large title, and an Edit label with no action.
        context.fill(0, 30, SCREEN_W, 64, TG_ROW);
        scaled(context, "Telegram", 14, 40, 1.6f, 0xFFFFFFFF);
        context.text(font, "Edit", SCREEN_W - 14 - font.width("Edit"), 44, TG_BLUE, false);
        // Chat rows start right under the header.
        int y = 66;
        // People already shown as chats - no duplicate online rows for them.
        Set<String> shown = new HashSet<>();
        for (List<PhoneModule.Message> t : phone.threads()) {
            if (y + 40 > SCREEN_H - 18) break;
            PhoneModule.Message last = t.getLast();
            // Only TELEGRAM threads are listed here; ordinary ones belong to drawMessages.
            if (!PhoneModule.isTelegram(last.contact())) continue;
            // shownName gives the display name for a thread key.
            String name = PhoneModule.shownName(last.contact());
            // Only threads whose key starts with the tg: prefix count as already shown, so the
            // online list below skips their names.
            if (last.contact().startsWith("\u2063tg:"))
                shown.add(name.toLowerCase(java.util.Locale.ROOT));
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 40;
            context.fill(0, y, SCREEN_W, y + 40, hot ? TG_HOT : 0xFF0E1621);
            avatar(context, name, 10, y + 5, 30);
            context.text(font, name, 48, y + 8, 0xFFFFFFFF, false);
            // The online dot shows only for prefixed threads whose name matches an online user,
            // ignoring case.
            if (phone.onlineUsers().stream().anyMatch(n2 -> n2.equalsIgnoreCase(name))
                    && last.contact().startsWith("\u2063tg:")) {
                Glass.rounded(context, 32, y + 27, 40, y + 35, 4, 0xFF0E1621);
                Glass.rounded(context, 33, y + 28, 39, y + 34, 3, 0xFF30D158);
            }
            String time = ago(last.time());
            context.text(font, time, SCREEN_W - 12 - font.width(time), y + 8, TG_MUTED, false);
            context.text(font, font.plainSubstrByWidth((last.mine() ? "You: " : "") + last.text(), SCREEN_W - 60), 48, y + 21, TG_MUTED, false);
            context.fill(48, y + 39, SCREEN_W, y + 40, 0xFF0A1018);
            String contact = last.contact();
            hits.add(new Hit(0, y, SCREEN_W, 40, () -> openThread(contact)));
            y += 40;
        }
        // Online users without a chat yet - tap one to start a thread.
        List<String> fresh = new ArrayList<>();
        for (String name : phone.onlineUsers())
            if (!shown.contains(name.toLowerCase(java.util.Locale.ROOT))) fresh.add(name);
        // Nothing more to draw when every online user already has a chat, or there is no room
        // left.
        if (fresh.isEmpty() || y + 30 > SCREEN_H - 18) return;
        context.text(font, "ONLINE WITH DRADANOR", 14, y + 8, TG_MUTED, false);
        y += 22;
        for (String name : fresh) {
            if (y + 28 > SCREEN_H - 18) break;
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 28;
            context.fill(0, y, SCREEN_W, y + 28, hot ? TG_HOT : 0xFF0E1621);
            avatar(context, name, 12, y + 4, 20);
            Glass.rounded(context, 28, y + 18, 34, y + 24, 3, 0xFF30D158);
            context.text(font, name, 40, y + 10, 0xFFFFFFFF, false);
            // New chats start on the key from telegramThread, not on the plain name.
            hits.add(new Hit(0, y, SCREEN_W, 28, () -> openThread(PhoneModule.telegramThread(name))));
            y += 28;
        }
    }

    void drawX(GuiGraphicsExtractor context, float mx, float my) {
        // Centred title, a divider, then an inline composer with a Post button above the feed.
        drawCentered(context, font, "X", SCREEN_W / 2f, 44, 1.8f, 0xFFFFFFFF);
        context.fill(0, 58, SCREEN_W, 59, X_LINE);

        // Inline composer - type and post without leaving the feed.
        Glass.rounded(context, 10, 64, SCREEN_W - 58, 84, 10, xFocused ? 0xFF202327 : 0xFF16181C);
        // Composer text is trimmed from the front to 140 units, so the end stays in view.
        String shownDraft = xDraft;
        while (font.width(shownDraft) > SCREEN_W - 80 && shownDraft.length() > 1) shownDraft = shownDraft.substring(1);
        if (xDraft.isEmpty() && !xFocused)
            context.text(font, "What's happening?", 18, 70, X_GREY, false);
        else context.text(font, shownDraft, 18, 70, 0xFFE7E9EA, false);
        if (xFocused && System.currentTimeMillis() / 500 % 2 == 0)
            context.fill(18 + font.width(shownDraft), 69, 19 + font.width(shownDraft), 79, 0xFF1D9BF0);
        // Clicking the composer gives it focus for charTyped and keyPressed.
        hits.add(new Hit(10, 64, SCREEN_W - 68, 20, () -> xFocused = true));
        boolean hotPost = mx >= SCREEN_W - 52 && mx < SCREEN_W - 10 && my >= 64 && my < 84;
        // Post button colour: dim while the draft is blank, lighter on hover.
        Glass.rounded(context, SCREEN_W - 52, 64, SCREEN_W - 10, 84, 10,
                xDraft.isBlank() ? 0xFF0E4D78 : (hotPost ? 0xFF1A8CD8 : 0xFF1D9BF0));
        context.text(font, "Post", SCREEN_W - 31 - font.width("Post") / 2, 70, 0xFFFFFFFF, false);
        // Post is always clickable. postX shows any problem returned by phone.postX.
        hits.add(new Hit(SCREEN_W - 52, 64, 42, 20, this::postX));
        context.fill(0, 90, SCREEN_W, 91, X_LINE);

        // Null when nothing has been exposed. Otherwise the exposed posts appear after the
        // player's own.
        List<String> posts = phone.exposePosts();
        context.enableScissor(0, 92, SCREEN_W, SCREEN_H - 14);
        // The feed is laid out from 98 minus scroll and clipped between 92 and 14 units above the
        // bottom.
        int y = 98 - scroll;

        // Posts from phone.xPosts(), each with a like toggle.
        for (PhoneModule.XPost mine : phone.xPosts()) {
            // Each post gets an avatar, name, handle with age, wrapped body, then a like toggle.
            avatar(context, mine.author, 10, y, 22);
            context.text(font, mine.author, 38, y + 1, 0xFFFFFFFF, false);
            context.text(font, "@" + mine.author.toLowerCase(java.util.Locale.ROOT) + " \u00B7 " + ago(mine.time),
                    42 + font.width(mine.author), y + 1, X_GREY, false);
            List<FormattedCharSequence> body = font.split(Component.literal(mine.text), SCREEN_W - 48);
            for (int l = 0; l < body.size(); l++) context.text(font, body.get(l), 38, y + 13 + l * 10, 0xFFE7E9EA, false);
            // 13 units for the name line, 10 per body line, and 2 of spacing.
            y += 13 + body.size() * 10 + 2;
            String heart = (mine.liked ? "\u2665 " : "\u2661 ") + compact(mine.likes);
            context.text(font, heart, 38, y + 2, mine.liked ? 0xFFF91880 : X_GREY, false);
            // Toggling flips liked and moves the count by one, so two taps return to the starting
            // value.
            hits.add(new Hit(34, y - 1, font.width(heart) + 8, 12, () -> {
                mine.liked = !mine.liked;
                mine.likes += mine.liked ? 1 : -1;
            }));
            y += 14;
            context.fill(0, y + 3, SCREEN_W, y + 4, X_LINE);
            y += 9;
        }

        if (posts == null) {
            // Nothing exposed yet: show an empty-feed note when there are no posts either.
            if (phone.xPosts().isEmpty()) {
                // The empty-feed note shows only when there are neither exposed posts nor own
                // posts.
                String calm = "You're all caught up";
                context.text(font, calm, (SCREEN_W - font.width(calm)) / 2, y + 20, X_GREY, false);
            }
            context.disableScissor();
            // maxScroll is the content bottom in unscrolled coordinates minus the visible bottom
            // (SCREEN_H - 20). Content ending at 500 with scroll 0 allows 500 - 444 = 56.
            maxScroll = Math.max(0, y + scroll - (SCREEN_H - 20));
            hits.removeIf(hit -> {
                if (hit.y() > 91 && hit.y() < 98) {}
                return false;
            });
            return;
        }

        // Every exposed post shares the same fixed author, badge and timestamp from exposedAt.
        for (int i = 0; i < posts.size(); i++) {
            avatar(context, "ZachXBT", 10, y, 22);
            context.text(font, "ZachXBT", 38, y + 1, 0xFFFFFFFF, false);
            // Verified badge after the name.
            int nx = 38 + font.width("ZachXBT") + 3;
            // A round badge placed 3 units after the name.
            Glass.rounded(context, nx, y + 1, nx + 8, y + 9, 4, 0xFF1D9BF0);
            context.text(font, "@zachxbt \u00B7 " + ago(phone.exposedAt()), nx + 11, y + 1, X_GREY, false);
            List<FormattedCharSequence> body = font.split(Component.literal(posts.get(i)), SCREEN_W - 48);
            for (int l = 0; l < body.size(); l++)
                context.text(font, body.get(l), 38, y + 13 + l * 10, 0xFFE7E9EA, false);
            y += 13 + body.size() * 10 + 2;
            // Stats row only under the first post.
            if (i == 0) {
                // The four exposeStats values are read as replies, reposts, likes and views, in
                // that order.
                long[] s = phone.exposeStats();
                String stats = compact(s[0]) + " replies   " + compact(s[1]) + " reposts   "
                        + compact(s[2]) + " likes   " + compact(s[3]) + " views";
                // The stats line is cut to width rather than wrapped.
                context.text(font, font.plainSubstrByWidth(stats, SCREEN_W - 44), 38, y + 2, X_GREY, false);
                y += 14;
            }
            context.fill(0, y + 3, SCREEN_W, y + 4, X_LINE);
            y += 9;
        }
        context.disableScissor();
        // Same scroll-limit formula as the branch with no exposed posts.
        maxScroll = Math.max(0, y + scroll - (SCREEN_H - 20));
    }

    /**
     * X composer text. charTyped caps it at 300 characters, and postX clears it on success.
     */
    String xDraft = "";
    

    // Spotify colours: #1ed760 accent, #b3b3b3 muted, near-black body.
    static final int SP_GREEN = 0xFF1ED760;
    static final int SP_MUTED = 0xFFB3B3B3;
    static final int SP_BG = 0xFF121212;
    static final int SP_ROW_HOT = 0xFF1F1F1F;
    /**
     * Mouse x from the last drawSpotifyPlayer call. The seek and volume actions run later from
     * mouseClicked with no coordinates, so they read this value instead.
     */
    float spMouseX;
    /**
     * True from a click on the volume bar until the mouse is released. While it is set, each frame
     * sets the volume from the mouse x.
     */
    boolean spVolumeDrag;

    /**
     * A non-null result from phone.postX is an error: it is shown as a toast and the draft is
     * kept. On success the composer clears, loses focus and the feed scrolls back to the top.
     */
    void postX() {
        String problem = phone.postX(xDraft);
        if (problem != null) {
            say(problem);
            return;
        }
        xDraft = "";
        xFocused = false;
        scroll = 0;
        LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.5f);
    }

    // ---- Spotify window ----
    //
    // Layers: the library, a playlist sheet that slides in from the right over it, a mini bar,
    // and the full player that slides up from the bottom over everything.
    //   spPlayerAnim: 1 = full player on screen, 0 = player hidden.
    //   spListAnim:   0 = no playlist open, 1 = playlist sheet fully in.

    /** Whether the full player is open. */
    boolean spPlayerOpen = true;
    /**
     * Starts at 1, with spPlayerOpen true, so the player shows at once without sliding.
     */
    float spPlayerAnim = 1;
    /**
     * Moves each frame toward 1 while spList is set and toward 0 once it is cleared.
     */
    float spListAnim;

    /** The open playlist; spListShown keeps it drawn while the sheet slides out. */
    SpotifyWeb.Playlist spList;
    /**
     * Set whenever spList is set, and cleared only once spListAnim reaches 0, so the sheet can
     * finish sliding out.
     */
    SpotifyWeb.Playlist spListShown;

    /**
     * Library scroll, clamped to spMaxScroll in mouseScrolled.
     */
    int spScroll;
    /** Scroll of the open playlist's songs, kept apart from the library's. */
    int spListScroll;
    /**
     * Upper bounds for the two scrolls, recomputed from content height each time the library or
     * playlist is drawn.
     */
    int spMaxScroll;
    int spListMaxScroll;
    /**
     * System.nanoTime of the previous drawSpotify call. 0 means there was no previous frame, which
     * gives dt 0.
     */
    long spLastFrame;

    /** Status note shown as a banner, and when it appeared. */
    String spStatus;
    /**
     * When spStatus last changed. The banner goes after 4500 ms.
     */
    long spStatusAt;

    // Back to the full player with no playlist open.
    void spotifyReset() {
        // Called from openApp. Clearing spLastFrame stops the first frame after a gap from taking
        // a large time step.
        spPlayerOpen = true;
        spPlayerAnim = 1;
        spList = null;
        spListShown = null;
        spListAnim = 0;
        spScroll = 0;
        spListScroll = 0;
        spLastFrame = 0;
    }

    /**
     * Smoothstep: 0 and 1 stay fixed, 0.25 maps to 0.15625 and 0.5 stays 0.5. It eases both ends
     * of a slide.
     */
    static float smooth(float t) {
        return t * t * (3 - 2 * t);
    }

    /**
     * Moves linearly toward the target at 4.2 units per second without overshooting. A full 0-to-1
     * slide takes about 0.24 s, and with dt capped at 0.05 a single frame moves at most 0.21.
     */
    static float approach(float from, float to, float dt) {
        float step = dt * 4.2f;
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    

    void drawSpotify(GuiGraphicsExtractor context, float mx, float my) {
        // Frame time in seconds: 0 on the first frame, and at most 0.05, so a stall does not make
        // a slide jump.
        long frame = System.nanoTime();
        float dt = spLastFrame == 0 ? 0 : Math.min(0.05f, (frame - spLastFrame) / 1e9f);
        spLastFrame = frame;
        spPlayerAnim = approach(spPlayerAnim, spPlayerOpen ? 1 : 0, dt);
        spListAnim = approach(spListAnim, spList != null ? 1 : 0, dt);
        // Keeps drawing the last playlist while its sheet slides out, and forgets it once the
        // sheet is fully out.
        if (spList != null) spListShown = spList;
        else if (spListAnim == 0) spListShown = null;
        float player = smooth(spPlayerAnim);
        float list = smooth(spListAnim);
        // Adopts a new shared status note and restarts its timer. The same note seen again is not
        // re-timed.
        String note = SpotifyWeb.status();
        if (note != null && !note.equals(spStatus)) {
            spStatus = note;
            spStatusAt = System.currentTimeMillis();
        }
        // After 4500 ms the banner goes away.
        if (spStatus != null && System.currentTimeMillis() - spStatusAt > 4500) {
            // Clear the shared note too, or it would show again right away.
            if (spStatus.equals(SpotifyWeb.status())) SpotifyWeb.clearStatus();
            spStatus = null;
        }

        // Clip everything to the phone screen.
        context.enableScissor(0, 0, SCREEN_W, SCREEN_H);
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, SP_BG);
        // The mini bar appears only when something is active. Each layer takes input only when
        // settled: the library when both animations are at 0, the sheet when the player is at 0
        // and the sheet at 1, the mini bar when the player is at 0, and the player when it is at
        // 1.
        boolean miniShown = Spotify.active();

        // Each surface only takes input once it has settled in place.

        // Library, playlist sheet and mini bar show while the full player is not fully open.
        if (player < 1) {
            // Library slides a little left as the playlist sheet comes in from the right,
            // with a dim between them.
            if (list < 1)
                layer(context, -list * 70, 0, spPlayerAnim == 0 && spListAnim == 0, mx, my,
                        (x, y) -> drawSpotifyLibrary(context, x, y, miniShown));
            // The playlist sheet comes in from the right edge over a black dim that grows to alpha
            // 144 as list reaches 1.
            if (spListShown != null) {
                // dim << 24 puts the value in the alpha byte of an otherwise black colour.
                int dim = Math.round(list * 144);
                if (dim > 0) context.fill(0, 0, SCREEN_W, SCREEN_H, dim << 24);
                layer(context, (1 - list) * SCREEN_W, 0, spPlayerAnim == 0 && spListAnim == 1, mx, my,
                        (x, y) -> drawSpotifyPlaylist(context, x, y, spListShown, miniShown));
            }
            // The mini bar rides up with the player: at player 1 it sits 344 units higher, and
            // drawSpotifyMini fades it by 1 - player.
            if (miniShown)
                layer(context, 0, player * -(SCREEN_H - 120), spPlayerAnim == 0, mx, my,
                        (x, y) -> drawSpotifyMini(context, x, y, 1 - player));
        }
        // Full player slides up from the bottom.
        if (player > 0)
            layer(context, 0, (1 - player) * SCREEN_H, spPlayerAnim == 1, mx, my,
                    (x, y) -> drawSpotifyPlayer(context, x, y));

        // Status banner, drawn on top.
        if (spStatus != null) {
            // Banner text is cut to fit with an ellipsis, then boxed with 8 units of padding on
            // each side, 92 units above the bottom.
            String text = fitText(spStatus, SCREEN_W - 40);
            int bw = font.width(text) + 16;
            int by = SCREEN_H - 92;
            Glass.rounded(context, (SCREEN_W - bw) / 2, by, (SCREEN_W + bw) / 2, by + 18, 9, 0xF0282828);
            context.text(font, text, (SCREEN_W - font.width(text)) / 2, by + 5, 0xFFFFFFFF, false);
        }
        context.disableScissor();
    }

    /** Draws one surface shifted by (dx, dy). Unless interactive, it gets no mouse position and
     *  the hits it added are dropped. */
    void layer(GuiGraphicsExtractor context, float dx, float dy, boolean interactive,
               float mx, float my, SpLayer layer) {
        // Remembers how many hits existed, so this surface's own hits can be removed afterwards.
        int before = hits.size();
        context.pose().pushMatrix();
        context.pose().translate(dx, dy);
        // A non-interactive surface gets -1000, -1000, far outside every hover test, so nothing
        // lights up while it slides.
        layer.draw(interactive ? mx : -1000, interactive ? my : -1000);
        context.pose().popMatrix();
        // Drops the hits this surface just added, so a sliding surface cannot be clicked.
        if (!interactive) while (hits.size() > before) hits.removeLast();
    }

    // ==== Library ====

    void drawSpotifyLibrary(GuiGraphicsExtractor context, float mx, float my, boolean miniShown) {
        // Opaque by itself, so what rides underneath it in a slide never shows through.
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, SP_BG);
        // The logo and title stay visible in every state below.
        spotifyLogo(context, 14, 36, 18, SP_BG);
        scaled(context, "Your Library", 38, 38, 1.4f, 0xFFFFFFFF);
        // Bottom of the list area: 70 units up when the mini bar shows, otherwise 20, which gives
        // 394 or 444.
        int bottom = SCREEN_H - (miniShown ? 70 : 20);

        // Without a Client ID, show the setup steps.
        if (!SpotifyWeb.hasClientId()) {
            // Without a saved Client ID, only the setup steps are shown.
            drawSpotifyConnect(context, mx, my, 66);
            return;
        }
        // Signed out: a short explanation and a sign-in pill.
        if (!SpotifyWeb.signedIn()) {
            int py = 90;
            drawCentered(context, font, "See your playlists here", SCREEN_W / 2f, py, 1.2f, 0xFFFFFFFF);
            List<FormattedCharSequence> why = font.split(
                    Component.literal("Sign in with Spotify to open Liked Songs and your playlists from the phone."),
                    SCREEN_W - 40);
            for (int l = 0; l < why.size(); l++)
                context.text(font, why.get(l), (SCREEN_W - font.width(why.get(l))) / 2, py + 16 + l * 11, SP_MUTED, false);
            int by = py + 26 + why.size() * 11;
            // While sign-in is pending the pill has no action, so it is drawn grey and gets no
            // hit.
            boolean busy = SpotifyWeb.signingIn();
            pill(context, busy ? "Waiting for browser..." : "Sign in with Spotify", (SCREEN_W - 150) / 2, by, 150,
                    mx, my, busy ? null : SpotifyWeb::signIn);
            // Lets the user replace the saved Client ID.
            String reset = "Use a different Client ID";
            int rw = font.width(reset);
            context.text(font, reset, (SCREEN_W - rw) / 2, by + 34, SP_MUTED, false);
            // Replacing the Client ID pastes from the clipboard, the same as the setup card does.
            hits.add(new Hit((SCREEN_W - rw) / 2 - 4, by + 30, rw + 8, 16, this::pasteSpotifyClientId));
            return;
        }
        List<SpotifyWeb.Playlist> playlists = SpotifyWeb.playlists();
        // Null means the playlists are not loaded. A fetch starts only when none is running, so
        // repeated frames do not stack requests.
        if (playlists == null) {
            if (!SpotifyWeb.busy()) SpotifyWeb.refreshPlaylists();
            drawCentered(context, font, "Loading your library...", SCREEN_W / 2f, 120, 1, SP_MUTED);
            return;
        }
        // Refresh button.
        String redo = SpotifyWeb.busy() ? "..." : "\u21BB";
        // The refresh glyph becomes ... while a fetch is busy, but its hit stays active either
        // way.
        boolean hotRedo = mx >= SCREEN_W - 30 && mx < SCREEN_W - 8 && my >= 34 && my < 54;
        drawCentered(context, font, redo, SCREEN_W - 19, 44, 1.3f, hotRedo ? 0xFFFFFFFF : SP_MUTED);
        hits.add(new Hit(SCREEN_W - 30, 34, 22, 20, SpotifyWeb::refreshPlaylists));

        // Scrolling playlist rows, clipped below the header.
        int listTop = 62;
        int row = 48;
        context.enableScissor(0, listTop, SCREEN_W, bottom);
        // Rows start just below the header, shifted up by spScroll.
        int y = listTop + 4 - spScroll;
        for (SpotifyWeb.Playlist p : playlists) {
            // Only rows that overlap the visible band are drawn.
            if (y + row > listTop && y < bottom) {
                // Hover is limited to the visible part of the row, so a row hidden under the
                // header does not light up.
                boolean hot = mx >= 0 && mx < SCREEN_W && my >= Math.max(y, listTop)
                        && my < Math.min(y + row, bottom);
                if (hot) context.fill(0, y, SCREEN_W, y + row, SP_ROW_HOT);
                playlistCover(context, p, 12, y + 5, 38);
                context.text(font, fitText(p.name(), SCREEN_W - 70), 58, y + 13,
                        p.equals(spList) ? SP_GREEN : 0xFFFFFFFF, false);
                // The liked list shows its song count; other playlists show their owner.
                String sub = "Playlist \u00B7 " + (p.id().equals("liked") ? p.count() + " songs" : p.owner());
                context.text(font, fitText(sub, SCREEN_W - 70), 58, y + 25, SP_MUTED, false);
                // Only rows mostly on screen are tappable.
                if (y >= listTop - row / 2 && y + row <= bottom + row / 2)
                    hits.add(new Hit(0, Math.max(y, listTop), SCREEN_W, Math.min(y + row, bottom) - Math.max(y, listTop),
                            () -> openSpotifyPlaylist(p)));
            }
            // y advances for every row, drawn or not, so the scroll limit counts all of them.
            y += row;
        }
        context.disableScissor();
        // Scroll limit: the content end in unscrolled coordinates minus the list bottom, plus 6
        // units of padding.
        spMaxScroll = Math.max(0, y + spScroll - bottom + 6);
    }

    void openSpotifyPlaylist(SpotifyWeb.Playlist p) {
        // Opens the playlist sheet and loads its songs.
        spList = p;
        // spListShown is set directly so the sheet has something to draw on its very first frame.
        // The songs load separately.
        spListShown = p;
        spListScroll = 0;
        SpotifyWeb.loadSongs(p);
    }

    /** Setup steps for connecting a Spotify app by its Client ID. */
    void drawSpotifyConnect(GuiGraphicsExtractor context, float mx, float my, int top) {
        // Setup card, 230 units tall. Each step is wrapped to the card width.
        Glass.rounded(context, 12, top, SCREEN_W - 12, top + 230, 12, 0xFF1E1E1E);
        context.text(font, "Connect your Spotify", 22, top + 12, 0xFFFFFFFF, false);
        // A null entry marks where the tappable redirect URI line goes.
        String[] steps = {
                "1. Open the Spotify developer dashboard and make an app (any name).",
                "2. Add this Redirect URI (tap to copy):",
                null, // the uri itself, tappable
                "3. Tick Web API, save, then copy its Client ID.",
                "4. Tap Paste Client ID below.",
        };
        int y = top + 30;
        for (String step : steps) {
            if (step == null) {
                String uri = "http://127.0.0.1:43821/callback";
                // Hover and hit both cover just the URI text. Tapping copies it to the clipboard
                // and shows a toast.
                boolean hot = mx >= 22 && mx < 22 + font.width(uri) && my >= y - 2 && my < y + 10;
                context.text(font, uri, 22, y, hot ? 0xFF3BE477 : SP_GREEN, false);
                hits.add(new Hit(20, y - 2, font.width(uri) + 4, 12, () -> {
                    minecraft.keyboardHandler.setClipboard(uri);
                    say("Copied");
                }));
                y += 14;
                continue;
            }
            for (FormattedCharSequence line : font.split(Component.literal(step), SCREEN_W - 46)) {
                context.text(font, line, 22, y, SP_MUTED, false);
                y += 11;
            }
            // An extra 3 units between steps.
            y += 3;
        }
        // Two pills below the last step: one opens the dashboard, the other pastes the Client ID.
        pill(context, "Open dashboard", 22, y + 6, SCREEN_W - 44, mx, my,
                SpotifyWeb::openDashboard);
        pill(context, "Paste Client ID", 22, y + 34, SCREEN_W - 44, mx, my,
                this::pasteSpotifyClientId);
    }

    void pasteSpotifyClientId() {
        // setClientId checks the clipboard text. The toast says which way it went.
        if (SpotifyWeb.setClientId(minecraft.keyboardHandler.getClipboard()))
            say("Client ID saved");
        else
            say("Copy the Client ID first (32 letters and numbers)");
    }



    
    
    
    

    
    
    
    
    

    // Spotify app: the player, or a library of playlists with the mini player below.
    
    
    

    void pill(GuiGraphicsExtractor context, String label, int x, int y, int w,
                      float mx, float my, Runnable action) {
        // A null action marks a disabled pill: grey, with a muted label, no hover and no hit.
        boolean hot = action != null && mx >= x && mx < x + w && my >= y && my < y + 24;
        Glass.rounded(context, x, y, x + w, y + 24, 12,
                action == null ? 0xFF2A2A2A : hot ? 0xFF3BE477 : SP_GREEN);
        context.text(font, label, x + (w - font.width(label)) / 2, y + 8,
                action == null ? SP_MUTED : 0xFF000000, false);
        if (action != null) hits.add(new Hit(x, y, w, 24, action));
    }

    void playlistCover(GuiGraphicsExtractor context, SpotifyWeb.Playlist p, int x, int y, int size) {
        // The liked pseudo-playlist gets a gradient with a heart instead of a cover image.
        if (p.id().equals("liked")) {
            roundedGradient(context, x, y, x + size, y + size, 3, 0xFF4B1CF2, 0xFF8FC9C0);
            drawCentered(context, font, "\u2665", x + size / 2f, y + size / 2f + 0.5f,
                    size / 18f, 0xFFFFFFFF);
            return;
        }
        // cover returns a texture id once the image is available. Until then, a grey tile with a
        // note glyph stands in.
        Identifier cover = SpotifyWeb.cover(p.image());
        if (cover != null) {
            // The blit uses the texture's own square size, so the whole image is shrunk into the
            // box.
            int n = SpotifyWeb.coverSize(p.image());
            context.blit(RenderPipelines.GUI_TEXTURED, cover, x, y,
                    0, 0, size, size, n, n, n, n);
        } else {
            Glass.rounded(context, x, y, x + size, y + size, 3, 0xFF282828);
            drawCentered(context, font, "\u266a", x + size / 2f, y + size / 2f, size / 20f, 0xFF7F7F7F);
        }
    }

    /// A playlist page with its songs.
    void drawSpotifyPlaylist(GuiGraphicsExtractor context, float mx, float my,
                                     SpotifyWeb.Playlist p, boolean miniShown) {
        // The sheet paints its own opaque background so the library behind it does not show
        // through.
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, SP_BG);
        int bottom = SCREEN_H - (miniShown ? 70 : 20);
        context.enableScissor(0, 30, SCREEN_W, bottom);
        // The whole page, header included, scrolls by spListScroll.
        int y = -spListScroll;
        roundedGradient(context, 0, y, SCREEN_W, y + 230, 0,
                p.id().equals("liked") ? 0xFF3A2380 : 0xFF2E2E3A, SP_BG);
        int cover = 116;
        // The cover is 116 units, centred: x = (220 - 116) / 2 = 52.
        int cx = (SCREEN_W - cover) / 2;
        playlistCover(context, p, cx, y + 48, cover);
        scaled(context, fitText(p.name(), (int) ((SCREEN_W - 70) / 1.3f)), 16, y + 176, 1.3f, 0xFFFFFFFF);
        List<SpotifyWeb.Song> songs = SpotifyWeb.songs(p.id());
        String sub = (p.owner().isBlank() ? "" : p.owner() + " \u00b7 ") + p.count() + " songs";
        context.text(font, fitText(sub, SCREEN_W - 70), 16, y + 194, SP_MUTED, false);
        int px = SCREEN_W - 34, py = y + 186;
        // The play button is round, so hover uses the distance from its centre, with radius 17.
        boolean hotPlay = Math.hypot(mx - px, my - py) < 17;
        Glass.rounded(context, px - 17, py - 17, px + 17, py + 17, 17,
                hotPlay ? 0xFF3BE477 : SP_GREEN);
        triangle(context, px - 5, py - 7, 13, 14, true, 0xFF000000);
        // This button passes a null song uri; the song rows pass their own.
        hits.add(new Hit(px - 17, py - 17, 34, 34, () -> SpotifyWeb.play(p, null)));
        // Songs start 216 units below the page top.
        y += 216;
        // Null songs means still loading; an empty list means there is nothing to show. Both cases
        // add 30 units.
        if (songs == null) {
            context.text(font, "Loading...", 16, y + 10, SP_MUTED, false);
            y += 30;
        } else if (songs.isEmpty()) {
            context.text(font, "Nothing here", 16, y + 10, SP_MUTED, false);
            y += 30;
        }
        // The playing song is matched by title, so every row with the current track's name is
        // marked.
        String playing = Spotify.active() ? Spotify.title() : null;
        if (songs != null) for (SpotifyWeb.Song song : songs) {
            // Rows outside the visible band are skipped but still advance y, so the scroll limit
            // counts them.
            if (y + 34 > 30 && y < bottom) {
                boolean hot = mx >= 0 && mx < SCREEN_W
                        && my >= Math.max(y, 30) && my < Math.min(y + 34, bottom);
                if (hot) context.fill(0, y, SCREEN_W, y + 34, SP_ROW_HOT);
                Identifier art = SpotifyWeb.cover(song.image());
                if (art != null) {
                    int n = SpotifyWeb.coverSize(song.image());
                    context.blit(RenderPipelines.GUI_TEXTURED, art, 12, y + 4,
                            0, 0, 26, 26, n, n, n, n);
                } else {
                    Glass.rounded(context, 12, y + 4, 38, y + 30, 2, 0xFF282828);
                }
                boolean now = song.name().equals(playing);
                context.text(font, fitText(song.name(), SCREEN_W - 60), 46, y + 7,
                        now ? SP_GREEN : 0xFFFFFFFF, false);
                context.text(font, fitText(song.artists(), SCREEN_W - 60), 46, y + 19,
                        SP_MUTED, false);
                // The hit covers only the visible part of the row, and only when more than 8 units
                // of it show.
                int top = Math.max(y, 30), end = Math.min(y + 34, bottom);
                if (end - top > 8) hits.add(new Hit(0, top, SCREEN_W, end - top,
                        () -> SpotifyWeb.play(p, song.uri())));
            }
            y += 34;
        }
        context.disableScissor();
        // Same scroll-limit formula as the library, for the playlist's own scroll.
        spListMaxScroll = Math.max(0, y + spListScroll - bottom + 6);
        // The back button is drawn after the scissor is lifted and after the rows, so it stays
        // fixed over the list and wins clicks.
        Glass.rounded(context, 8, 34, 30, 56, 11, 0x90000000);
        chevronLeft(context, 18, 45, 0xFFFFFFFF);
        hits.add(new Hit(6, 32, 28, 26, () -> spList = null));
    }

    /// Mini player pinned across the bottom of the screen.
    void drawSpotifyMini(GuiGraphicsExtractor context, float mx, float my, float shown) {
        // The bar spans the screen with 8 units of margin, from 66 to 24 units above the bottom.
        int x1 = 8, x2 = SCREEN_W - 8, y1 = SCREEN_H - 66, y2 = SCREEN_H - 24;
        // shown is 1 - player: fully opaque when the player is gone, and skipped entirely below
        // alpha 8.
        int alpha = Math.round(255 * shown);
        if (alpha < 8) return;
        int bg = Spotify.artColor();
        Glass.rounded(context, x1, y1, x2, y2, 8, (alpha << 24) | (bg & 0xFFFFFF));
        // The bar opens the player, except for its last 36 units, which hold the play/pause hit.
        hits.add(new Hit(x1, y1, x2 - x1 - 36, y2 - y1, () -> spPlayerOpen = true));
        // prepareArt reports whether album art is ready to blit.
        if (Spotify.prepareArt()) {
            int n = Spotify.artSize();
            context.blit(RenderPipelines.GUI_TEXTURED, Spotify.ART, x1 + 6, y1 + 6,
                    0, 0, 30, 30, n, n, n, n);
        } else {
            Glass.rounded(context, x1 + 6, y1 + 6, x1 + 36, y1 + 36, 3, 0xFF282828);
        }
        // Text and controls carry the same fade alpha as the bar.
        int fade = alpha << 24;
        context.text(font, fitText(Spotify.title(), x2 - x1 - 90), x1 + 44, y1 + 10,
                fade | 0xFFFFFF, false);
        context.text(font, fitText(Spotify.artist(), x2 - x1 - 90), x1 + 44, y1 + 22,
                fade | 0xB3B3B3, false);
        int cx = x2 - 20, cy = (y1 + y2) / 2;
        boolean hot = mx >= cx - 14 && mx < cx + 14 && my >= cy - 14 && my < cy + 14;
        int ink = fade | (hot ? 0xFFFFFF : 0xE6E6E6);
        // Two bars for pause while playing, a triangle otherwise.
        if (Spotify.playing()) {
            context.fill(cx - 5, cy - 6, cx - 2, cy + 6, ink);
            context.fill(cx + 2, cy - 6, cx + 5, cy + 6, ink);
        } else {
            triangle(context, cx - 4, cy - 6, 11, 12, true, ink);
        }
        hits.add(new Hit(cx - 16, cy - 16, 32, 32, Spotify::playPause));
        double length = Spotify.length();
        // The progress line shows only when a track length is known. The ratio is clamped to 0..1.
        if (length > 0) {
            int filled = x1 + 6 + (int) Math.round((x2 - x1 - 12)
                    * Mth.clamp(Spotify.position() / length, 0, 1));
            context.fill(x1 + 6, y2 - 2, x2 - 6, y2 - 1, fade | 0x4D4D4D);
            context.fill(x1 + 6, y2 - 2, filled, y2 - 1, fade | 0xFFFFFF);
        }
    }

    /// The now playing view.
    void drawSpotifyPlayer(GuiGraphicsExtractor context, float mx, float my) {
        // Kept for the seek and volume actions, which run later without coordinates.
        spMouseX = mx;
        boolean active = Spotify.active();
        // While something is active, the gradient starts from the album colour.
        roundedGradient(context, 0, 0, SCREEN_W, SCREEN_H, corner,
                active ? Spotify.artColor() : 0xFF1A1A1A, SP_BG);
        // The collapse chevron sets spPlayerOpen false, which slides the player down to the
        // library.
        if (!desktop) {
            boolean hotDown = mx >= 6 && mx < 34 && my >= 30 && my < 56;
            chevronDown(context, 20, 42, hotDown ? 0xFFFFFFFF : 0xE0FFFFFF);
            hits.add(new Hit(6, 30, 28, 26, () -> spPlayerOpen = false));
        }
        // Nothing active: explain why, and on supported systems offer to launch Spotify or open
        // the library.
        if (!active) {
            int logo = 64;
            spotifyLogo(context, (SCREEN_W - logo) / 2, 120, logo, SP_BG);
            boolean supported = Spotify.supported();
            String head = supported ? "Nothing playing" : "Not on this computer";
            drawCentered(context, font, head, SCREEN_W / 2f, 210, 1.3f, 0xFFFFFFFF);
            List<FormattedCharSequence> lines = font.split(
                    Component.literal(supported
                            ? "Open Spotify on your PC and play something, or pick a playlist from your library."
                            : "The Spotify app works with Spotify on Windows and Mac."),
                    SCREEN_W - 40);
            for (int l = 0; l < lines.size(); l++)
                context.text(font, lines.get(l), (SCREEN_W - font.width(lines.get(l))) / 2,
                        228 + l * 11, SP_MUTED, false);
            if (supported) {
                int by = 236 + lines.size() * 11;
                pill(context, "Open Spotify", (SCREEN_W - 110) / 2, by, 110, mx, my,
                        () -> { Spotify.launch(); say("Opening Spotify..."); });
                pill(context, "Your Library", (SCREEN_W - 110) / 2, by + 30, 110, mx, my,
                        () -> spPlayerOpen = false);
            }
            return;
        }
        // Small header at 0.75 scale, centred at the top.
        String from = "PLAYING FROM YOUR PC";
        context.pose().pushMatrix();
        context.pose().translate(SCREEN_W / 2f, 36);
        context.pose().scale(0.75f, 0.75f);
        context.text(font, from, -font.width(from) / 2, 0, 0xE0FFFFFF, false);
        context.pose().popMatrix();
        String album = Spotify.album();
        if (!album.isBlank()) {
            String shown = fitText(album, SCREEN_W - 80);
            context.text(font, shown, (SCREEN_W - font.width(shown)) / 2, 46, 0xFFFFFFFF, false);
        }
        // The art is 40 units narrower than the screen, but leaves at least 250 units below it:
        // min(180, 214) = 180 at the default size.
        int art = Math.min(SCREEN_W - 40, SCREEN_H - 250);
        int ax = (SCREEN_W - art) / 2, ay = 64;
        Glass.draw(context, ax, ay, ax + art, ay + art, 4, 0x60000000, true);
        if (Spotify.prepareArt()) {
            int n = Spotify.artSize();
            context.blit(RenderPipelines.GUI_TEXTURED, Spotify.ART, ax, ay,
                    0, 0, art, art, n, n, n, n);
        } else {
            Glass.rounded(context, ax, ay, ax + art, ay + art, 4, 0xFF282828);
            drawCentered(context, font, "\u266a", ax + art / 2f, ay + art / 2f, 4, 0xFF7F7F7F);
        }
        // Title and artist start 16 units under the art.
        int ty = ay + art + 16;
        scaled(context, fitText(Spotify.title(), (int) ((SCREEN_W - 40) / 1.3f)),
                20, ty, 1.3f, 0xFFFFFFFF);
        context.text(font, fitText(Spotify.artist(), SCREEN_W - 40), 20, ty + 16,
                SP_MUTED, false);
        double length = Spotify.length(), position = Spotify.position();
        int bx1 = 20, bx2 = SCREEN_W - 20, by = ty + 36;
        // The hover band is a little larger than the 3-unit bar, so the bar is easier to grab.
        boolean overBar = mx >= bx1 - 2 && mx < bx2 + 2 && my >= by - 6 && my < by + 9;
        Glass.rounded(context, bx1, by, bx2, by + 3, 1, 0x4DFFFFFF);
        // Filled width is the played fraction: 30 s of 120 s fills 45 of 180 units.
        int filled = length > 0
                ? bx1 + (int) Math.round((bx2 - bx1) * Mth.clamp(position / length, 0, 1))
                : bx1;
        if (filled > bx1) Glass.rounded(context, bx1, by, filled, by + 3, 1,
                overBar ? SP_GREEN : 0xFFFFFFFF);
        // The knob shows only while hovering.
        if (overBar) Glass.rounded(context, filled - 4, by - 3, filled + 4, by + 5, 4, 0xFFFFFFFF);
        if (length > 0) {
            // The seek hit exists only with a known length. It seeks to the fraction of the bar
            // under spMouseX, clamped to 0..1.
            hits.add(new Hit(bx1 - 2, by - 6, bx2 - bx1 + 4, 15,
                    () -> Spotify.seek(Mth.clamp((spMouseX - bx1) / (double) (bx2 - bx1), 0, 1) * length)));
            String at = clock(position);
            String left = "-" + clock(Math.max(0, length - position));
            context.pose().pushMatrix();
            context.pose().translate(bx1, by + 8);
            context.pose().scale(0.75f, 0.75f);
            context.text(font, at, 0, 0, SP_MUTED, false);
            // Remaining time is right-aligned inside the 0.75-scaled space, whose width is the bar
            // width divided by 0.75.
            context.text(font, left, (int) ((bx2 - bx1) / 0.75f) - font.width(left), 0, SP_MUTED, false);
            context.pose().popMatrix();
        }
        // The transport row sits 40 units below the bar.
        int cy = by + 40, cx = SCREEN_W / 2;
        boolean playing = Spotify.playing();
        // Round play button; hover is tested by distance, radius 20.
        boolean hotPlay = Math.hypot(mx - cx, my - cy) < 20;
        Glass.rounded(context, cx - 20, cy - 20, cx + 20, cy + 20, 20,
                hotPlay ? 0xFFF0F0F0 : 0xFFFFFFFF);
        if (playing) {
            context.fill(cx - 6, cy - 7, cx - 2, cy + 7, 0xFF000000);
            context.fill(cx + 2, cy - 7, cx + 6, cy + 7, 0xFF000000);
        } else {
            triangle(context, cx - 5, cy - 8, 14, 16, true, 0xFF000000);
        }
        hits.add(new Hit(cx - 20, cy - 20, 40, 40, Spotify::playPause));
        // Previous: a bar and a left-pointing triangle, 62 units left of centre.
        int px = cx - 62;
        boolean hotPrev = mx >= px - 14 && mx < px + 14 && my >= cy - 14 && my < cy + 14;
        context.fill(px - 8, cy - 7, px - 6, cy + 7, hotPrev ? 0xFFFFFFFF : 0xFFE0E0E0);
        triangle(context, px - 6, cy - 7, 13, 14, false, hotPrev ? 0xFFFFFFFF : 0xFFE0E0E0);
        hits.add(new Hit(px - 14, cy - 14, 28, 28, Spotify::previous));
        // Next mirrors it, 62 units right of centre.
        int nx = cx + 62;
        boolean hotNext = mx >= nx - 14 && mx < nx + 14 && my >= cy - 14 && my < cy + 14;
        triangle(context, nx - 7, cy - 7, 13, 14, true, hotNext ? 0xFFFFFFFF : 0xFFE0E0E0);
        context.fill(nx + 6, cy - 7, nx + 8, cy + 7, hotNext ? 0xFFFFFFFF : 0xFFE0E0E0);
        hits.add(new Hit(nx - 14, cy - 14, 28, 28, Spotify::next));
        // Volume bar, 40 units in from each side and 38 units below the transport row.
        int vy = cy + 38, vx1 = 40, vx2 = SCREEN_W - 40;
        float volume = Spotify.volume();
        // While dragging, the mouse x sets the volume every frame, clamped to 0..1.
        if (spVolumeDrag) {
            volume = Mth.clamp((mx - vx1) / (float) (vx2 - vx1), 0, 1);
            Spotify.setVolume(volume);
        }
        // Dragging keeps the bar highlighted even when the mouse leaves it.
        boolean overVolume = spVolumeDrag || (mx >= vx1 - 4 && mx < vx2 + 4 && my >= vy - 7 && my < vy + 8);
        speaker(context, 22, vy + 1, 0, SP_MUTED);
        speaker(context, SCREEN_W - 28, vy + 1, 2, SP_MUTED);
        Glass.rounded(context, vx1, vy, vx2, vy + 3, 1, 0x4DFFFFFF);
        // A negative volume means none is known. The bar then has no fill, no knob and no hit.
        if (volume >= 0) {
            int knob = vx1 + Math.round((vx2 - vx1) * volume);
            if (knob > vx1) Glass.rounded(context, vx1, vy, knob, vy + 3, 1,
                    overVolume ? SP_GREEN : 0xFFFFFFFF);
            if (overVolume) Glass.rounded(context, knob - 4, vy - 3, knob + 4, vy + 5, 4, 0xFFFFFFFF);
            // Clicking starts a drag and sets the volume from where the click landed.
            hits.add(new Hit(vx1 - 4, vy - 7, vx2 - vx1 + 8, 15, () -> {
                spVolumeDrag = true;
                Spotify.setVolume((spMouseX - vx1) / (vx2 - vx1));
            }));
        } else if (overVolume) {
            // The explanation shows only while hovering the unusable bar.
            String why = "Play something to change the volume";
            context.pose().pushMatrix();
            context.pose().translate(SCREEN_W / 2f, vy + 7);
            context.pose().scale(0.75f, 0.75f);
            context.text(font, why, -font.width(why) / 2, 0, SP_MUTED, false);
            context.pose().popMatrix();
        }
        String device = "Listening on this computer";
        context.text(font, device, (SCREEN_W - font.width(device)) / 2, vy + 20, SP_GREEN, false);
    }

    /**
     * A cone made of three fills stepping outward, then up to waves arcs, each 2 units further
     * right and one unit taller than the last.
     */
    static void speaker(GuiGraphicsExtractor context, int x, int y, int waves, int color) {
        context.fill(x, y - 1, x + 2, y + 2, color);
        context.fill(x + 2, y - 2, x + 3, y + 3, color);
        context.fill(x + 3, y - 3, x + 4, y + 4, color);
        for (int w = 1; w <= waves; w++) {
            int wx = x + 4 + w * 2, h = 1 + w;
            context.fill(wx, y - h + 1, wx + 1, y + h, color);
            context.fill(wx - 1, y - h, wx, y - h + 1, color);
            context.fill(wx - 1, y + h, wx, y + h + 1, color);
        }
    }

    /// Back arrow, two strokes meeting at a point on the left.
    static void chevronLeft(GuiGraphicsExtractor context, int cx, int cy, int color) {
        // Drawn in native pixels for thin strokes. h is the arm length (5 units) and t the stroke
        // thickness, at least 2 pixels.
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        int h = 5 * d, t = Math.max(2, d * 3 / 2);
        // Each step moves one pixel right and one pixel away from the centre line, drawing the
        // upper and lower arms together.
        for (int i = 0; i <= h; i++) {
            int x = cx * d - h / 2 + i, y = cy * d;
            context.fill(x, y - i - t / 2, x + t, y - i + t / 2 + 1, color);
            context.fill(x, y + i - t / 2, x + t, y + i + t / 2 + 1, color);
        }
        context.pose().popMatrix();
    }

    /// Down arrow, two equal strokes meeting at a point below.
    static void chevronDown(GuiGraphicsExtractor context, int cx, int cy, int color) {
        // The same method turned downward, so the two arms meet below the centre.
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        int w = 6 * d, t = Math.max(2, d * 3 / 2);
        for (int i = 0; i <= w; i++) {
            int x = cx * d, y = cy * d - w / 2 + i;
            context.fill(x - w + i - t / 2, y, x - w + i + t / 2 + 1, y + t, color);
            context.fill(x + w - i - t / 2, y, x + w - i + t / 2 + 1, y + t, color);
        }
        context.pose().popMatrix();
    }

    // Search

    
    

    String fitText(String text, int width) {
        // Returns the text unchanged when it fits. Otherwise it cuts the text to leave room for
        // "..." and appends that.
        if (font.width(text) <= width) return text;
        return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
    }

    /**
     * Whole seconds as m:ss: 125.7 becomes 2:05. There is no hour field, so 3700 gives 61:40.
     */
    static String clock(double seconds) {
        int total = (int) seconds;
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
    }

    // Shapes

    /// A solid triangle pointing right (play) or left, filled row by row.
    static void triangle(GuiGraphicsExtractor context, int x, int y, int w, int h, boolean right, int color) {
        // Filled in native pixels, one row per pixel.
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        int pw = w * d, ph = h * d, px = x * d, py = y * d;
        for (int row = 0; row < ph; row++) {
            // t rises from near 0 at the top to 1 in the middle and falls back, a triangle
            // profile, so the row lengths trace the two slanted edges.
            float t = 1f - Math.abs((row + 0.5f) / ph * 2f - 1f);
            int len = Math.round(pw * t);
            if (len > 0) {
                // Right-pointing rows start at the left edge; left-pointing rows end at the right
                // edge.
                if (right) context.fill(px, py + row, px + len, py + row + 1, color);
                else context.fill(px + pw - len, py + row, px + pw, py + row + 1, color);
            }
        }
        context.pose().popMatrix();
    }

    public static void spotifyLogo(GuiGraphicsExtractor context,
                                   int x, int y, int size, int ink) {
        // A green disc, then three arcs drawn column by column in ink.
        Glass.rounded(context, x, y, x + size, y + size, size / 2, SP_GREEN);
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        float s = size * d, ox = x * d, oy = y * d;
        // vertical position, width and thickness as fractions of size, shrinking as it goes down
        float[][] arcs = {{0.29f, 0.64f, 0.105f}, {0.47f, 0.54f, 0.085f}, {0.635f, 0.44f, 0.07f}};
        // Each arc is a parabola. drop pulls its ends down by 20% of its width, and the thickness
        // shrinks by up to 30% toward the ends.
        for (float[] a : arcs) {
            float half = a[1] * s / 2, thick = a[2] * s, mid = oy + a[0] * s, cx = ox + s * 0.5f;
            float drop = a[1] * s * 0.2f;
            for (int px = Math.round(cx - half); px < Math.round(cx + half); px++) {
                float t = (px + 0.5f - cx) / half;
                float th = thick * (1f - 0.3f * t * t);
                float top = mid + drop * t * t - th / 2;
                context.fill(px, Math.round(top), px + 1, Math.round(top + th), ink);
            }
        }
        context.pose().popMatrix();
    }

    /**
     * Always true here, so drawCamera shows the player model whenever a player exists.
     */
    boolean drawsModels() {
        return true;
    }



    
    
    

    

    // hit-testing for clickable areas
    

    

    // chat
    
    

    // camera

    void drawCamera(GuiGraphicsExtractor g, float mx, float my) {
        // The camera fills the screen below the status bar with black.
        g.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF000000);

        // Viewfinder bounds. It ends 164 units above the bottom on the phone and 96 on the desktop
        // layout, leaving room for the shutter row.
        int top = 40, bottom = SCREEN_H - (desktop ? 96 : 164), left = 10, right = SCREEN_W - 10;
        // Sky and horizon colours blend from day to night by LarpLight.night().
        float night = LarpLight.night();
        int sky = FxRender.mix(0xFF7FB2F0, 0xFF0B1026, night);
        int horizon = FxRender.mix(0xFFC7DDF5, 0xFF1C2340, night);
        // A rounded viewfinder in the horizon colour, a sky-to-horizon gradient over its upper
        // half, and a strip filling the top between the corners.
        Glass.rounded(g, left, top, right, bottom, 12, horizon);
        g.fillGradient(left, top + 12, right, (top + bottom) / 2, sky, horizon);
        g.fill(left + 12, top, right - 12, top + 12, sky);

        LocalPlayer player = minecraft.player;
        if (player != null && !drawsModels()) {
            String sorry = "The camera works when you open the laptop with its key";
            g.text(font, font.plainSubstrByWidth(sorry, right - left - 20), left + 10, (top + bottom) / 2 - 4, 0xC0FFFFFF, false);
        } else if (player != null) {
            // Model height is 62% of the viewfinder height or 90% of its width, whichever is
            // smaller.
            int w = right - left, h = bottom - top;
            float fit = Math.min(w * 0.9f, h * 0.62f);
            // The entity renderer takes gui coordinates, so the box corners and the mouse are
            // pushed through the current pose (phone offset and canvas scale).
            Vector2f a = g.pose().transformPosition(left, top, new Vector2f());
            // The box bottom is one viewfinder height below the real bottom. The scissor then cuts
            // off that lower part.
            Vector2f b = g.pose().transformPosition(right, bottom + h, new Vector2f());
            Vector2f m = g.pose().transformPosition(mx, my, new Vector2f());
            // Gui pixels per phone unit, used to convert the model size.
            float unit = (b.x - a.x) / w;
            g.enableScissor(left, top, right, bottom);
            InventoryScreen.extractEntityInInventoryFollowsMouse(g, Math.round(a.x), Math.round(a.y),
                    Math.round(b.x), Math.round(b.y), Math.round(fit * unit), 0.0625f, m.x, m.y, player);
            g.disableScissor();
        }

        // rule-of-thirds grid
        g.fill(left + (right - left) / 3, top, left + (right - left) / 3 + 1, bottom, 0x22FFFFFF);
        g.fill(left + (right - left) * 2 / 3, top, left + (right - left) * 2 / 3 + 1, bottom, 0x22FFFFFF);
        g.fill(left, top + (bottom - top) / 3, right, top + (bottom - top) / 3 + 1, 0x22FFFFFF);
        g.fill(left, top + (bottom - top) * 2 / 3, right, top + (bottom - top) * 2 / 3 + 1, 0x22FFFFFF);

        // The mode label sits 10 units under the viewfinder.
        g.text(font, "PHOTO", (SCREEN_W - font.width("PHOTO")) / 2, bottom + 10, 0xFFFFD60A, false);

        // The shutter is 52 units across, centred 52 units below the viewfinder.
        int sx = SCREEN_W / 2, sy = bottom + 52;
        boolean hot = mx >= sx - 26 && mx < sx + 26 && my >= sy - 26 && my < sy + 26;
        Glass.rounded(g, sx - 26, sy - 26, sx + 26, sy + 26, 26, 0xFFFFFFFF);
        Glass.rounded(g, sx - 22, sy - 22, sx + 22, sy + 22, 22, 0xFF000000);
        Glass.rounded(g, sx - 19, sy - 19, sx + 19, sy + 19, 19, hot ? 0xFFDDDDDD : 0xFFFFFFFF);
        // The shutter takes the photo and closes the phone.
        hits.add(new Hit(sx - 26, sy - 26, 52, 52, () -> {
            phone.takePhoto();
            onClose();
        }));

        // photo count from the screenshots folder, and the paparazzi toggle
        File folder = new File(minecraft.gameDirectory, "screenshots");
        // Counts .png files. list returns null when the folder does not exist, which counts as 0.
        String[] files = folder.list((dir, name) -> name.endsWith(".png"));
        int shots = files == null ? 0 : files.length;

        Glass.rounded(g, 24, sy - 18, 60, sy + 18, 8, 0xFF2C2C2E);
        drawCentered(g, font, String.valueOf(shots), 42, sy, 1.2f, 0xFFFFFFFF);
        // Tapping the counter creates the screenshots folder if needed, then opens it.
        hits.add(new Hit(24, sy - 18, 36, 36, () -> {
            folder.mkdirs();
            Blaze3D.openPath(folder.toPath());
        }));
        g.text(font, "Photos", 42 - font.width("Photos") / 2, sy + 22, 0xFF98989F, false);

        PaparazziModule paps = DradaNor.getModules().get(PaparazziModule.class);
        int rx = SCREEN_W - 60;
        // The toggle turns bright while the paparazzi module is on.
        Glass.rounded(g, rx, sy - 18, rx + 36, sy + 18, 18, paps.isEnabled() ? 0xFFFFD60A : 0xFF2C2C2E);
        drawCentered(g, font, "\u2735", rx + 18, sy, 1.4f, paps.isEnabled() ? 0xFF000000 : 0xFFFFFFFF);
        hits.add(new Hit(rx, sy - 18, 36, 36, () -> {
            paps.toggle();
            // The toast reads the state after toggling.
            say(paps.isEnabled() ? "Paparazzi on" : "Paparazzi off");
        }));
        g.text(font, "Paparazzi", rx + 18 - font.width("Paparazzi") / 2, sy + 22, 0xFF98989F, false);
    }

    // shopify

    String sellPrice = "";
    /**
     * Focus of the price field. charTyped then accepts only digits, separators, k/m/b suffixes and
     * $, up to 16 characters.
     */
    boolean priceFocused;
    static final int PINK = 0xFFE0559A;
    static final int PINK_HOT = 0xFFF06AAE;
    static final int GREY_BUTTON = 0xFF2C2C30;
    static final int GREY_HOT = 0xFF3A3A40;

    void drawShopify(GuiGraphicsExtractor g, float mx, float my) {
        // Title, earnings card, sell card, up to three listings, then the sales list.
        scaled(g, "Shopify", 14, 38, 2f, 0xFFFFFFFF);
        int y = 64;

        List<PhoneModule.Sale> sales = phone.sales();
        // Sales within the last 86,400,000 ms (24 hours) count toward the day totals.
        long dayAgo = System.currentTimeMillis() - 86_400_000L;
        double day = 0, all = 0;
        int dayCount = 0;
        // All-time and 24-hour sums are built in one pass.
        for (PhoneModule.Sale s : sales) {
            all += s.price();
            if (s.time() >= dayAgo) {
                day += s.price();
                dayCount++;
            }
        }

        // earnings
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 50, 12, 0xFF1C1C1E);
        g.text(font, "Last 24 hours", 22, y + 8, 0xFF98989F, false);
        scaled(g, LedgerModule.usd(day), 22, y + 20, 1.5f, 0xFF95BF47);
        // Singular only for exactly one sale.
        String sold = dayCount + (dayCount == 1 ? " sale" : " sales");
        g.text(font, sold, SCREEN_W - 22 - font.width(sold), y + 8, 0xFF98989F, false);
        String all$ = "All time " + LedgerModule.usd(all);
        g.text(font, font.plainSubstrByWidth(all$, SCREEN_W - 44), 22, y + 38, 0xFF636369, false);
        y += 58;

        // sell what's in the hand
        ItemStackView hand = held();
        // The card shows the held stack's name, or a hint when the hand is empty.
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 62, 12, 0xFF1C1C1E);
        g.text(font, "Sell item in hand", 22, y + 7, 0xFFFFFFFF, false);
        g.text(font, font.plainSubstrByWidth(hand.label(), SCREEN_W - 44), 22, y + 18, hand.empty() ? 0xFF636369 : 0xFF98989F, false);

        // The price field is 118 units wide (220 - 44 - 58), leaving room for the 52-unit Sell
        // button and a 6-unit gap.
        int fx = 22, fy = y + 32, fw = SCREEN_W - 44 - 58;
        boolean hover = mx >= fx && mx < fx + fw && my >= fy && my < fy + 20;
        Glass.rounded(g, fx, fy, fx + fw, fy + 20, 8, priceFocused ? 0xFF2C2C2E : hover ? 0xFF262628 : 0xFF141416);
        if (sellPrice.isEmpty() && !priceFocused) {
            g.text(font, "Price, like 25k", fx + 7, fy + 6, 0xFF636369, false);
        } else {
            g.text(font, sellPrice, fx + 7, fy + 6, 0xFFFFFFFF, false);
        }
        if (priceFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cx = fx + 7 + font.width(sellPrice);
            g.fill(cx, fy + 5, cx + 1, fy + 15, 0xFF95BF47);
        }
        // Clicking the field gives it focus.
        hits.add(new Hit(fx, fy, fw, 20, () -> priceFocused = true));
        // Sell passes the typed price to phone.sellHand and shows its reply.
        button(g, "Sell", fx + fw + 6, fy, 52, mx, my, this::sell);
        y += 70;

        // listed
        List<PhoneModule.Listing> listings = phone.listings();
        if (!listings.isEmpty()) {
            g.text(font, "Listed (" + listings.size() + ")", 14, y, 0xFFFFFFFF, false);
            y += 13;
            // At most the first three listings show.
            for (int i = 0; i < listings.size() && i < 3; i++) {
                PhoneModule.Listing l = listings.get(i);
                String name = (l.count() > 1 ? l.count() + "x " : "") + l.item();
                String his = LedgerModule.usd(l.price());
                // The name's width leaves room for the price and the delete mark.
                int room = SCREEN_W - 28 - font.width(his) - 8 - 14;
                boolean hot = mx >= 14 && mx < SCREEN_W - 14 && my >= y - 2 && my < y + 10;
                g.text(font, font.plainSubstrByWidth(name, room), 14, y, hot ? 0xFFFFFFFF : 0xFF98989F, false);
                g.text(font, his, SCREEN_W - 28 - font.width(his), y, 0xFF98989F, false);
                // clears the listing
                g.text(font, "x", SCREEN_W - 20, y, hot ? 0xFFFF453A : 0xFF636369, false);
                // The x removes that listing through the module.
                hits.add(new Hit(SCREEN_W - 24, y - 2, 14, 12, () -> {
                    phone.removeListing(l);
                    say("Listing cleared");
                }));
                y += 12;
            }
            y += 6;
        }

        // sales
        g.text(font, "Sales", 14, y, 0xFFFFFFFF, false);
        y += 14;
        if (sales.isEmpty()) {
            g.text(font, "Nothing sold yet. When something you", 14, y, 0xFF636369, false);
            g.text(font, "listed sells, it shows up here.", 14, y + 10, 0xFF636369, false);
        }
        // Each sale shows the name with its count, a green amount, and the age and buyer. The list
        // stops when a 24-unit row would reach the home bar area.
        for (PhoneModule.Sale s : sales) {
            if (y + 24 > SCREEN_H - 22) break;
            String name = (s.count() > 1 ? s.count() + "x " : "") + s.item();
            String what = "+" + LedgerModule.usd(s.price());
            int room = SCREEN_W - 28 - font.width(what) - 8;
            g.text(font, font.plainSubstrByWidth(name, room), 14, y, 0xFFFFFFFF, false);
            g.text(font, what, SCREEN_W - 14 - font.width(what), y, 0xFF95BF47, false);
            g.text(font, ago(s.time()) + (s.buyer() != null ? "  \u00b7  to " + s.buyer() : ""), 14, y + 10, 0xFF636369, false);
            g.fill(14, y + 21, SCREEN_W - 14, y + 22, 0xFF2C2C2E);
            y += 26;
        }
    }

    /**
     * Label and an empty flag for the main-hand item.
     */
    record ItemStackView(String label, boolean empty) {}

    ItemStackView held() {
        // No player, or an empty hand, gives a hint label with empty set to true.
        if (minecraft.player == null || minecraft.player.getMainHandItem().isEmpty()) {
            return new ItemStackView("Hold the item you want to sell", true);
        }
        var stack = minecraft.player.getMainHandItem();
        // A count prefix appears only above 1: a stack of 16 reads "16x " followed by the item's
        // hover name.
        return new ItemStackView((stack.getCount() > 1 ? stack.getCount() + "x " : "")
                + stack.getHoverName().getString(), false);
    }

    /**
     * phone.sellHand is given the raw typed text, and its reply is shown. Focus is dropped either
     * way.
     */
    void sell() {
        say(phone.sellHand(sellPrice));
        priceFocused = false;
    }

    /**
     * Green button; hover lightens it.
     */
    void button(GuiGraphicsExtractor g, String label, int x, int y, int w, float mx, float my, Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(g, x, y, x + w, y + 20, 10, hot ? 0xFFA8D25A : 0xFF95BF47);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 6, 0xFF0B1A05, false);
        hits.add(new Hit(x, y, w, 20, action));
    }

    // valet

    void drawValet(GuiGraphicsExtractor g, float mx, float my) {
        // Title, two car cards, the parked list, and a send-away button.
        CarsModule cars = DradaNor.getModules().get(CarsModule.class);
        scaled(g, "Valet", 14, 38, 2f, 0xFFFFFFFF);
        g.text(font, "Your cars, brought round", 14, 60, 0xFF98989F, false);

        int y = 76;
        // Each card returns the y just below itself; the next card goes 8 units lower.
        y = valetCard(g, "Maybach", "Chauffeur-driven. Get in the back and he'll take you for a drive",
                y, mx, my, () -> {
            cars.summon(CarsModule.Model.SUV);
            say("Your Maybach's on its way");
        }, () -> say(orDone(cars.getInNearest(CarsModule.Model.SUV), "Enjoy the ride")));
        y = valetCard(g, "Jesko", "Drive it yourself: W and S, A and D, sneak to get out",
                y + 8, mx, my, () -> {
            cars.summon(CarsModule.Model.JESKO);
            say("Your Jesko's on its way");
        }, () -> say(orDone(cars.getInNearest(CarsModule.Model.JESKO), "Keys are in it")));

        y += 12;
        g.text(font, "Parked", 14, y, 0xFFFFFFFF, false);
        y += 13;
        // One summary line per parked car.
        List<String> parked = cars.parkedSummary();
        if (parked.isEmpty()) {
            g.text(font, "No cars out. Have one brought round.", 14, y, 0xFF636369, false);
        }
        for (String line : parked) {
            // Lines stop 50 units above the bottom, leaving room for the send-away button.
            if (y + 12 > SCREEN_H - 50) break;
            g.text(font, font.plainSubstrByWidth(line, SCREEN_W - 28), 14, y, 0xFF98989F, false);
            y += 12;
        }
        // The send-away button shows only when a car is out.
        if (!parked.isEmpty()) {
            valetButton(g, "Send the last one away", 14, SCREEN_H - 46, SCREEN_W - 28, mx, my, () -> {
                cars.sendAway();
                say("Sent back to the garage");
            });
        }
    }

    // tv

    List<Path> tvFiles = List.of();
    /**
     * Last time tvFiles was refreshed. The scan repeats at most every 3000 ms.
     */
    long tvFilesAt;
    /**
     * First visible video row. drawTv clamps it every frame.
     */
    int tvScroll;

    void drawTv(GuiGraphicsExtractor g, float mx, float my) {
        // Address bar, now-playing card, remote buttons, volume, then the local video list.
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        scaled(g, "TV", 14, 38, 2f, 0xFFFFFFFF);
        // Status line from the TV module, cut to fit.
        g.text(font, font.plainSubstrByWidth(tv.status(), SCREEN_W - 28), 14, 60, 0xFF98989F, false);

        // address bar
        int y = 74;
        Glass.rounded(g, 12, y, SCREEN_W - 52, y + 20, 10, tvUrlFocused ? 0xFF2A2A2E : 0xFF1C1C1E);
        // The true flag keeps the end of a long URL rather than its start.
        String shownUrl = font.plainSubstrByWidth(tvUrl, SCREEN_W - 76, true);
        if (tvUrl.isEmpty() && !tvUrlFocused) {
            g.text(font, "Search or type a website", 20, y + 6, 0xFF636369, false);
        } else {
            g.text(font, shownUrl, 20, y + 6, 0xFFFFFFFF, false);
        }
        if (tvUrlFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            g.fill(20 + font.width(shownUrl), y + 5, 21 + font.width(shownUrl), y + 15, PINK);
        }
        // The field's hit stops short of the Go button.
        hits.add(new Hit(12, y, SCREEN_W - 64, 20, () -> tvUrlFocused = true));
        tvButton(g, "Go", SCREEN_W - 46, y, 34, mx, my, true, this::tvGo);
        y += 26;

        // now playing
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 66, 12, 0xFF1C1C1E);
        // Null means nothing is playing.
        String name = tv.nowPlaying();
        g.text(font, font.plainSubstrByWidth(name == null ? "Nothing on" : name, SCREEN_W - 44), 22, y + 8,
                name == null ? 0xFF636369 : 0xFFFFFFFF, false);
        float progress = tv.progress();
        // Negative progress hides the bar.
        if (progress >= 0) {
            g.fill(22, y + 22, SCREEN_W - 22, y + 24, 0xFF3A3A3E);
            g.fill(22, y + 22, 22 + (int) ((SCREEN_W - 44) * progress), y + 24, PINK);
        }
        // While mirroring or while watchingTikTok() is true, the side buttons are labelled Prev
        // and Next. Both label sets call remoteSkip with -10 and +10.
        boolean mirror = tv.mirroring() || tv.watchingTikTok();
        // Three buttons share the card width: (220 - 44 - 12) / 3 = 54 each.
        int bw = (SCREEN_W - 44 - 12) / 3;
        if (tv.browsing()) {
            // Browsing shows four browser controls instead: (220 - 44 - 18) / 4 = 39 each.
            int qw = (SCREEN_W - 44 - 18) / 4;
            tvButton(g, "Back", 22, y + 36, qw, mx, my, false, () -> sayIf(TvBrowser.back()));
            tvButton(g, "Up", 22 + qw + 6, y + 36, qw, mx, my, true, () -> tv.remoteScrollPage(-1));
            tvButton(g, "Down", 22 + (qw + 6) * 2, y + 36, qw, mx, my, true, () -> tv.remoteScrollPage(1));
            tvButton(g, "Reload", 22 + (qw + 6) * 3, y + 36, qw, mx, my, false, () -> sayIf(TvBrowser.reload()));
        } else {
            tvButton(g, mirror ? "Prev" : "-10s", 22, y + 36, bw, mx, my, false, () -> tv.remoteSkip(-10.0));
            tvButton(g, tv.isPlaying() ? "Pause" : "Play", 22 + bw + 6, y + 36, bw, mx, my, true, tv::remoteToggle);
            tvButton(g, mirror ? "Next" : "+10s", 22 + (bw + 6) * 2, y + 36, bw, mx, my, false, () -> tv.remoteSkip(10.0));
        }
        y += 74;

        // remote controls
        int half = (SCREEN_W - 24 - 6) / 2;
        // Two buttons per row: (220 - 24 - 6) / 2 = 95 each.
        tvButton(g, "TikTok", 12, y, half, mx, my, true, () -> {
            String problem = tv.remoteMirror();
            say(problem == null ? "TikTok's on the TV" : problem);
        });
        tvButton(g, "Mirror screen", 12 + half + 6, y, half, mx, my, true, () -> {
            String problem = tv.remoteMirrorScreen();
            say(problem == null ? "Your screen's on the TV" : problem);
        });
        y += 26;
        tvButton(g, "Turn off", 12, y, SCREEN_W - 24, mx, my, false, () -> {
            tv.remoteStop();
            say("TV's off");
        });
        y += 26;
        tvButton(g, "TV here", 12, y, half, mx, my, false, () -> {
            tv.remotePlace();
            say("TV's in front of you");
        });
        tvButton(g, "Put away", 12 + half + 6, y, half, mx, my, false, () -> {
            tv.remoteRemove();
            say("TV's put away");
        });
        y += 26;
        // Volume moves in steps of 0.1. The module gets the new value as-is.
        tvButton(g, "-", 12, y, 30, mx, my, false, () -> tv.setVolume(tv.volume() - 0.1f));
        String volume = "Volume " + Math.round(tv.volume() * 100f) + "%";
        // The label is centred between the minus and plus buttons.
        g.text(font, volume, 42 + (SCREEN_W - 24 - 60 - font.width(volume)) / 2, y + 6, 0xFFFFFFFF, false);
        tvButton(g, "+", SCREEN_W - 12 - 30, y, 30, mx, my, false, () -> tv.setVolume(tv.volume() + 0.1f));
        y += 26;
        tvButton(g, "Open TV folder", 12, y, SCREEN_W - 24, mx, my, false, tv::remoteOpenFolder);
        y += 30;

        // local videos, rescanned at most every 3 seconds
        g.text(font, "Your videos", 14, y, 0xFFFFFFFF, false);
        y += 13;
        long now = System.currentTimeMillis();
        // The folder is scanned at most every 3000 ms. Between scans, the cached list is drawn.
        if (now - tvFilesAt > 3000L) {
            tvFiles = TvModule.playableFiles();
            tvFilesAt = now;
        }
        // Empty state: a wrapped hint and nothing else.
        if (tvFiles.isEmpty()) {
            for (FormattedText part : font.getSplitter().splitLines(
                    "Nothing yet. Put MP4s in your TV folder, or in Videos or Downloads.", SCREEN_W - 28, Style.EMPTY)) {
                g.text(font, part.getString(), 14, y, 0xFF636369, false);
                y += 10;
            }
            return;
        }
        int rowH = 20;
        int bottom = SCREEN_H - 20;
        // Rows that fit above 20 units from the bottom. With the list starting at 321 on the
        // default screen, (444 - 321) / 20 = 6.
        int rows = Math.max(1, (bottom - y) / rowH);
        // Clamped here because mouseScrolled only limits the low end. The last page shows the
        // final rows.
        tvScroll = Mth.clamp(tvScroll, 0, Math.max(0, tvFiles.size() - rows));
        g.enableScissor(0, y, SCREEN_W, bottom);
        for (int i = tvScroll; i < tvFiles.size() && i < tvScroll + rows; i++) {
            Path file = tvFiles.get(i);
            int ry = y + (i - tvScroll) * rowH;
            boolean hot = mx >= 12 && mx < SCREEN_W - 12 && my >= ry && my < ry + rowH - 2;
            // A row is marked as playing when its file name equals nowPlaying.
            boolean on = file.getFileName().toString().equals(name);
            Glass.rounded(g, 12, ry, SCREEN_W - 12, ry + rowH - 2, 8, on ? 0xFF3A1A2C : hot ? 0xFF2A2A2E : 0xFF1C1C1E);
            g.text(font, font.plainSubstrByWidth(file.getFileName().toString(), SCREEN_W - 44), 20, ry + 5,
                    on ? PINK_HOT : 0xFFFFFFFF, false);
            // Tapping plays that file and names it in a toast.
            hits.add(new Hit(12, ry, SCREEN_W - 24, rowH - 2, () -> {
                tv.remotePlay(file);
                say("Playing " + file.getFileName());
            }));
        }
        g.disableScissor();
    }

    /**
     * TV address-bar text, up to 300 characters.
     */
    String tvUrl = "";
    

    void tvGo() {
        // remoteBrowse returns null on success, or a problem to show.
        String problem = DradaNor.getModules().get(TvModule.class).remoteBrowse(tvUrl);
        if (problem != null) {
            say(problem);
        } else {
            // The toast names the host of the URL as TvBrowser normalises it, and focus leaves the
            // bar.
            say("Opening " + TvBrowser.host(TvBrowser.toUrl(tvUrl)) + " on the TV...");
            tvUrlFocused = false;
        }
    }

    /**
     * Shows a toast only for a non-null message.
     */
    void sayIf(String problem) {
        if (problem != null) {
            say(problem);
        }
    }

    /**
     * TV button: pink when pink is set, grey otherwise, lighter on hover. Each tap plays the tap
     * sound before running its action.
     */
    void tvButton(GuiGraphicsExtractor g, String label, int x, int y, int w, float mx, float my, boolean pink,
                  Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(g, x, y, x + w, y + 20, 10, pink ? hot ? PINK_HOT : PINK : hot ? GREY_HOT : GREY_BUTTON);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 6, 0xFFFFFFFF, false);
        hits.add(new Hit(x, y, w, 20, () -> {
            LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.4f);
            action.run();
        }));
    }

    /**
     * A null error means success, so the done text is shown instead.
     */
    static String orDone(String error, String done) {
        return error == null ? done : error;
    }

    /**
     * A 74-unit card: title, wrapped description, then Bring it and Get in side by side. Returns
     * the y below the card.
     */
    int valetCard(GuiGraphicsExtractor g, String name, String about, int y,
                  float mx, float my, Runnable bring, Runnable getIn) {
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 74, 12, 0xFF1C1C1E);
        g.text(font, name, 22, y + 8, 0xFFFFFFFF, false);
        int dy = y + 20;
        for (var line : font.getSplitter().splitLines(about, SCREEN_W - 44, Style.EMPTY)) {
            g.text(font, line.getString(), 22, dy, 0xFF98989F, false);
            dy += 10;
        }
        int half = (SCREEN_W - 44 - 6) / 2;
        valetButton(g, "Bring it", 22, y + 48, half, mx, my, bring);
        valetButton(g, "Get in", 22 + half + 6, y + 48, half, mx, my, getIn);
        return y + 74;
    }

    /**
     * Gold button used on the valet page.
     */
    void valetButton(GuiGraphicsExtractor g, String label, int x, int y, int w, float mx, float my, Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(g, x, y, x + w, y + 20, 10, hot ? 0xFFE0BC64 : 0xFFC9A14A);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 6, 0xFF141210, false);
        hits.add(new Hit(x, y, w, 20, action));
    }

    // messages

    
    static final int GREEN_DOT = 0xFF30D158;

    
    /**
     * Recipient picked in the wire sheet. Cleared whenever the sheet opens.
     */
    String wireTo;

    /**
     * Opens a conversation with an empty draft and drops search focus. The search text is kept.
     */
    void openThread(String contact) {
        thread = contact;
        draft = "";
        searchFocused = false;
    }



    

    
    
    
    

    

    
                    // current app on screen
              // open conversation, null = list
       // open Discord channel, null = none
          // message being composed
             // wire-transfer sheet open
              // selected recipient
    String wireAmount = "";

    // text fields and their focus
    
    
    
    
    
    
    
    
    
    String cbAmount = "";

    /**
     * True when typed characters belong to the message draft: an open MESSAGES or TELEGRAM thread,
     * or an open Discord channel.
     */
    boolean typing() {
        return (app == App.MESSAGES || app == App.TELEGRAM) && thread != null
                || app == App.DISCORD && discordChannel != null;
    }

    void sendDraft() {
        // Discord drafts go to the open channel. An error shows as a toast and keeps the draft.
        if (app == App.DISCORD) {
            if (discordChannel == null || draft.isBlank()) return;
            var err = phone.discordSend(discordKey(), draft);
            if (err != null) say(err);
            else {
                draft = "";
                LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.5f);
            }
            return;
        }
        // MESSAGES and TELEGRAM need an open thread.
        if (thread == null) return;
        // A blank draft in a scripted thread asks that thread for a reply. In a real thread it
        // does nothing.
        if (draft.isBlank()) {
            // empty send asks a scripted thread for a reply
            if (!phone.isReal(thread)) phone.reply(thread);
            return;
        }
        // phone.send returns an error message or null. Only success clears the draft and plays the
        // sound.
        var err = phone.send(thread, draft);
        if (err != null) say(err);
        else {
            draft = "";
            LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.5f);
        }
    }

    /**
     * Focused fields are checked in a fixed order, and the first match takes the character: trade
     * amount, TV URL, X draft, Messages search, Shopify price, wire amount, then the message
     * draft.
     */
    @Override
    public boolean charTyped(CharacterEvent input) {
        // Amount fields take only digits, separators and k/m/b suffixes, up to 16 characters.
        // Other characters are swallowed.
        if (app == App.COINBASE && cbSheet >= 0 && cbSheet < 3) {
            var s = input.codepointAsString();
            if (s.matches("[0-9.,kKmMbB]") && cbAmount.length() < 16) cbAmount += s;
            return true;
        }
        if (app == App.TV && tvUrlFocused && input.isAllowedChatCharacter()) {
            if (tvUrl.length() < 300) tvUrl += input.codepointAsString();
            return true;
        }
        if (app == App.X && xFocused && input.isAllowedChatCharacter()) {
            if (xDraft.length() < 300) xDraft += input.codepointAsString();
            return true;
        }
        // Search is typed while the thread list is showing (or always, on the desktop layout),
        // capped at 30 characters.
        if (app == App.MESSAGES && (thread == null || desktop) && searchFocused && input.isAllowedChatCharacter()) {
            if (search.length() < 30) search += input.codepointAsString();
            return true;
        }
        // The price field also accepts $.
        if (app == App.SHOPIFY && priceFocused) {
            var s = input.codepointAsString();
            if (s.matches("[0-9.,kKmMbB$]") && sellPrice.length() < 16) sellPrice += s;
            return true;
        }
        if (app == App.BANK && wiring) {
            var s = input.codepointAsString();
            if (s.matches("[0-9.,kKmMbB]") && wireAmount.length() < 16) wireAmount += s;
            return true;
        }
        // Message drafts are capped at 300 characters.
        if (typing() && input.isAllowedChatCharacter()) {
            if (draft.length() < 300) draft += input.codepointAsString();
            return true;
        }
        // Anything no field claims goes to the normal screen handling.
        return super.charTyped(input);
    }

    void drawThread(GuiGraphicsExtractor context, float mx, float my) {
        // TELEGRAM threads share this view, with a different palette and presence text.
        boolean tg = app == App.TELEGRAM;
        int accent = tg ? TG_BLUE : 0xFF0A84FF;
        // header
        context.fill(0, 30, SCREEN_W, 72, tg ? TG_ROW : -15329768);
        if (!desktop) context.text(font, "< Back", 10, 46, accent, false);
        // Real threads are backed by other players; the rest are scripted.
        boolean real = phone.isReal(thread);
        String name = PhoneModule.shownName(thread);
        // Scripted TELEGRAM chats get a fixed presence line; one specific contact shows as online.
        if (tg && !real) {
            String seen = thread.equals("ZachXBT") ? "online" : "last seen recently";
            context.text(font, seen, SCREEN_W - 10 - font.width(seen), 46,
                    thread.equals("ZachXBT") ? TG_BLUE : TG_MUTED, false);
        }
        // Back returns to the list on the phone layout.
        if (!desktop)
            hits.add(new Hit(0, 36, 56, 26, () -> thread = null));
        avatar(context, name, SCREEN_W / 2 - 12, 32, 24);
        context.text(font, name, (SCREEN_W - font.width(name)) / 2, 59, 0xFFFFFFFF, false);
        // online status of real contacts
        if (real) {
            // Everyone shows the online count, and counts as present while the link is connected.
            // Other contacts are present when their name is online, ignoring case.
            boolean everyone = thread.equals("Everyone");
            boolean here = everyone
                    ? phone.linkConnected()
                    : phone.onlineUsers().stream().anyMatch(n -> n.equalsIgnoreCase(name));
            String note = everyone ? phone.onlineUsers().size() + " online"
                    : here ? "online" : tg ? "last seen recently" : "offline";
            context.text(font, note, SCREEN_W - 10 - font.width(note), 46,
                    here ? (tg ? TG_BLUE : 0xFF30D158) : (tg ? TG_MUTED : -10263703), false);
        }
        // messages
        List<PhoneModule.Message> messages = phone.thread(thread);
        // Bubbles are laid out upward from the newest message, starting 50 units above the bottom.
        int bottom = SCREEN_H - 50;
        int y = bottom;
        for (int i = messages.size() - 1; i >= 0 && y > 80; i--) {
            var m = messages.get(i);
            // Wrap width is 55% of the screen but at least 132. That is 121 at the default width,
            // so 132 applies.
            var lines = font.split(Component.literal(m.text()), Math.max(132, SCREEN_W * 55 / 100));
            int width = 0;
            for (var line : lines) width = Math.max(width, font.width(line));
            // Bubble height is 8 plus 10 per line, and each bubble also takes 5 units of spacing,
            // so 2 lines move y up by 33.
            int h = 8 + lines.size() * 10;
            y -= h + 5;
            // Stops before a bubble would cross under the header.
            if (y < 76) break;
            // Own messages are right-aligned 12 units from the edge; others are left-aligned.
            int x = m.mine() ? SCREEN_W - 12 - width - 16 : 12;
            Glass.rounded(context, x, y, x + width + 16, y + h, 9,
                    m.mine() ? (tg ? 0xFF2B5278 : 0xFF0A84FF) : (tg ? -15194829 : 0xFF26262A));
            for (int l = 0; l < lines.size(); l++)
                context.text(font, lines.get(l), x + 8, y + 5 + l * 10, 0xFFFFFFFF, false);
        }
        // composer
        Glass.rounded(context, 12, SCREEN_H - 40, SCREEN_W - 12, SCREEN_H - 20, 10, tg ? TG_ROW : -14935010);
        // Room for the draft between its left margin and the send button.
        int room = SCREEN_W - 22 - 36;
        if (draft.isEmpty()) {
            context.text(font,
                    real ? (tg ? "Message" : "iMessage")
                            : (tg ? "Message (send for a quick reply)" : "iMessage (send for a quick reply)"),
                    22, SCREEN_H - 34, -10263703, false);
        } else {
            String visible = draft;
            while (font.width(visible) > room && visible.length() > 1) visible = visible.substring(1);
            context.text(font, visible, 22, SCREEN_H - 34, 0xFFFFFFFF, false);
        }
        // The caret uses the same front-trimmed text, so it sits at the visible end.
        if ((System.currentTimeMillis() / 500) % 2 == 0) {
            String visible = draft;
            while (font.width(visible) > room && visible.length() > 1) visible = visible.substring(1);
            int cx = 22 + (draft.isEmpty() ? 0 : font.width(visible));
            context.fill(cx, SCREEN_H - 36, cx + 1, SCREEN_H - 25, accent);
        }
        Glass.rounded(context, SCREEN_W - 32, SCREEN_H - 38, SCREEN_W - 14, SCREEN_H - 22, 8, accent);
        // arrow badge
        context.fill(SCREEN_W - 24, SCREEN_H - 35, SCREEN_W - 22, SCREEN_H - 25, 0xFFFFFFFF);

        // The send button runs sendDraft, the same as the confirm keys.
        hits.add(new Hit(SCREEN_W - 34, SCREEN_H - 40, 22, 20, this::sendDraft));

    }

    void avatar(GuiGraphicsExtractor context, String name, int x, int y, int size) {
        // Colour comes from the name's hash, so a name always gets the same colour.
        int[] colors = {-10593050, -24822, -13577896, -51361, -10169601, -4236558, -10742};
        int color = colors[Math.floorMod(name.hashCode(), colors.length)];
        Glass.rounded(context, x, y, x + size, y + size, size / 2, color);
        // The initial is the first character upper-cased when it is a letter, otherwise #. The
        // name must not be empty; drawRealCall passes ? in place of an empty one.
        String initial = Character.isLetter(name.charAt(0)) ? name.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
        // The initial scales with the avatar: size 18 draws at 1x.
        drawCentered(context, font, initial, x + size / 2f, y + size / 2f + 0.5f, size / 18f, 0xFFFFFFFF);
    }

    // --- bank app ------------------------------------------------------------

    void drawBank(GuiGraphicsExtractor context, float mx, float my) {
        // Greeting, balance card, action row, card art, recent activity, and the wire sheet when
        // open.
        String name = minecraft.player != null ? minecraft.player.getGameProfile().name() : "you";
        context.text(font, "Good evening,", 16, 38, 0xFF98989F, false);
        scaled(context, name, 16, 50, 1.5f, 0xFFFFFFFF);

        // balance card
        roundedGradient(context, 14, 72, SCREEN_W - 14, 142, 10, -13946993, -9818991);
        context.text(font, "Total balance", 26, 82, 0xD0FFFFFF, false);
        // While assets are frozen, the balance is replaced with a frozen notice.
        if (FbiRaidModule.assetsFrozen()) {
            scaled(context, "Account frozen", 26, 96, 1.7f, 0xFFFF8A80);
            context.text(font, "Seized by order of the U.S. DOJ", 26, 114, 0xD0FFFFFF, false);
        } else
            scaled(context, LedgerModule.usd(phone.bankBalance()), 26, 96, 1.7f, 0xFFFFFFFF);
        context.text(font, "Checking  \u2022\u20224821    Savings  \u2022\u20229077", 26, 126, 0xC0FFFFFF, false);

        // action row
        String[] actions = {"Send", "Request", "Pay"};
        // Three buttons across: (220 - 28 - 16) / 3 = 58 units, with 8 between.
        int bw = (SCREEN_W - 28 - 16) / 3;
        for (int i = 0; i < actions.length; i++) {
            int x = 14 + i * (bw + 8);
            boolean hot = mx >= x && mx < x + bw && my >= 150 && my < 170;
            Glass.rounded(context, x, 150, x + bw, 170, 10, hot ? -13882317 : -14935006);
            context.text(font, actions[i], x + (bw - font.width(actions[i])) / 2, 156, 0xFFFFFFFF, false);
            String done = i == 1 ? "Request sent" : "Payment sent";
            // Send opens the wire sheet. Request and Pay only show a toast.
            final Runnable action = i == 0 ? this::openWire : () -> say(done);
            hits.add(new Hit(x, 150, bw, 20, action));
        }

        // card
        int cy = 180;
        roundedGradient(context, 14, cy, SCREEN_W - 14, cy + 70, 10, -14013906, -15856112);
        context.text(font, "PLATINUM", 26, cy + 10, 0xFFD8D8DE, false);
        Glass.rounded(context, 26, cy + 26, 44, cy + 40, 3, -2838729);
        context.text(font, "\u2022\u2022\u2022\u2022  \u2022\u2022\u2022\u2022  \u2022\u2022\u2022\u2022  4821", 26, cy + 50, 0xFFC8C8CE, false);
        context.text(font, "No limit", SCREEN_W - 26 - font.width("No limit"), cy + 10, 0xFF98989F, false);

        // activity
        context.text(font, "Recent activity", 16, cy + 82, 0xFFFFFFFF, false);
        int y = cy + 96;
        // Activity rows continue until a 24-unit row would reach 16 units above the bottom.
        // Positive amounts are green with +, others show -.
        for (var t : phone.bankActivity()) {
            if (y + 24 > SCREEN_H - 16) break;
            Glass.rounded(context, 16, y, 36, y + 20, 10, t.amount() >= 0 ? -15322337 : -13426660);
            context.text(font, t.amount() >= 0 ? "+" : "-", 23, y + 6, t.amount() >= 0 ? 0xFF30D158 : -47814, false);
            String amount = (t.amount() >= 0 ? "+" : "-") + LedgerModule.usd(Math.abs(t.amount()));
            context.text(font, font.plainSubstrByWidth(t.label(), SCREEN_W - 16 - font.width(amount) - 50), 44, y + 2, 0xFFFFFFFF, false);
            context.text(font, ago(t.time()), 44, y + 12, -10263703, false);
            context.text(font, amount, SCREEN_W - 16 - font.width(amount), y + 6, t.amount() >= 0 ? 0xFF30D158 : 0xFFFFFFFF, false);
            y += 26;
        }

        // The wire sheet is drawn last, so its blocker and buttons take clicks over the page.
        if (wiring) drawWire(context, mx, my);
    }

    void openWire() {
        // Frozen assets stop the sheet from opening.
        if (FbiRaidModule.assetsFrozen()) {
            say("Account frozen by the DOJ");
            return;
        }
        wiring = true;
        wireTo = null;
        wireAmount = "";
    }

    void sendWire() {
        // A recipient is required before the amount is parsed.
        if (wireTo == null) {
            say("Pick who to send it to");
            return;
        }
        // parseMoney turns the typed text into a number. phone.sendWire decides whether the
        // transfer goes through, and only success closes the sheet.
        double amount = LedgerModule.parseMoney(wireAmount);
        var err = phone.sendWire(wireTo, amount);
        if (err != null) say(err);
        else {
            say("Sent " + LedgerModule.usd(amount) + " to " + wireTo);
            wiring = false;
        }
    }

    void drawWire(GuiGraphicsExtractor context, float mx, float my) {
        // Dims everything below the status bar.
        context.fill(0, 30, SCREEN_W, SCREEN_H, 0xA0000000);
        // Added before the sheet's own hits, so those beat it while everything behind the sheet is
        // blocked.
        hits.add(new Hit(0, 30, SCREEN_W, SCREEN_H - 30, () -> {
        })); // blocks taps behind the sheet
        int top = 110;
        int bottom = SCREEN_H - 20;
        Glass.rounded(context, 8, top, SCREEN_W - 8, bottom, 16, -14935006);
        scaled(context, "Send a wire", 20, top + 12, 1.4f, 0xFFFFFFFF);
        context.text(font, "Cancel", SCREEN_W - 20 - font.width("Cancel"), top + 15, 0xFF0A84FF, false);
        // The Cancel hit is 6 units wider than the text on each side.
        hits.add(new Hit(SCREEN_W - 26 - font.width("Cancel"), top + 8, font.width("Cancel") + 12, 20, () -> wiring = false));

        context.text(font, "Available " + LedgerModule.usd(phone.bankBalance()), 20, top + 32, 0xFF98989F, false);
        int fy = top + 48;
        Glass.rounded(context, 18, fy, SCREEN_W - 18, fy + 26, 9, -13882317);
        boolean blink = (System.currentTimeMillis() / 500) % 2 == 0;
        if (wireAmount.isEmpty())
            context.text(font, "$ Amount (25k, 1.5m)", 28, fy + 9, -10263703, false);
        else
            scaled(context, "$" + wireAmount, 28, fy + 7, 1.3f, 0xFFFFFFFF);
        if (blink) {
            // The caret follows the amount drawn at 1.3x.
            int cx = 28 + (wireAmount.isEmpty() ? 0 : Math.round(font.width("$" + wireAmount) * 1.3f));
            context.fill(cx, fy + 6, cx + 1, fy + 20, 0xFF0A84FF);
        }

        context.text(font, "TO", 20, fy + 36, -10263703, false);
        // recipients: users online right now
        int y = fy + 48;
        // Recipients are online users, or nobody when online messages are off.
        var online = phone.onlineMessages() ? phone.onlineUsers() : java.util.List.<String>of();
        if (!phone.onlineMessages()) {
            context.text(font, "Turn on Online Messages", 20, y + 4, 0xFF98989F, false);
        } else if (online.isEmpty()) {
            context.text(font, phone.linkConnected() ? "No one with dradanor is online" : "Connecting...", 20, y + 4, 0xFF98989F, false);
        }
        for (String name : online) {
            // Rows stop 40 units above the sheet bottom, leaving room for the Send button.
            if (y + 26 > bottom - 40) break;
            boolean picked = name.equals(wireTo);
            boolean hot = mx >= 14 && mx < SCREEN_W - 14 && my >= y && my < y + 24;
            if (picked || hot) Glass.rounded(context, 14, y, SCREEN_W - 14, y + 24, 8,
                    picked ? -15451546 : 0xFF26262E);
            avatar(context, name, 20, y + 3, 18);
            context.text(font, name, 44, y + 8, 0xFFFFFFFF, false);
            if (picked) context.text(font, "\u2714", SCREEN_W - 28, y + 8, 0xFF0A84FF, false);
            hits.add(new Hit(14, y, SCREEN_W - 28, 24, () -> wireTo = name));
            y += 26;
        }

        // Send lights up only with a recipient and a positive parsed amount. The hit exists
        // regardless, and sendWire reports what is missing.
        boolean ready = wireTo != null && LedgerModule.parseMoney(wireAmount) > 0;
        int by = bottom - 34;
        boolean hot = mx >= 18 && mx < SCREEN_W - 18 && my >= by && my < by + 24;
        Glass.rounded(context, 18, by, SCREEN_W - 18, by + 24, 12,
                ready ? (hot ? -13396481 : 0xFF0A84FF) : -13882317);
        String label = ready ? "Send " + LedgerModule.usd(LedgerModule.parseMoney(wireAmount)) : "Send";
        context.text(font, label, (SCREEN_W - font.width(label)) / 2, by + 8,
                ready ? 0xFFFFFFFF : -10263703, false);
        hits.add(new Hit(18, by, SCREEN_W - 36, 24, this::sendWire));
    }

    static final int PF_BG = -15395301, PF_PANEL = -14737112, PF_GREEN = -7934036;
    static final int PF_MUTED = -7630950, PF_RED = -495247;
    static final int CB_BG = -16119027, CB_BLUE = -16755969, CB_PANEL = -15329251;
    static final int CB_MUTED = -7695970, CB_LINE = -14802907;

    /**
     * Short dollar amount: 2,500,000 gives $2.50M, 1,500 gives $1.5K, and 42 gives $42.
     */
    static String shortUsd(double v) {
        if (v >= 1_000_000) return String.format(Locale.US, "$%.2fM", v / 1_000_000);
        if (v >= 1000) return String.format(Locale.US, "$%.1fK", v / 1000);
        return String.format(Locale.US, "$%.0f", v);
    }

    void drawPump(GuiGraphicsExtractor context, float mx, float my) {
        // One now value feeds every cap and curve on this page so they agree.
        long now = System.currentTimeMillis();
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, PF_BG);
        pumpLogo(context, 14, 37, 16);
        scaled(context, "pump.fun", 36, 39, 1.3f, 0xFFFFFFFF);
        // launch button
        boolean hotLaunch = mx >= SCREEN_W - 84 && mx < SCREEN_W - 12 && my >= 36 && my < 54;
        Glass.rounded(context, SCREEN_W - 84, 36, SCREEN_W - 12, 54, 6,
                hotLaunch ? -5770301 : PF_GREEN);
        context.text(font, "launch coin",
                SCREEN_W - 48 - font.width("launch coin") / 2, 41, -16053233, false);
        // Launch creates a coin and toasts its ticker.
        hits.add(new Hit(SCREEN_W - 84, 36, 72, 18, () -> {
            var c = PumpFun.launch();
            say("Launched $" + c.ticker);
        }));
        // king of the hill
        var king = PumpFun.king(now);
        int ky = 62;
        Glass.rounded(context, 12, ky, SCREEN_W - 12, ky + 56, 8, -278748);
        Glass.rounded(context, 13, ky + 1, SCREEN_W - 13, ky + 55, 7, PF_PANEL);
        context.text(font, "king of the hill", 22, ky + 6, -278748, false);
        // king is null until a coin exists.
        if (king != null) {
            coinImage(context, king, 20, ky + 18, 30);
            context.text(font, king.name + " ($" + king.ticker + ")", 56, ky + 19, 0xFFFFFFFF, false);
            context.text(font, "market cap: " + shortUsd(king.cap(now)), 56, ky + 31, PF_GREEN, false);
            // The progress bar's width scales with curve(now).
            double curve = king.curve(now);
            Glass.rounded(context, 56, ky + 43, SCREEN_W - 22, ky + 48, 2, -13881544);
            Glass.rounded(context, 56, ky + 43, 56 + (int) ((SCREEN_W - 78) * curve), ky + 48, 2, PF_GREEN);
        } else {
            context.text(font, "launch a coin to take the throne", 22, ky + 26, PF_MUTED, false);
        }
        // your coins
        context.text(font, "your coins", 14, 126, 0xFFFFFFFF, false);
        int y = 140;
        // Coin cards stop before the home bar area.
        for (var c : PumpFun.coins()) {
            if (y + 48 > SCREEN_H - 16) break;
            Glass.rounded(context, 12, y, SCREEN_W - 12, y + 44, 8, PF_PANEL);
            coinImage(context, c, 18, y + 7, 30);
            double cap = c.cap(now);
            context.text(font, font.plainSubstrByWidth(c.name, 70), 54, y + 7, 0xFFFFFFFF, false);
            context.text(font, "$" + c.ticker, 54, y + 18, PF_MUTED, false);
            // Market cap turns red once the coin is rugged.
            context.text(font, "mc " + shortUsd(cap), 54, y + 29, c.rugged() ? PF_RED : PF_GREEN, false);
            sparkline(context, c, 116, y + 8, 152, y + 36, now);
            // rug pull on the right
            int bx = SCREEN_W - 52;
            // A rugged coin shows a disabled label instead of the rug button.
            if (c.rugged()) {
                Glass.rounded(context, bx, y + 13, bx + 34, y + 31, 6, -13881544);
                context.text(font, "rugged", bx + 17 - font.width("rugged") / 2, y + 18, PF_MUTED, false);
            } else {
                boolean hot = mx >= bx && mx < bx + 34 && my >= y + 13 && my < y + 31;
                Glass.rounded(context, bx, y + 13, bx + 34, y + 31, 6, hot ? -30070 : PF_RED);
                context.text(font, "rug", bx + 17 - font.width("rug") / 2, y + 18, -16053233, false);
                hits.add(new Hit(bx, y + 13, 34, 18, () -> rugPull(c)));
            }
            y += 48;
        }
    }

    void rugPull(PumpFun.Coin coin) {
        // Frozen assets block rug pulls.
        if (FbiRaidModule.assetsFrozen()) {
            say("Your accounts are frozen");
            return;
        }
        // The proceeds from PumpFun.rug are wired into the bank under the coin's ticker.
        double made = PumpFun.rug(coin);
        phone.wire("pump.fun ($" + coin.ticker + ")", made);
        say("Rugged $" + coin.ticker + " for " + shortUsd(made));
    }

    void coinImage(GuiGraphicsExtractor context, PumpFun.Coin c, int x, int y, int size) {
        // A coloured tile with the first letter of the ticker.
        Glass.rounded(context, x, y, x + size, y + size, 6, c.color);
        drawCentered(context, font, c.ticker.substring(0, 1), x + size / 2f, y + size / 2f + 0.5f, size / 16f, -16053233);
    }

    /**
     * Draws the coin's market cap from launch to now, log-scaled between its
     * lowest and highest point; red once the coin is rugged.
     */
    void sparkline(GuiGraphicsExtractor context, PumpFun.Coin c, int x1, int y1, int x2, int y2, long now) {
        // One sample per pixel column, spread evenly from launch to now.
        int n = x2 - x1;
        double[] v = new double[n];
        double min = Double.MAX_VALUE, max = 0.0;
        long span = Math.max(1, now - c.launched);
        for (int i = 0; i < n; i++) {
            // log scale
            v[i] = Math.log(c.cap(c.launched + span * i / (n - 1)));
            // Tracks the log range so the line can be scaled to fill the box.
            min = Math.min(min, v[i]);
            max = Math.max(max, v[i]);
        }
        int color = c.rugged() ? PF_RED : PF_GREEN;
        int prev = -1;
        for (int i = 0; i < n; i++) {
            // Maps the log value into the box. A flat history sits at mid-height.
            int py = (int) (y2 - (max == min ? 0.5 : (v[i] - min) / (max - min)) * (y2 - y1));
            // Fills from the previous point's row to this one, so steep moves stay connected.
            int a = prev < 0 ? py : Math.min(prev, py), b = prev < 0 ? py : Math.max(prev, py);
            context.fill(x1 + i, a, x1 + i + 1, b + 1, color);
            prev = py;
        }
    }



    
    
    

    

    // --- drawing primitives --------------------------------------------------------------------

    

    

    /** The pump logo, drawn as two tilted capsules meeting in the middle. */
    static void pumpLogo(GuiGraphicsExtractor context, int x, int y, int size) {
        context.pose().pushMatrix();
        // Two capsules meet at the centre after a -0.8 radian turn. A thin dark line separates
        // them.
        context.pose().translate(x + size / 2.0f, y + size / 2.0f);
        context.pose().rotate(-0.8f);
        int w = Math.max(3, size * 38 / 100);
        int h = size * 46 / 100;
        Glass.rounded(context, -w, -h, w, 0, w, 0xFFFFFFFF);
        Glass.rounded(context, -w, 0, w, h, w, 0xFF86EFAC);
        context.fill(-w, -1, w, 1, 0xFF0B0C0F);
        context.pose().popMatrix();
    }

    /**
     * Line chart from samples (oldest first) with an area fill and a scrub: hover anywhere in the
     * plot and the price under the cursor gets a dot and a tag. Samples stretch across the width.
     */
    void drawChart(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color,
                   double[] values, double now, int range, float mx, float my) {
        // Fewer than two samples cannot be drawn as a line, so a made-up series ending at now
        // takes over.
        if (values == null || values.length < 2) {
            values = madeUpSeries(now, range);
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // A flat series gets 1% of its value (at least 1e-6) added above and below, so the range
        // is never zero.
        if (max - min < 1e-9) {
            max += Math.max(1e-6, Math.abs(max) * 0.01);
            min -= Math.max(1e-6, Math.abs(min) * 0.01);
        }
        int d = UiScale.density();
        // Rasterize a column per device pixel and scale the canvas back down, so the fill
        // gradient each column paints reads as a smooth curtain under the line.
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        // One column per device pixel.
        int columns = (x2 - x1) * d;
        int prev = -1;
        for (int i = 0; i < columns; i++) {
            double v = sample(values, (double) i / Math.max(1, columns - 1));
            int px = x1 * d + i;
            // The value is mapped into the plot: min at the bottom, max at the top.
            int py = (int) (y2 * d - (v - min) / (max - min) * (y2 - y1) * d);
            // Each column gets a fade from about 25% alpha at the line down to transparent at the
            // bottom.
            context.fillGradient(px, py, px + 1, y2 * d, (color & 0x00FFFFFF) | 0x40000000, color & 0x00FFFFFF);
            int from = prev < 0 ? py : Math.min(prev, py);
            int to = prev < 0 ? py : Math.max(prev, py);
            // The line fill joins the previous point to this one, about d pixels thick.
            context.fill(px, from - d / 2, px + 1, to + Math.max(1, d / 2), color);
            prev = py;
        }
        context.pose().popMatrix();

        // Scrub: a vertical rule, a dot on the curve, and the price in a tag.
        if (mx >= x1 && mx < x2 && my >= y1 && my < y2) {
            // Scrub position as a 0..1 fraction of the plot width.
            double t = Mth.clamp((double) (mx - x1) / Math.max(1, (x2 - x1) - 1), 0, 1);
            double v = sample(values, t);
            int px = (int) mx;
            int py = (int) (y2 - (v - min) / (max - min) * (y2 - y1));
            context.fill(px, y1, px + 1, y2, 0x50FFFFFF);
            Glass.rounded(context, px - 3, py - 3, px + 3, py + 3, 3, 0xFFFFFFFF);
            String label = LedgerModule.usd(v);
            int lw = font.width(label) + 8;
            // The price tag is clamped to stay inside the plot.
            int lx = Mth.clamp(px - lw / 2, x1, x2 - lw);
            Glass.rounded(context, lx, y1, lx + lw, y1 + 12, 4, 0xF023262D);
            context.text(font, label, lx + 4, y1 + 2, -1, false);
        }
    }

    /** Linear sample of {@code values} at t in 0..1 (the curve stretches to fill the width). */
    static double sample(double[] values, double t) {
        // at indexes into the samples, and i stops at length - 2 so i + 1 stays valid at t = 1.
        // For 3 samples at t = 0.75, at = 1.5 and i = 1, so the result is halfway between the
        // second and third values. Needs at least 2 samples.
        double at = t * (values.length - 1);
        int i = Math.min(values.length - 2, (int) at);
        return values[i] + (values[i + 1] - values[i]) * (at - i);
    }

    /** Stable pseudo-random walk ending at {@code now}, standing in when there are no samples. */
    static double[] madeUpSeries(double now, int range) {
        // Seeded by range, so the same range always gives the same walk.
        Random random = new Random(99L + range * 7919L);
        double[] walk = new double[160];
        double v = 0, lo = 0, hi = 0;
        for (int i = 0; i < walk.length; i++) {
            // Gaussian steps with a slight upward drift.
            v += random.nextGaussian() * 0.6 + 0.08;
            walk[i] = v;
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        // Shift so it ends at `now` and spans a plausible move for the range.
        double spread = 0.01 + range * 0.02;
        // Scaled so the last point equals now and the whole walk spans spread times now. For range
        // 1, spread = 0.03, so a coin at 100 spans about 3.
        double last = walk[walk.length - 1];
        for (int i = 0; i < walk.length; i++) {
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
     * cbRange indexes this array. The same index picks CB_RANGE_NAMES and is the range argument to
     * CoinbaseMarket.chart and madeUpSeries.
     */
    static final String[] CB_RANGES = {"1H", "1D", "1W", "1M", "1Y", "ALL"};

    /** Live price once CoinbaseMarket has one, otherwise a seeded wobble around the base price. */
    static double coinPrice(Object[] coin) {
        // NaN from the market means no live price.
        double real = CoinbaseMarket.price((String) coin[0]);
        if (!Double.isNaN(real)) return real;
        double t = System.currentTimeMillis() / 1000.0;
        double wobble = (double) coin[5];
        int seed = ((String) coin[0]).hashCode();
        // Fallback: two slow sine waves, seeded per ticker, keep the price within ±wobble of the
        // base. BTC, with wobble 0.018, stays within 1.8% of 97,400.
        return (double) coin[3] * (1 + wobble * (0.6 * Math.sin(t / 47.0 + seed) + 0.4 * Math.sin(t / 13.0 + seed * 0.7)));
    }

    /** Real change if we have it, else a slow seeded drift. */
    static double coinChange(Object[] coin) {
        // NaN from the market means no live change.
        double real = CoinbaseMarket.change((String) coin[0]);
        if (!Double.isNaN(real)) return real;
        double wobble = (double) coin[5];
        // Zero wobble, as for USDC, never changes.
        if (wobble == 0) return 0;
        // The fallback change swings between -0.8 and +2.0 times the wobble over a slow cycle.
        return wobble * 1.4 * Math.sin(System.currentTimeMillis() / 90000.0 + ((String) coin[0]).hashCode())
                + wobble * 0.6;
    }

    /** What the coinbase wallet is worth at current prices. */
    double coinbaseTotal() {
        // Sum of units held times the current price, for each coin.
        double total = 0;
        for (Object[] coin : COINS) total += held(coin) * coinPrice(coin);
        return total;
    }

    /** Units currently held in the Coinbase wallet. */
    double held(Object[] coin) {
        // Holdings are stored in PhoneModule, keyed by ticker.
        return phone.coinbaseAmount((String) coin[0]);
    }

    // --- Coinbase: ranges, charts, buy/sell sheets ----------------------------------------------

    
    
    /** Which coin the open sheet is acting on. */
    int cbCoin = 0;
    
    /** The chart range currently on screen, shared by the list row and the coin page. Index into CB_RANGES. */
    int cbRange = 1;
    
    

    /** One thing that happened on the Coinbase page, newest first. */
    record CbActivity(String ticker, String kind, double units, double usd, long time) {}

    /**
     * Shared by all instances and kept across reopenings. Newest first, at most 40 entries.
     */
    static final ArrayDeque<CbActivity> CB_ACTIVITY = new ArrayDeque<>();

    static void activity(String ticker, String kind, double units, double usd) {
        // Adds the entry at the front and trims the oldest past 40.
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
        // 160 samples per series. Each coin's chart is resampled to that length and weighted by
        // units held.
        int n = 160;
        double[] sum = new double[n];
        boolean any = false;
        for (Object[] coin : COINS) {
            double amount = held(coin);
            double[] chart = CoinbaseMarket.chart((String) coin[0], range);
            if (chart != null) any = true;
            double price = coinPrice(coin);
            for (int i = 0; i < n; i++) {
                // Without a fetched curve this coin rides flat at today's price.
                sum[i] += amount * (chart == null ? price : sample(chart, (double) i / (n - 1)));
            }
        }
        // Null when no coin has a fetched chart, so drawChart falls back to its made-up series.
        return any ? sum : null;
    }

    /** A coin's glyph: the bitcoin texture for BTC, a colored disc with its letter for the rest. */
    void coinIcon(GuiGraphicsExtractor context, Object[] coin, int x, int y, int size) {
        // BTC uses a 64 by 64 texture. Other coins get a disc in their colour with the ticker's
        // first letter.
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
        // Six equal tabs across the content width: (220 - 28) / 6 = 32 units each.
        int rw = (SCREEN_W - 28) / CB_RANGES.length;
        for (int i = 0; i < CB_RANGES.length; i++) {
            int rx = 14 + i * rw;
            if (i == cbRange) Glass.rounded(context, rx + 2, y, rx + rw - 2, y + 14, 7, 0xFF1C2541);
            context.text(font, CB_RANGES[i], rx + (rw - font.width(CB_RANGES[i])) / 2, y + 3,
                    i == cbRange ? 0xFF578BFA : 0xFF8A919E, false);
            int which = i;
            // Tapping changes cbRange, which the list chart and the coin page share.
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
        boolean frozen = FbiRaidModule.assetsFrozen();

        // Back returns to the market list; the chevron lightens under its own hover band.
        if (!desktop) {
            boolean hotBack = mx >= 6 && mx < 34 && my >= 34 && my < 58;
            chevronLeft(context, 18, 46, hotBack ? 0xFFFFFFFF : 0xFF8A919E);
            // Back returns to the market list.
            hits.add(new Hit(6, 34, 28, 24, () -> cbDetail = -1));
        }

        String name = (String) coin[1];
        // Icon and name are centred together: 18 units for the icon plus the name width.
        int nw = 18 + font.width(name);
        coinIcon(context, coin, (SCREEN_W - nw) / 2, 38, 14);
        context.text(font, name, (SCREEN_W - nw) / 2 + 18, 42, -1, false);

        // Big price and the move over the chosen range.
        double price = coinPrice(coin);
        double[] chart = CoinbaseMarket.chart(ticker, cbRange);
        context.text(font, ticker + " price", 14, 64, 0xFF8A919E, false);
        scaled(context, LedgerModule.usd(price), 14, 76, 2.0f, -1);
        // Start price is the first chart sample. Without a chart it is the price before the daily
        // change: price 110 with change 0.1 gives from = 100, moved = 10 and 10%.
        double from = chart != null ? chart[0] : price / (1 + coinChange(coin));
        double moved = price - from;
        double pct = from > 0 ? moved / from * 100 : 0;
        // Without a chart, the move is described over the past day whatever the range.
        String rangeName = chart != null ? CB_RANGE_NAMES[cbRange] : "past day";
        String delta = (moved >= 0 ? "▲ " : "▼ ") + LedgerModule.usd(Math.abs(moved))
                + String.format(Locale.US, " (%.2f%%) ", Math.abs(pct)) + rangeName;
        context.text(font, font.plainSubstrByWidth(delta, SCREEN_W - 28), 14, 98,
                moved >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);

        // The chart, full width. Hovering scrubs the line; ranges switch without leaving.
        drawChart(context, 14, 112, SCREEN_W - 14, 174, (int) coin[4] | 0xFF000000, chart, price, cbRange, mx, my);
        // The range row sits right under the chart.
        drawRanges(context, 180);

        // Actions.
        String[] actions = {"Buy", "Sell", "Send", "Receive"};
        String[] glyphs = {"+", "-", "↑", "↓"};
        // Four round buttons, each centred in a quarter of the width.
        int bw = (SCREEN_W - 28) / 4;
        for (int i = 0; i < actions.length; i++) {
            int cx = 14 + i * bw + bw / 2;
            boolean hot = mx >= cx - 15 && mx < cx + 15 && my >= 202 && my < 232;
            Glass.rounded(context, cx - 15, 202, cx + 15, 232, 15, hot ? 0xFF3D7BFF : 0xFF0052FF);
            drawCentered(context, font, glyphs[i], cx, 217.5f, 1.6f, -1);
            context.text(font, actions[i], cx - font.width(actions[i]) / 2, 236, -1, false);
            int action = i;
            // Frozen accounts refuse every action with a toast.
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
        // Share of the whole coin wallet; empty when the wallet is worth nothing.
        String share = total > 0 ? String.format(Locale.US, "%.1f%% of your crypto", amount * price / total * 100) : "";
        context.text(font, share, 44, 285, 0xFF8A919E, false);
        String worth = frozen ? "Frozen" : LedgerModule.usd(amount * price);
        context.text(font, worth, SCREEN_W - 14 - font.width(worth), 274, frozen ? 0xFFFF6B6B : -1, false);

        // This coin's own activity.
        context.fill(14, 302, SCREEN_W - 14, 303, 0xFF1E2025);
        context.text(font, "Recent activity", 14, 310, -1, false);
        int y = 326;
        boolean none = true;
        // Only this coin's entries, newest first, until the screen bottom.
        for (CbActivity a : CB_ACTIVITY) {
            if (!a.ticker().equals(ticker)) continue;
            if (y + 24 > SCREEN_H - 16) break;
            none = false;
            Glass.rounded(context, 14, y + 1, 34, y + 21, 10, 0xFF23262D);
            drawCentered(context, font, a.kind().equals("Bought") ? "+" : a.kind().equals("Sold") ? "-" : "↑", 24, y + 11.5f, 1.2f, -1);
            context.text(font, a.kind() + " " + ticker, 42, y + 2, -1, false);
            String when = ago(a.time());
            // ago returns now for the first minute, shown as Just now.
            context.text(font, when.equals("now") ? "Just now" : when + " ago", 42, y + 13, 0xFF8A919E, false);
            // Units show + for buys and - for sells and sends.
            String units = (a.kind().equals("Bought") ? "+" : "-") + amountText(a.units()) + " " + ticker;
            context.text(font, units, SCREEN_W - 14 - font.width(units), y + 2, -1, false);
            String usd = LedgerModule.usd(a.usd());
            context.text(font, usd, SCREEN_W - 14 - font.width(usd), y + 13, 0xFF8A919E, false);
            y += 26;
        }
        // A wrapped hint when nothing matched.
        if (none) {
            for (FormattedCharSequence line : font.split(Component.literal("Nothing yet. Buy or sell " + ticker + " and it shows up here."), SCREEN_W - 28)) {
                context.text(font, line, 14, y, 0xFF8A919E, false);
                y += 10;
            }
        }
    }

    void openSheet(int action, int coin) {
        // Opens a sheet for a coin with the amount cleared.
        cbSheet = action;
        cbCoin = coin;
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
        // The amount is typed in dollars and converted to units at the current price.
        double usd = LedgerModule.parseMoney(cbAmount);
        // The negated test also rejects NaN from a failed parse.
        if (!(usd > 0)) return "Enter an amount, like 5000 or 2.5k";
        // $5,000 at a price of 100 buys 50 units.
        double units = usd / price;
        switch (cbSheet) {
            case 0 -> {
                // Buying charges the bank first; if the charge fails, the holding is left
                // untouched.
                if (!phone.spend("Coinbase: bought " + ticker, usd)) return "Not enough in your bank";
                phone.setCoinbaseAmount(ticker, held(coin) + units);
                activity(ticker, "Bought", units, usd);
                return "Bought " + amountText(units) + " " + ticker;
            }
            case 1 -> {
                // Selling more than is held sells everything held, credited at the current price.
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
                // Only coins that Coin.parse recognises can go to the ledger.
                if (ledgerCoin == null) return "Your Ledger doesn't hold " + ticker;
                // Sends are capped at what is held.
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
     * Large amounts are whole with separators (1500 gives 1,500), 1 to 999 get 4 decimals, and
     * below 1 get 6 (0.5 gives 0.500000).
     */
    static String amountText(double units) {
        return units >= 1000 ? String.format(Locale.US, "%,.0f", units)
                : units >= 1 ? String.format(Locale.US, "%,.4f", units)
                : String.format(Locale.US, "%.6f", units);
    }

    /** A deterministic, made-up receive address per player and coin. */
    String address(Object[] coin) {
        String ticker = (String) coin[0];
        // The seed depends only on the player name and the ticker, so the address is the same on
        // every call.
        long seed = (phone.selfName() + ticker).hashCode() * 0x9E3779B97F4A7C15L;
        // Zero-padded so the substrings below always have enough digits.
        String hex = String.format("%016x%016x", seed, seed * 31 + 7);
        // Format and length depend on the ticker; any other ticker gets 0x plus 28 hex digits.
        return switch (ticker) {
            case "BTC" -> "bc1q" + hex.substring(0, 24);
            // Upper-cased, with every 0 replaced by G.
            case "SOL" -> hex.substring(0, 32).toUpperCase(Locale.ROOT).replace('0', 'G');
            case "DOGE" -> "D" + hex.substring(0, 25);
            default -> "0x" + hex.substring(0, 28);
        };
    }

    /** The buy/sell/send/receive sheet over the Coinbase page. */
    void drawCoinbaseSheet(GuiGraphicsExtractor context, float mx, float my) {
        // On the phone layout, dim the page behind the sheet.
        if (!desktop) {
            // Dims the page behind the sheet on the phone layout.
            context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xA0000000);
        }
        int top = 150;
        Glass.rounded(context, 0, top, SCREEN_W, SCREEN_H - 12, 16, 0xFF16181D);
        // Tapping above the sheet closes it. The next hit covers the sheet itself, so taps on its
        // empty parts do nothing.
        hits.add(new Hit(0, 30, SCREEN_W, top - 30, () -> cbSheet = -1)); // tap the dim part to close
        hits.add(new Hit(0, top, SCREEN_W, SCREEN_H - 12 - top, () -> {}));

        String[] titles = {"Buy", "Sell", "Send to Ledger", "Receive"};
        Object[] coin = COINS[cbCoin];
        // Title comes from cbSheet: 0 Buy, 1 Sell, 2 Send to Ledger, 3 Receive.
        scaled(context, titles[cbSheet] + " " + coin[0], 16, top + 14, 1.5f, -1);
        context.text(font, "✕", SCREEN_W - 22, top + 16, 0xFF8A919E, false);
        hits.add(new Hit(SCREEN_W - 30, top + 8, 24, 20, () -> cbSheet = -1));

        // Coin chips.
        int x = 16;
        int y = top + 40;
        // Coin chips switch the coin without clearing the typed amount.
        for (int i = 0; i < COINS.length; i++) {
            String t = (String) COINS[i][0];
            int w = font.width(t) + 14;
            Glass.rounded(context, x, y, x + w, y + 16, 8, i == cbCoin ? 0xFF0052FF : 0xFF23262D);
            context.text(font, t, x + 7, y + 4, -1, false);
            int which = i;
            hits.add(new Hit(x, y, w, 16, () -> cbCoin = which));
            x += w + 5;
        }
        y += 28;
        double price = coinPrice(coin);
        // Rate and holdings for the chosen coin.
        context.text(font, "1 " + coin[0] + " = " + LedgerModule.usd(price)
                + "   You have " + amountText(held(coin)), 16, y, 0xFF8A919E, false);
        y += 18;

        if (cbSheet == 3) { // receive: the wallet address to give out
            String address = address(coin);
            Glass.rounded(context, 16, y, SCREEN_W - 16, y + 40, 8, 0xFF23262D);
            // The address is split into two 22-character lines; a 28-character BTC address shows
            // 22, then 6.
            for (int l = 0; l < 2; l++) {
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
        // Empty input shows a grey $0.
        String typed = cbAmount.isEmpty() ? "0" : cbAmount;
        scaled(context, "$" + typed, 26, y + 9, 1.6f, cbAmount.isEmpty() ? 0xFF8A919E : -1);
        if ((System.currentTimeMillis() / 500) % 2 == 0) {
            // The caret follows the amount drawn at 1.6x.
            int cx = 26 + (int) (font.width("$" + typed) * 1.6f) + 1;
            context.fill(cx, y + 8, cx + 1, y + 24, 0xFF0052FF);
        }
        double usd = LedgerModule.parseMoney(cbAmount);
        // Estimated units, right-aligned, shown only for a positive amount.
        if (usd > 0) {
            context.text(font, "≈ " + amountText(usd / price) + " " + coin[0],
                    SCREEN_W - 20 - font.width("≈ " + amountText(usd / price) + " " + coin[0]), y + 22, 0xFF8A919E, false);
        }
        y += 40;
        // Where the money comes from or goes.
        String from = cbSheet == 0 ? "From your bank: " + LedgerModule.usd(phone.bankBalance())
                : cbSheet == 1 ? "To your bank" : "To your Ledger";
        context.text(font, from, 16, y, 0xFF8A919E, false);
        y += 16;

        // Quick amounts.
        String[] quick = {"1k", "10k", "100k", "Max"};
        // Four chips with 5 units between: ((220 - 32) - 15) / 4 = 43 units wide.
        int qw = ((SCREEN_W - 32) - 15) / 4;
        for (int i = 0; i < quick.length; i++) {
            int qx = 16 + i * (qw + 5);
            Glass.rounded(context, qx, y, qx + qw, y + 18, 9, 0xFF23262D);
            context.text(font, quick[i], qx + (qw - font.width(quick[i])) / 2, y + 5, -1, false);
            String q = quick[i];
            // Fixed chips set the text directly. Max uses the floored bank balance when buying,
            // and the floored worth of holdings otherwise.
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
        // Confirm runs confirmSheet, the same as the confirm keys.
        hits.add(new Hit(16, y, SCREEN_W - 32, 28, this::confirmSheet));
    }

    void confirmSheet() {
        // A null result, from the receive sheet, does nothing.
        String result = coinbaseConfirm();
        if (result == null) return;
        say(result);
        // Success is recognised by the result's first word. Only then does the sheet close and the
        // success sound play.
        if (result.startsWith("Bought") || result.startsWith("Sold") || result.startsWith("Sent")) {
            cbSheet = -1;
            LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.0f, 0.7f);
        }
    }


    
    

    // Panel size.
    
    

    // True when shown on the laptop rather than on the phone.
    
    

    

    
    
    
    
    
    
    
    
    

    static void coinbaseLogo(GuiGraphicsExtractor context, int x, int y, int size, int background) {
        // A white disc with a centred rounded square, 36% of the size, cut in the background
        // colour.
        Glass.rounded(context, x, y, x + size, y + size, size / 2, -1);
        int hole = Math.max(2, size * 36 / 100);
        int at = (size - hole) / 2;
        Glass.rounded(context, x + at, y + at, x + at + hole, y + at + hole, Math.max(1, hole / 5), background);
    }

    void drawCoinbase(GuiGraphicsExtractor context, float mx, float my) {
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF0A0B0D);
        // On the phone layout an open coin page replaces the list, with the sheet drawn over it.
        if (cbDetail >= 0 && !desktop) {
            drawCoinPage(context, mx, my, cbDetail);
            if (cbSheet >= 0) drawCoinbaseSheet(context, mx, my);
            return;
        }
        coinbaseLogo(context, 14, 36, 20, 0xFF0052FF);
        // The search field and the button are drawn only; they have no hits.
        Glass.rounded(context, 42, 36, SCREEN_W - 44, 56, 10, 0xFF16181D);
        context.text(font, "Search", 54, 42, 0xFF8A919E, false);
        Glass.rounded(context, SCREEN_W - 34, 36, SCREEN_W - 14, 56, 10, 0xFF16181D);
        drawCentered(context, font, "!", SCREEN_W - 24.0F, 46.5F, 1.0F, 0xFFFFFFFF);

        // While assets are frozen, balances are hidden and every action is refused.
        boolean frozen = FbiRaidModule.assetsFrozen();
        context.text(font, "Crypto balance", 14, 68, 0xFF8A919E, false);
        double total = coinbaseTotal();
        double change = 0.0;
        // Wallet change in dollars: each coin's worth times its fractional change.
        for (Object[] coin : COINS) change += held(coin) * coinPrice(coin) * coinChange(coin);
        if (frozen) {
            scaled(context, "Restricted", 14, 80, 2.0F, 0xFFFF6B6B);
            context.text(font, "Account under review by U.S. DOJ", 14, 102, 0xFF8A919E, false);
        } else {
            scaled(context, LedgerModule.usd(total), 14, 80, 2.0F, 0xFFFFFFFF);
            // The percentage is of the current total, guarded against a zero total.
            String delta = (change >= 0 ? "▲ " : "▼ ") + LedgerModule.usd(Math.abs(change))
                    + String.format(Locale.US, " (%.2f%%)", total == 0.0 ? 0.0 : change / total * 100);
            context.text(font, delta, 14, 102, change >= 0 ? 0xFF27AD75 : 0xFFF0616D, false);
        }
        // Frozen accounts pass no series, so the chart shows the made-up walk in grey.
        drawChart(context, 14, 116, SCREEN_W - 14, 176,
                frozen ? 0xFF5B616E : 0xFF0052FF,
                frozen ? null : portfolioSeries(cbRange),
                total, cbRange, mx, my);
        // The same range row as drawRanges, placed at y 182.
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
        // Sheets opened from this page act on cbCoin, the last coin a sheet used.
        for (int i = 0; i < actions.length; i++) {
            int cx = 14 + i * bw + bw / 2;
            boolean hot = mx >= cx - 15 && mx < cx + 15 && my >= 204 && my < 234;
            Glass.rounded(context, cx - 15, 204, cx + 15, 234, 15, hot ? 0xFF3D7BFF : 0xFF0052FF);
            drawCentered(context, font, glyphs[i], cx, 219.5F, 1.6F, 0xFFFFFFFF);
            context.text(font, actions[i], cx - font.width(actions[i]) / 2, 238, 0xFFFFFFFF, false);
            int action = i;
            hits.add(new Hit(cx - 18, 204, 36, 44, () -> {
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
            // Stops before the home bar area.
            if (y + 34 > SCREEN_H - 16) break;
            int which = ci;
            // The whole row opens the coin page.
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
            // Holdings of 10,000 or more are whole; smaller ones get two decimals.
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
        // The sheet is drawn last so its blocking hits sit on top.
        if (cbSheet >= 0 && !desktop) drawCoinbaseSheet(context, mx, my);
    }

    // --- App Store -----------------------------------------------------------------------------------------

    
    static final String[] AS_TABS = {"Today", "Apps"};
    /**
     * Store tab: 0 Today, 1 Apps.
     */
    int asTab;
    
    

    /**
     * Upper limit for asScroll, set by drawStoreApps.
     */
    int asMaxScroll;

    static final int GV_BG = 0xFF1F1F1F;
    static final int GV_PANEL = 0xFF2D2E30;
    static final int GV_TEXT = 0xFFE3E3E3;
    static final int GV_MUTED = 0xFF9AA0A6;
    static final int GV_GREEN = 0xFF34A853;
    static final int GV_BLUE = 0xFF8AB4F8;
    static final String GV_NUMBER = "(415) 555-0142";

    /**
     * Store listing text for an app. color tints the App of the Day card.
     */
    record StoreInfo(String developer, String category, String tagline, String about, float rating,
                     String ratings, int color) {
    }

    /**
     * Every App has an entry, so the switch needs no default.
     */
    static StoreInfo storeInfo(App a) {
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

    /**
     * Enum order, without BRAVE, and without ROBLOX on the desktop layout.
     */
    List<App> storeApps() {
        List<App> apps = new ArrayList<>();
        for (App a : App.values()) {
            if (desktop && a == App.ROBLOX) continue;
            // Brave is never listed in the store.
            if (a == App.BRAVE) continue;
            apps.add(a);
        }
        return apps;
    }

    /**
     * Built-in apps cannot be deleted and are never App of the Day.
     */
    static boolean builtIn(App a) {
        return a == App.MESSAGES || a == App.CAMERA || a == App.STORE || a == App.BRAVE;
    }

    // --- downloads ------------------------------------------------------------------------------------------

    static float downloadProgress(App a) {
        // -1 when not downloading; otherwise elapsed time over 2600 ms, clamped to 0..1. 1300 ms
        // in gives 0.5.
        Long start = DOWNLOADS.get(a);
        return start == null ? -1.0F : Mth.clamp((System.currentTimeMillis() - start) / 2600.0F, 0.0F, 1.0F);
    }

    void tickDownloads() {
        // Iterates a copy of the keys so finished entries can be removed inside the loop. Each
        // finished app is installed, announced and given a sound.
        if (DOWNLOADS.isEmpty()) return;
        for (App a : new ArrayList<>(DOWNLOADS.keySet())) {
            if (downloadProgress(a) < 1.0F) continue;
            DOWNLOADS.remove(a);
            phone.setInstalled(a, true);
            say(a.label + " installed");
            LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.2F, 0.4F);
        }
    }

    void startDownload(App a) {
        // No-op when the app is already installed or downloading.
        if (phone.installed(a) || DOWNLOADS.containsKey(a)) return;
        DOWNLOADS.put(a, System.currentTimeMillis());
    }

    void deleteApp(App a) {
        // Built-in apps cannot be deleted. Others are uninstalled and any running download is
        // cancelled.
        if (builtIn(a)) return;
        phone.setInstalled(a, false);
        DOWNLOADS.remove(a);
        say(a.label + " deleted");
    }

    static void progressRing(GuiGraphicsExtractor context, float cx, float cy, float radius,
                             float progress, int track, int color) {
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1.0F / d, 1.0F / d);
        // 72 dots around the circle, starting at the top and going clockwise. Dots before progress
        // * 72 are coloured, so 0.5 colours 36.
        int steps = 72;
        int dot = Math.max(2, d * 2);
        for (int i = 0; i < steps; i++) {
            double a = (Math.PI * 2.0 * i / steps) - Math.PI / 2.0;
            int px = Math.round((cx + (float) Math.cos(a) * radius) * d);
            int py = Math.round((cy + (float) Math.sin(a) * radius) * d);
            context.fill(px - dot / 2, py - dot / 2, px - dot / 2 + dot, py - dot / 2 + dot,
                    i < progress * steps ? color : track);
        }
        context.pose().popMatrix();
        // The stop square.
        context.fill(Math.round(cx - 2), Math.round(cy - 2), Math.round(cx + 2), Math.round(cy + 2), color);
    }

    void storeButton(GuiGraphicsExtractor context, App a, int cx, int cy, int w, float mx, float my, boolean bold) {
        float progress = downloadProgress(a);
        if (progress >= 0.0F) {
            progressRing(context, cx, cy, 8.0F, progress, 0xFF2C2C2E, AS_BLUE);
            // While downloading, the ring replaces the button and tapping it cancels the download.
            hits.add(new Hit(cx - 12, cy - 12, 24, 24, () -> DOWNLOADS.remove(a)));
            return;
        }
        boolean installed = phone.installed(a);
        String label = installed ? "OPEN" : "GET";
        boolean hot = mx >= cx - w / 2.0F && mx < cx + w / 2.0F && my >= cy - 9 && my < cy + 9;
        // Only the GET state of a bold button is filled blue.
        boolean filled = bold && !installed;
        int bg = filled ? (hot ? 0xFF3D9BFF : AS_BLUE) : (hot ? 0xFF3A3A3C : AS_PILL);
        Glass.rounded(context, cx - w / 2, cy - 9, cx + w / 2, cy + 9, 9, bg);
        context.text(font, label, cx - font.width(label) / 2, cy - 4,
                filled ? 0xFFFFFFFF : AS_BLUE, false);
        hits.add(new Hit(cx - w / 2, cy - 9, w, 18, () -> {
            if (installed) {
                // OPEN on the store's own page does nothing, since the store is already open.
                if (a != App.STORE) openApp(a);
            } else {
                startDownload(a);
            }
        }));
    }

    void stars(GuiGraphicsExtractor context, int x, int y, float rating, int color) {
        // The rounded rating lights that many stars: 4.6 and 4.5 light 5, and 4.1 lights 4.
        for (int i = 0; i < 5; i++) {
            context.text(font, "★", x + i * 7, y, i < Math.round(rating) ? color : 0xFF48484A, false);
        }
    }

    void drawStore(GuiGraphicsExtractor context, float mx, float my) {
        // Black page under the status bar.
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF000000);
        if (asDetail != null) {
            drawStoreDetail(context, mx, my, asDetail);
            return;
        }
        // Top of the bottom nav: 50 units up on the phone, at the very bottom on the desktop
        // layout.
        int tabsY = desktop ? SCREEN_H - 12 : SCREEN_H - 50;
        if (asTab == 0) drawStoreToday(context, mx, my, tabsY);
        else drawStoreApps(context, mx, my, tabsY);

        // The laptop has no phone around it and therefore no bottom nav.
        if (desktop) return;
        context.fill(0, tabsY, SCREEN_W, SCREEN_H - 12, 0xF0121214);
        context.fill(0, tabsY, SCREEN_W, tabsY + 1, AS_LINE);
        // Each tab gets half the width.
        int tw = SCREEN_W / AS_TABS.length;
        for (int i = 0; i < AS_TABS.length; i++) {
            int tx = i * tw;
            boolean on = i == asTab;
            drawCentered(context, font, i == 0 ? "▤" : "▦", tx + tw / 2.0F, tabsY + 13.5F, 1.3F,
                    on ? AS_BLUE : AS_MUTED);
            context.text(font, AS_TABS[i], tx + (tw - font.width(AS_TABS[i])) / 2, tabsY + 25,
                    on ? AS_BLUE : AS_MUTED, false);
            int which = i;
            // Switching tabs scrolls back to the top.
            hits.add(new Hit(tx, tabsY, tw, 38, () -> {
                asTab = which;
                asScroll = 0;
            }));
        }
    }

    void storeRow(GuiGraphicsExtractor context, App a, int y, int rank,
                  float mx, float my, int clipTop, int clipBottom) {
        // A row 44 units tall: optional rank, icon, name, tagline and a GET/OPEN button.
        StoreInfo info = storeInfo(a);
        int x = 14;
        if (rank > 0) {
            context.text(font, Integer.toString(rank), x, y + 13, 0xFFFFFFFF, false);
            x += 14;
        }
        appIcon(context, a, x, y + 2, 34);
        context.text(font, a.label, x + 42, y + 6, 0xFFFFFFFF, false);
        context.text(font, font.plainSubstrByWidth(info.tagline(), SCREEN_W - x - 42 - 64), x + 42, y + 18, AS_MUTED, false);
        context.fill(x + 42, y + 41, SCREEN_W, y + 42, AS_LINE);
        // Only rows fully inside the clip get a hit area and a button.
        if (y + 4 < clipTop || y + 34 > clipBottom) return;
        // Tapping the row outside the button column opens its store page.
        hits.add(new Hit(0, y, SCREEN_W - 70, 40, () -> asDetail = a));
        storeButton(context, a, SCREEN_W - 38, y + 19, 50, mx, my, false);
    }

    void drawStoreToday(GuiGraphicsExtractor context, float mx, float my, int tabsY) {
        // Date line, upper-cased, above the title.
        String date = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date()).toUpperCase(Locale.US);
        context.text(font, date, 14, 38, AS_MUTED, false);
        scaled(context, "Today", 14, 50, 2.0F, 0xFFFFFFFF);

        // The App of the Day rotates daily and skips built-in apps.
        List<App> pickable = new ArrayList<>();
        // Candidates are the listed apps that are not built in.
        for (App a : storeApps()) if (!builtIn(a)) pickable.add(a);
        // Index from whole days since the epoch, so the pick changes once a day (UTC) and cycles
        // through the candidates.
        App pick = pickable.get((int) Math.floorMod(System.currentTimeMillis() / 86_400_000L, (long) pickable.size()));
        StoreInfo info = storeInfo(pick);
        int cy1 = 76;
        int cy2 = 226;
        // The card lightens a little more under the mouse.
        boolean hotCard = mx >= 12 && mx < SCREEN_W - 12 && my >= cy1 && my < cy2;
        roundedGradient(context, 12, cy1, SCREEN_W - 12, cy2, 14,
                mix(info.color(), 0xFFFFFFFF, hotCard ? 0.12F : 0.05F), mix(info.color(), 0xFF000000, 0.6F));
        // The card hit is added before the card's button, so the button wins.
        hits.add(new Hit(12, cy1, SCREEN_W - 24, cy2 - cy1, () -> asDetail = pick));
        context.text(font, "APP OF THE DAY", 24, cy1 + 12, 0xD0FFFFFF, false);
        scaled(context, pick.label, 24, cy1 + 26, 1.8F, 0xFFFFFFFF);
        List<FormattedCharSequence> lines = font.split(Component.literal(info.about()), SCREEN_W - 48);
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
        // Sorted by rating, highest first. List.sort is stable, so ties keep enum order.
        List<App> top = new ArrayList<>(storeApps());
        top.sort((x, y) -> Float.compare(storeInfo(y).rating(), storeInfo(x).rating()));
        int y = 252;
        // Rows keep coming until one would pass 4 units above the tab bar.
        for (int i = 0; i < top.size() && y + 42 <= tabsY - 4; i++, y += 44) {
            storeRow(context, top.get(i), y, i + 1, mx, my, 252, tabsY);
        }
    }

    void drawStoreApps(GuiGraphicsExtractor context, float mx, float my, int tabsY) {
        scaled(context, "Apps", 14, 40, 2.0F, 0xFFFFFFFF);
        int count = 0;
        List<App> list = storeApps();
        // Counts the listed apps that are installed.
        for (App a : list) if (phone.installed(a)) count++;
        context.text(font, count + " of " + list.size() + (desktop ? " on your laptop" : " on your phone"),
                14, 62, AS_MUTED, false);

        int top = 76;
        App[] apps = list.toArray(new App[0]);
        // 44 units per row. 16 apps on the phone, with 338 units between 76 and the tab bar at
        // 414, allow 704 - 338 = 366.
        asMaxScroll = Math.max(0, apps.length * 44 - (tabsY - top));
        // Clamped here as well, in case the list or the limit changed.
        asScroll = Mth.clamp(asScroll, 0, asMaxScroll);
        context.enableScissor(0, top, SCREEN_W, tabsY);
        for (int i = 0; i < apps.length; i++) {
            int y = top + i * 44 - asScroll;
            // Rows fully outside the clip are skipped.
            if (y + 44 < top || y > tabsY) continue;
            storeRow(context, apps[i], y, 0, mx, my, top, tabsY);
        }
        context.disableScissor();
    }



    
    

    
    
    
    
    

    
    

    
    

    
    

    
    

    

    void drawStoreDetail(GuiGraphicsExtractor context, float mx, float my, App a) {
        StoreInfo info = storeInfo(a);

        // Back to the tab the page was opened from
        boolean hotBack = mx >= 6 && mx < 60 && my >= 34 && my < 58;
        chevronLeft(context, 16, 46, AS_BLUE);
        context.text(font, AS_TABS[asTab], 24, 42, hotBack ? 0xFF5AB0FF : AS_BLUE, false);
        // The back hit covers the chevron and the tab name.
        hits.add(new Hit(6, 34, 54, 24, () -> asDetail = null));

        // Header: icon, name, developer and the get/open button
        appIcon(context, a, 14, 64, 64);
        scaled(context, a.label, 88, 68, 1.5f, 0xFFFFFFFF);
        context.text(font, info.developer(), 88, 84, AS_MUTED, false);
        // Install or open button under the header.
        storeButton(context, a, 120, 114, 64, mx, my, true);

        // Stats strip: ratings, chart position, age
        int sy = 144;
        context.fill(14, sy - 6, SCREEN_W - 14, sy - 5, AS_LINE);
        int cw = (SCREEN_W - 28) / 3;
        List<App> ranked = new ArrayList<>(storeApps());
        // Chart position uses the same stable rating sort as Top Charts.
        ranked.sort((left, right) -> Float.compare(storeInfo(right).rating(), storeInfo(left).rating()));
        String[][] stats = {
            {info.ratings() + " RATINGS", String.format(Locale.US, "%.1f", info.rating()), ""},
            {"CHART", "#" + (ranked.indexOf(a) + 1), info.category()},
            {"AGE", "4+", "Years Old"},
        };
        for (int i = 0; i < 3; i++) {
            // Each stat is centred in a third of the width.
            int cx = 14 + i * cw + cw / 2;
            // Label above and note below, drawn at 3/4 size
            int old = UiScale.pushDensity(Math.round(UiScale.density() * 0.75f));
            context.pose().pushMatrix();
            context.pose().translate(cx, sy);
            context.pose().scale(0.75f, 0.75f);
            context.text(font, stats[i][0], -font.width(stats[i][0]) / 2, 0, AS_MUTED, false);
            if (!stats[i][2].isEmpty()) {
                String sub = font.plainSubstrByWidth(stats[i][2], (int) (cw / 0.75f) - 4);
                context.text(font, sub, -font.width(sub) / 2, 34, AS_MUTED, false);
            }
            context.pose().popMatrix();
            UiScale.popDensity(old);
            // The big stat value is drawn at 1.5x in the middle.
            drawCentered(context, font, stats[i][1], cx, sy + 17, 1.5f, 0xFFD1D1D6);
            if (i == 0) stars(context, cx - 17, sy + 27, info.rating(), 0xFFD1D1D6);
            // Dividers between the three columns.
            if (i < 2) context.fill(14 + (i + 1) * cw, sy + 2, 14 + (i + 1) * cw + 1, sy + 34, AS_LINE);
        }

        // About
        int y = sy + 50;
        context.fill(14, y - 8, SCREEN_W - 14, y - 7, AS_LINE);
        context.text(font, "About", 14, y, 0xFFFFFFFF, false);
        y += 14;
        for (FormattedCharSequence line : font.split(Component.literal(info.about()), SCREEN_W - 28)) {
            context.text(font, line, 14, y, 0xFFD1D1D6, false);
            y += 10;
        }

        // Information table
        y += 10;
        context.text(font, "Information", 14, y, 0xFFFFFFFF, false);
        y += 14;
        // Made-up size that stays the same for each app
        int size = 40 + Math.floorMod(a.label.hashCode(), 260);
        // Made-up size from the label hash, 40 to 299, shown with .4 MB.
        String[][] rows = {{"Provider", info.developer()}, {"Size", size + ".4 MB"}, {"Category", info.category()},
                {"Price", "Free"}};
        for (String[] row : rows) {
            context.text(font, row[0], 14, y, AS_MUTED, false);
            String value = font.plainSubstrByWidth(row[1], SCREEN_W - 100);
            context.text(font, value, SCREEN_W - 14 - font.width(value), y, 0xFFFFFFFF, false);
            context.fill(14, y + 12, SCREEN_W - 14, y + 13, AS_LINE);
            y += 18;
        }

        // Built-in apps can't be removed
        if (builtIn(a)) {
            // Built-ins show a note instead of a delete button. Uninstalled apps show neither.
            context.text(font, "Comes with your phone", 14, y + 6, AS_MUTED, false);
        } else if (phone.installed(a)) {
            boolean hot = mx >= 14 && mx < SCREEN_W - 14 && my >= y + 2 && my < y + 22;
            Glass.rounded(context, 14, y + 2, SCREEN_W - 14, y + 22, 8, hot ? 0xFF3A2224 : AS_PANEL);
            context.text(font, "Delete App", (SCREEN_W - font.width("Delete App")) / 2, y + 8, 0xFFFF453A, false);
            hits.add(new Hit(14, y + 2, SCREEN_W - 28, 20, () -> deleteApp(a)));
        }
    }

    /**
     * Call history rows: name, direction, duration (empty for missed), and age.
     */
    static final String[][] GV_CALLS = {
        {"Targ #1", "Outgoing", "14:32", "3m"},
        {"Targ #2", "Outgoing", "2:07",  "21m"},
        {"Targ #3", "Missed",   "",      "40m"},
        {"Targ #4", "Outgoing", "27:45", "1h"},
        {"Targ #5", "Incoming", "8:19",  "2h"},
        {"Targ #6", "Outgoing", "0:41",  "4h"},
        {"Targ #7", "Outgoing", "19:03", "Yesterday"},
        {"Targ #8", "Missed",   "",      "Mon"},
    };
    /**
     * Scripted texts: sender and preview.
     */
    static final String[][] GV_TEXTS = {
        {"Jeweler",   "the bust down is ready, come by after 2"},
        {"Valet",     "car's out front"},
        {"Promoter",  "table for 8 locked in. bottles on ice"},
        {"Dealership","Cullinan is detailed and ready for pickup"},
        {"Mom",       "proud of you baby call me"},
    };
    static final String[][] GV_VOICEMAILS = {  // person, length, transcript
        {"Jet Charter", "0:34", "Hey, confirming wheels up at nine tomorrow out of Van Nuys, catering's sorted, see you then."},
        {"Dealership",  "0:21", "Hi, your Cullinan's back from detail and ready whenever you want to swing by."},
        {"Lawyer",      "0:12", "Call me back. Don't post anything until we talk."},
        {"Promoter",    "0:18", "Yo, got you the big table tonight, sparklers and everything. Pull up around eleven."},
    };
    /**
     * Tab labels in gvTab order.
     */
    static final String[] GV_TABS = {"Calls", "Contacts", "Messages", "Voicemail"};
    /**
     * 0 calls, 1 contacts, 2 messages, 3 voicemail (the default branch).
     */
    int gvTab;
    /**
     * Call-screen toggles; startCall resets all three.
     */
    boolean gvMuted, gvSpeaker, gvKeypad;
    int gvPlaying = -1;            // voicemail being played
    /**
     * When the current voicemail started playing.
     */
    long gvPlayStart;
    String gvDialed = "";          // number being typed, or "" on the idle screen
                  // demo call in progress (not a real teammate)
    long gvCallStart;

    void drawVoice(GuiGraphicsExtractor context, float mx, float my) {
        int W = SCREEN_W;
        int H = SCREEN_H;

        context.fill(0, 30, W, H - 12, GV_BG);

        // A call in progress replaces the whole view
        if (!desktop && (phone.callState() != PhoneModule.CallState.NONE || phone.callEnded() != null)) {
            // On the phone layout a live or just-ended call takes over the app.
            drawRealCall(context, mx, my);
            return;
        }
        // A scripted call comes next, then the dialpad.
        if (gvCalling != null && !desktop) { drawVoiceCall(context, mx, my); return; }
        if (gvDialing && !desktop) { drawVoiceDialpad(context, mx, my); return; }

        // Search pill
        Glass.rounded(context, 12, 36, W - 12, 60, 12, GV_PANEL);
        context.text(font, "Search Google Voice", 40, 44, GV_MUTED, false);
        voiceIcon(context, 18, 40, 16);
        context.text(font, "Your number  (415) 555-0142", 14, 68, GV_MUTED, false);

        int y = 84;
        // The tab bar only exists on the phone; the desktop layout drops the space for it
        int navY = desktop ? H - 12 : H - 50;
        switch (gvTab) {
            case 0 -> { // Calls: live teammates first, then history
                // Online users come first, with a green call button. Tapping the row calls them
                // and shows any error.
                for (String name : phone.onlineUsers()) {
                    if (y + 36 > navY) break;
                    avatar(context, name, 14, y + 4, 26);
                    Glass.rounded(context, 32, y + 22, 40, y + 30, 4, GV_BG);
                    Glass.rounded(context, 33, y + 23, 39, y + 29, 3, 0xFF30D158);
                    context.text(font, name, 48, y + 6, GV_TEXT, false);
                    context.text(font, VoiceChat.available() ? "dradanor \u00b7 voice chat" : "dradanor",
                            48, y + 18, GV_MUTED, false);
                    Glass.rounded(context, W - 46, y + 6, W - 14, y + 26, 10, GV_GREEN);
                    handset(context, W - 30, y + 16, 0xFFFFFFFF);
                    hits.add(new Hit(0, y, W, 34, () -> {
                        String problem = phone.call(name);
                        if (problem != null) say(problem);
                    }));
                    y += 36;
                }
                // Scripted history follows. Tapping starts a scripted call with that name.
                for (String[] call : GV_CALLS) {
                    if (y + 36 > navY) break;
                    avatar(context, call[0], 14, y + 4, 26);
                    boolean missed = call[1].equals("Missed");
                    context.text(font, call[0], 48, y + 6, missed ? 0xFFF28B82 : GV_TEXT, false);
                    String detail = (call[1].equals("Outgoing") ? "\u2197 "
                            : missed ? "\u2715 " : "\u2199 ") + call[1] + (call[2].isEmpty() ? "" : " \u00b7 " + call[2]);
                    context.text(font, detail, 48, y + 18, GV_MUTED, false);
                    context.text(font, call[3], W - 14 - font.width(call[3]), y + 6, GV_MUTED, false);
                    String who = call[0];
                    hits.add(new Hit(0, y, W, 34, () -> startCall(who)));
                    y += 36;
                }
            }
            // The contacts tab returns the y below its last row.
            case 1 -> y = drawVoiceContacts(context, mx, my, y, navY);
            case 2 -> {
                // Scripted texts open MESSAGES on that contact.
                for (String[] text : GV_TEXTS) {
                    if (y + 36 > navY) break;
                    avatar(context, text[0], 14, y + 4, 26);
                    context.text(font, text[0], 48, y + 6, GV_TEXT, false);
                    context.text(font, font.plainSubstrByWidth(text[1], W - 64), 48, y + 18, GV_MUTED, false);
                    // Seed an empty thread with the preview before opening it
                    String who = text[0];
                    String said = text[1];
                    hits.add(new Hit(0, y, W, 34, () -> {
                        // The thread is seeded only when it is empty, so reopening does not add
                        // the preview again.
                        if (phone.thread(who).isEmpty()) phone.receive(who, said);
                        openApp(App.MESSAGES);
                        openThread(who);
                    }));
                    y += 36;
                }
            }
            default -> { // Voicemail: click to play, the transcript lights up as it goes
                for (int v = 0; v < GV_VOICEMAILS.length; v++) {
                    String[] vm = GV_VOICEMAILS[v];
                    java.util.List<net.minecraft.util.FormattedCharSequence> lines =
                            font.split(Component.literal("\"" + vm[2] + "\""), W - 64);
                    // Row height grows with up to 3 transcript lines, plus 10 more units while
                    // playing, for the scrub bar.
                    int h = 22 + Math.min(3, lines.size()) * 10 + 8 + (gvPlaying == v ? 10 : 0);
                    if (y + h > navY) break;
                    avatar(context, vm[0], 14, y + 4, 26);
                    context.text(font, vm[0], 48, y + 6, GV_TEXT, false);
                    String[] len = vm[1].split(":");
                    // Converts the m:ss length to milliseconds: 0:34 gives 34,000.
                    long total = (Long.parseLong(len[0]) * 60 + Long.parseLong(len[1])) * 1000L;
                    // Played fraction of that length, capped at 1.
                    float done = gvPlaying == v ? Math.min(1f,
                            (System.currentTimeMillis() - gvPlayStart) / (float) total) : 0f;
                    // Playback ends once the full length has passed.
                    if (gvPlaying == v && done >= 1f) gvPlaying = -1; // played out
                    String right = gvPlaying == v ? "\u275a\u275a " + vm[1] : "\u25b6 " + vm[1];
                    context.text(font, right, W - 14 - font.width(right), y + 6,
                            gvPlaying == v ? GV_BLUE : GV_MUTED, false);
                    // Lit up line by line as it "plays"
                    int lit = Math.round(lines.size() * done);
                    // At least the first line is lit while playing. For example, 3 lines at done
                    // 0.5 light round(1.5) = 2.
                    for (int i = 0; i < Math.min(3, lines.size()); i++) {
                        context.text(font, lines.get(i), 48, y + 19 + i * 10,
                                gvPlaying == v && i < Math.max(1, lit) ? GV_TEXT : GV_MUTED, false);
                    }
                    if (gvPlaying == v) { // scrub bar
                        int by = y + 22 + Math.min(3, lines.size()) * 10 + 2;
                        Glass.rounded(context, 48, by, W - 14, by + 3, 1, 0xFF3C4043);
                        Glass.rounded(context, 48, by, 48 + Math.round((W - 62) * done), by + 3, 1, GV_BLUE);
                    }
                    int which = v;
                    hits.add(new Hit(0, y, W, h, () -> {
                        // Tapping the playing voicemail stops it. Any other starts from the
                        // beginning.
                        gvPlaying = gvPlaying == which ? -1 : which;
                        gvPlayStart = System.currentTimeMillis();
                    }));
                    y += h;
                }
            }
        }

        if (desktop) return; // the desktop layout has no dialpad button or tab bar

        // Dialpad FAB
        int fx = W - 52;
        // The dial button sits 46 units above the nav.
        int fy = navY - 46;
        boolean hotFab = mx >= fx && mx < fx + 38 && my >= fy && my < fy + 38;
        Glass.rounded(context, fx, fy, fx + 38, fy + 38, 12, hotFab ? 0xFF4A5A70 : 0xFF394457);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                context.fill(fx + 12 + c * 6, fy + 12 + r * 6, fx + 15 + c * 6, fy + 15 + r * 6, GV_BLUE);
            }
        }
        // Opens the dialpad with an empty number.
        hits.add(new Hit(fx, fy, 38, 38, () -> { gvDialing = true; gvDialed = ""; }));

        // Bottom nav
        context.fill(0, navY, W, H - 12, 0xFF262729);
        // Four tabs share the width: 220 / 4 = 55 units each.
        int tw = W / GV_TABS.length;
        for (int i = 0; i < GV_TABS.length; i++) {
            int tx = i * tw;
            boolean on = i == gvTab;
            if (on) Glass.rounded(context, tx + tw / 2 - 22, navY + 6, tx + tw / 2 + 22, navY + 22, 8, 0xFF3C4A5E);
            String glyph = i == 0 ? "\u260F" : i == 1 ? "\u263A" : i == 2 ? "\u2709" : "\u25C9";
            drawCentered(context, font, glyph, tx + tw / 2f, navY + 14.5f, 1f, on ? GV_BLUE : GV_MUTED);
            context.text(font, GV_TABS[i], tx + (tw - font.width(GV_TABS[i])) / 2, navY + 26,
                    on ? GV_TEXT : GV_MUTED, false);
            int which = i;
            hits.add(new Hit(tx, navY, tw, 38, () -> gvTab = which));
        }
    }

    int drawVoiceContacts(GuiGraphicsExtractor context, float mx, float my, int y, int navY) {
        java.util.List<String> people = phone.onlineUsers();
        // A link problem is shown in place of the online count
        String problem = phone.linkProblem();
        // A link problem replaces the count line and is shown in red.
        String head = problem != null
                ? problem
                : people.isEmpty() ? "No one else is online"
                : people.size() + " online with dradanor";
        context.text(font, font.plainSubstrByWidth(head, SCREEN_W - 28),
                14, y, problem != null ? 0xFFF28B82 : GV_MUTED, false);
        y += 14;
        // Nobody online: show a wrapped hint and return.
        if (people.isEmpty()) {
            // Explain how people show up here
            String hint = problem != null
                    ? "Calls and texts go through phone-relay.example"
                    : "Friends show up here while they're playing with dradanor and the Phone module on";
            for (var line : font.split(Component.literal(hint), SCREEN_W - 28)) {
                context.text(font, line, 14, y, GV_MUTED, false);
                y += 10;
            }
            return y;
        }
        for (String name : people) {
            // Rows stop 50 units higher than in the Calls tab, keeping clear of the dial button.
            if (y + 36 > navY - 50) break;
            avatar(context, name, 14, y + 4, 26);
            // Online dot
            Glass.rounded(context, 32, y + 22, 40, y + 30, 4, GV_BG);
            Glass.rounded(context, 33, y + 23, 39, y + 29, 3, 0xFF30D158);
            context.text(font, font.plainSubstrByWidth(name, SCREEN_W - 140), 48, y + 6, GV_TEXT, false);
            context.text(font, VoiceChat.available() ? "Online \u00b7 voice chat" : "Online",
                    48, y + 18, GV_MUTED, false);

            // Message button: opens the thread with this person
            int mxb = SCREEN_W - 82;
            // The message button sits 82 units from the right edge, the call button 46.
            int cxb = SCREEN_W - 46;
            boolean hotMsg = mx >= mxb && mx < mxb + 32 && my >= y + 6 && my < y + 26;
            Glass.rounded(context, mxb, y + 6, mxb + 32, y + 26, 10, hotMsg ? 0xFF4A5A70 : GV_PANEL);
            drawCentered(context, font, "\u2709", mxb + 16, y + 16.5f, 1f, GV_BLUE);
            hits.add(new Hit(mxb, y + 4, 32, 24, () -> {
                openApp(App.MESSAGES);
                openThread(name);
            }));

            // Call button; the rest of the row calls too
            boolean hotCall = mx >= cxb && mx < cxb + 32 && my >= y + 6 && my < y + 26;
            Glass.rounded(context, cxb, y + 6, cxb + 32, y + 26, 10, hotCall ? 0xFF46B866 : GV_GREEN);
            handset(context, cxb + 16, y + 16, 0xFFFFFFFF);
            Runnable call = () -> {
                String why = phone.call(name);
                if (why != null) say(why);
            };
            // The row hit ends before the message button, so that button keeps its own action. The
            // call button also has its own hit.
            hits.add(new Hit(0, y, mxb - 4, 34, call));
            hits.add(new Hit(cxb, y + 4, 32, 24, call));
            y += 36;
        }
        return y;
    }

    // Dialpad keys and the letters under them
    static final String[] DIAL_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    /**
     * Letters under each key, matched to DIAL_KEYS by index.
     */
    static final String[] DIAL_LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

    // Roblox app colours
    static final int RBX_BG     = 0xFF111216;
    static final int RBX_PANEL  = 0xFF1D1F24;
    static final int RBX_TILE   = 0xFF2B2D33;
    static final int RBX_TEXT   = 0xFFF2F4F5;
    static final int RBX_MUTED  = 0xFFA6A9B0;
    static final int RBX_GREEN  = 0xFF00B06F;
    /**
     * Roblox tab: 0 home, 1 discover, 2 avatar, 3 profile. Set from the tab bar or the Edit Avatar
     * button.
     */
    int rbxTab;
    /**
     * Dialpad page: the typed number at the top, a 3 by 4 key grid, a call button and a backspace.
     */
    void drawVoiceDialpad(GuiGraphicsExtractor context, float mx, float my) {

        // Header
        if (!desktop) {
            context.text(font, "\u2039 Back", 14, 40, GV_BLUE, false);
            hits.add(new Hit(8, 34, 50, 18, () -> gvDialing = false));
        }
        // number: what they typed, or the instruction, big and centred
        String shown = gvDialed.isEmpty() ? "Enter a number" : formatNumber(gvDialed);
        // An empty number shows a hint. Digits are formatted by formatNumber and drawn large.
        if (gvDialed.isEmpty()) {
            context.text(font, shown, (SCREEN_W - font.width(shown)) / 2, 92, GV_MUTED, false);
        } else {
            drawCentered(context, font, shown, SCREEN_W / 2f, 96, 1.8f, GV_TEXT);
        }
        // Caller ID
        context.text(font, "Calling from (415) 555-0142", (SCREEN_W - font.width("Calling from (415) 555-0142")) / 2,
                118, GV_MUTED, false);

        // Keypad
        int size = 46;
        int gap = 16;
        // The grid is 3 * 46 + 2 * 16 = 170 wide, so x0 = (220 - 170) / 2 = 25. Rows are 56 apart.
        int x0 = (SCREEN_W - (3 * size + 2 * gap)) / 2;
        int y0 = 140;
        for (int i = 0; i < DIAL_KEYS.length; i++) {
            int kx = x0 + (i % 3) * (size + gap);
            int ky = y0 + (i / 3) * (size + 10);
            boolean hot = mx >= kx && mx < kx + size && my >= ky && my < ky + size;
            Glass.rounded(context, kx, ky, kx + size, ky + size, size / 2,
                    hot ? 0xFF404246 : GV_PANEL);
            drawCentered(context, font, DIAL_KEYS[i], kx + size / 2f, ky + size / 2f - 3, 1.6f, GV_TEXT);
            if (!DIAL_LETTERS[i].isEmpty()) {
                // Letters are drawn at 0.7x, with the density lowered to match.
                int old = dev.dradanor.gui.UiScale.pushDensity(
                        Math.round(dev.dradanor.gui.UiScale.density() * 0.7f));
                context.pose().pushMatrix();
                context.pose().translate(kx + size / 2f, ky + size / 2f + 10);
                context.pose().scale(0.7f, 0.7f);
                context.text(font, DIAL_LETTERS[i], -font.width(DIAL_LETTERS[i]) / 2, -4, GV_MUTED, false);
                context.pose().popMatrix();
                dev.dradanor.gui.UiScale.popDensity(old);
            }
            String key = DIAL_KEYS[i];
            // Appends the key, up to 15 characters.
            hits.add(new Hit(kx, ky, size, size, () -> {
                if (gvDialed.length() < 15) gvDialed = gvDialed + key;
            }));
        }

        // Call button
        int cy = y0 + 4 * (size + 10) + 4;
        // The call button sits below the fourth key row.
        int cx = SCREEN_W / 2;
        boolean hotCall = mx >= cx - 26 && mx < cx + 26 && my >= cy && my < cy + 52;
        Glass.rounded(context, cx - 26, cy, cx + 26, cy + 52, 26, hotCall ? 0xFF46B866 : GV_GREEN);
        handset(context, cx, cy + 26, 0xFFFFFFFF);
        hits.add(new Hit(cx - 26, cy, 52, 52, () -> {
            // Calls with the formatted number used as the name.
            if (gvDialed.isEmpty()) say("Enter a number");
            else startCall(formatNumber(gvDialed));
        }));
        // Backspace
        if (!gvDialed.isEmpty()) {
            int bx = cx + 52;
            context.text(font, "\u232B", bx, cy + 22, GV_MUTED, false);
            // Backspace drops the last character. It shows only when something is typed.
            hits.add(new Hit(bx - 8, cy + 12, 28, 28, () -> gvDialed = gvDialed.substring(0, gvDialed.length() - 1)));
        }
    }


    
    

    

    // ---------- shared widgets ----------

    
    

    
    

    // =================== voice call screen ===================

    
    
    
    
    
    
    

    void drawVoiceCall(GuiGraphicsExtractor context, float mx, float my) {
        // Gradient, avatar, name, timer, the call controls and a hang-up button.
        roundedGradient(context, 0, 30, SCREEN_W, SCREEN_H - 12, 0, 0xFF203048, 0xFF141518);
        // avatar + name
        avatar(context, gvCalling, SCREEN_W / 2 - 36, 80, 72);
        drawCentered(context, font, gvCalling, SCREEN_W / 2f, 176, 1.6f, GV_TEXT);
        // call state line
        long sec = (System.currentTimeMillis() - gvCallStart) / 1000;
        // The first 3 s read Calling..., then a timer counts from 0. At 65 s after the start it
        // shows 1:02.
        String state = sec < 3 ? "Calling..."
                : String.format(Locale.US, "%d:%02d", (sec - 3) / 60, (sec - 3) % 60);
        context.text(font, state, (SCREEN_W - font.width(state)) / 2, 194, GV_MUTED, false);
        String via = "Google Voice (415) 555-0142";
        context.text(font, via, (SCREEN_W - font.width(via)) / 2, 208, GV_MUTED, false);

        // mute / keypad / speaker controls
        callButtons(context, mx, my,
                gvMuted, () -> gvMuted = !gvMuted,
                gvSpeaker, () -> gvSpeaker = !gvSpeaker);

        // red hang-up
        int cx = SCREEN_W / 2, cy = 360, r = 26;
        // Round red hang-up button. Tapping it ends the scripted call and closes the dialpad.
        boolean cHot = mx >= cx - r && mx < cx + r && my >= cy && my < cy + r * 2;
        Glass.rounded(context, cx - r, cy, cx + r, cy + r * 2, r, cHot ? 0xFFFF6F66 : 0xFFEA4335);
        context.pose().pushMatrix();
        context.pose().translate(cx, cy + r);
        context.pose().rotate(2.3561945f);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
        hits.add(new Hit(cx - r, cy, r * 2, r * 2, () -> {
            gvCalling = null;
            gvDialing = false;
            say("Call ended");
        }));
    }

    /** The three round call-control buttons (mute / keypad / speaker), shared by
     *  the Google Voice and dradanor call screens. */
    void callButtons(GuiGraphicsExtractor context, float mx, float my,
                     boolean muted, Runnable onMute,
                     boolean speaker, Runnable onSpeaker) {
        // The keypad replaces the three buttons until Hide is tapped. Its keys only play tones.
        if (gvKeypad) {
            // keypad picker replaces the controls row when toggled
            int kb = 34, gap = 12;
            // Keys are 34 units wide with 12 between, centred, in rows 36 apart from y 218.
            int x0 = (SCREEN_W - (3 * kb + 2 * gap)) / 2, y0 = 218;
            for (int i = 0; i < DIAL_KEYS.length; i++) {
                int kx = x0 + (i % 3) * (kb + gap), ky = y0 + (i / 3) * (kb + 2);
                boolean kHot = mx >= kx && mx < kx + kb && my >= ky && my < ky + kb;
                Glass.rounded(context, kx, ky, kx + kb, ky + kb, kb / 2, kHot ? 0x60FFFFFF : 0x30FFFFFF);
                drawCentered(context, font, DIAL_KEYS[i], kx + kb / 2f, ky + kb / 2f + 0.5f, 1.3f, 0xFFE3E3E3);
                final int k = i;
                // Tone pitch rises with the key index: 0.8 for the first key, plus 0.05 per key.
                hits.add(new Hit(kx, ky, kb, kb, () -> LarpSounds.play(LarpSounds.LEDGER_BEEP, 0.8f + k * 0.05f, 0.5f)));
            }
            context.text(font, "Hide", SCREEN_W - 40, 214, 0xFF8AB4F8, false);
            hits.add(new Hit(SCREEN_W - 46, 208, 40, 16, () -> gvKeypad = false));
            return;
        }
        String[] labels = { "Mute", "Keypad", "Speaker" };
        // Keypad is never drawn as on.
        boolean[] on = { muted, false, speaker };
        Runnable[] acts = { onMute, () -> gvKeypad = true, onSpeaker };
        for (int i = 0; i < 3; i++) {
            // Buttons sit at 30, 90 and 150 units from the left on the default screen.
            int bx = SCREEN_W / 2 - 80 + i * 60;
            boolean bHot = mx >= bx && mx < bx + 40 && my >= 270f && my < 310f;
            Glass.rounded(context, bx, 270, bx + 40, 310, 20,
                    on[i] ? 0xFFE8EAED : bHot ? 0x60FFFFFF : 0x40FFFFFF);
            drawCentered(context, font, i == 0 ? "✖" : i == 1 ? "#" : "♫", bx + 20f, 290.5f, 1.4f,
                    on[i] ? 0xFF202124 : 0xFFE3E3E3);
            context.text(font, labels[i], bx + 20 - font.width(labels[i]) / 2, 314,
                    on[i] ? 0xFFE3E3E3 : 0xFF9AA0A6, false);
            // The hit covers the button and its label.
            hits.add(new Hit(bx, 270, 40, 52, acts[i]));
        }
    }

    void drawRealCall(GuiGraphicsExtractor context, float mx, float my) {
        roundedGradient(context, 0, 30, SCREEN_W, SCREEN_H - 12, 0, 0xFF203048, 0xFF141518);
        PhoneModule.CallState cs = phone.callState();
        // Empty name when no partner is known.
        String who = phone.callWith() == null ? "" : phone.callWith();
        avatar(context, who.isEmpty() ? "?" : who, SCREEN_W / 2 - 36, 80, 72);
        drawCentered(context, font, who, SCREEN_W / 2f, 176, 1.6f, GV_TEXT);
        // State text. Ended calls show the module's end message.
        String state = switch (cs) {
            case DIALING -> "Setting up voice chat...";
            case RINGING_OUT -> "Ringing...";
            case RINGING_IN -> "Incoming call";
            case CONNECTED -> {
                long sec = (System.currentTimeMillis() - phone.connectedAt()) / 1000;
                // Connected time counts from connectedAt.
                yield String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
            }
            default -> phone.callEnded() == null ? "" : phone.callEnded();
        };
        context.text(font, state, (SCREEN_W - font.width(state)) / 2, 194, GV_MUTED, false);
        // Says whether the call is actually carried over voice chat.
        String link;
        int linkColor = GV_MUTED;
        // Says whether voice chat carries the call, checked in order: installed, connected, then
        // live voice on a connected call.
        if (!VoiceChat.available()) {
            link = "Simple Voice Chat isn't installed";
        } else if (!VoiceChat.connected()) {
            link = "Voice chat isn't connected here";
        } else if (cs == PhoneModule.CallState.CONNECTED && phone.callHasVoice()) {
            link = "● On voice chat";
            linkColor = GV_GREEN;
        } else {
            link = "dradanor call";
        }
        context.text(font, link, (SCREEN_W - font.width(link)) / 2, 208, linkColor, false);

        // Incoming call: decline and accept buttons only.
        if (cs == PhoneModule.CallState.RINGING_IN) {
            int dcx = SCREEN_W / 2 - 40, acx = SCREEN_W / 2 + 40, cy = 360, r = 26;
            Glass.rounded(context, dcx - r, cy, dcx + r, cy + r * 2, r, 0xFFEA4335);
            context.pose().pushMatrix();
            context.pose().translate(dcx, cy + r);
            context.pose().rotate(2.3561945f);
            handset(context, 0, 0, 0xFFFFFFFF);
            context.pose().popMatrix();
            Glass.rounded(context, acx - r, cy, acx + r, cy + r * 2, r, GV_GREEN);
            handset(context, acx, cy + r, 0xFFFFFFFF);
            context.text(font, "Decline", dcx - font.width("Decline") / 2, cy + r + 32, GV_MUTED, false);
            context.text(font, "Accept", acx - font.width("Accept") / 2, cy + r + 32, GV_MUTED, false);
            hits.add(new Hit(dcx - r, cy, r * 2, r * 2, phone::decline));
            hits.add(new Hit(acx - r, cy, r * 2, r * 2, phone::answer));
            return;
        }
        // Ended calls show the state text only, with no controls.
        if (cs == PhoneModule.CallState.NONE) return;

        // Mute and speaker drive Simple Voice Chat's mute and deafen.
        callButtons(context, mx, my,
                VoiceChat.muted(), () -> VoiceChat.setMuted(!VoiceChat.muted()),
                !VoiceChat.deafened(), () -> VoiceChat.setDeafened(!VoiceChat.deafened()));
        int cx = SCREEN_W / 2, cy = 360, r = 26;
        boolean cHot = mx >= cx - r && mx < cx + r && my >= cy && my < cy + r * 2;
        Glass.rounded(context, cx - r, cy, cx + r, cy + r * 2, r, cHot ? 0xFFFF6F66 : 0xFFEA4335);
        context.pose().pushMatrix();
        context.pose().translate(cx, cy + r);
        context.pose().rotate(2.3561945f);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
        // Hang-up goes through phone.hangUp.
        hits.add(new Hit(cx - r, cy, r * 2, r * 2, phone::hangUp));
    }

    /** Starts a Google Voice call with {@code who}. */
    void startCall(String who) {
        // Resets mute, speaker and keypad, then starts the scripted call timer.
        gvMuted = gvSpeaker = gvKeypad = false;
        gvCalling = who;
        gvCallStart = System.currentTimeMillis();
    }

    static String formatNumber(String raw) {
        // Exactly ten digits are grouped 3-3-4 with parentheses and a dash: 1234567890 becomes
        // (123) 456-7890. Anything else is returned unchanged.
        if (raw.length() == 10 && raw.chars().allMatch(Character::isDigit)) {
            return "(" + raw.substring(0, 3) + ") " + raw.substring(3, 6) + "-" + raw.substring(6);
        }
        return raw;
    }

    /** A handset icon (a rotated phone), centered at roughly {@code (cx, cy)}. */
    static void handset(GuiGraphicsExtractor context, int cx, int cy, int color) {
        // A bar with rounded ends, turned -0.75 radians about the centre.
        context.pose().pushMatrix();
        context.pose().translate(cx, cy);
        context.pose().rotate(-0.75f);
        context.fill(-2, -7, 2, 7, color);
        Glass.rounded(context, -4, -9, 3, -4, 2, color);
        Glass.rounded(context, -4, 4, 3, 9, 2, color);
        context.pose().popMatrix();
    }

    /** The Google Voice launcher icon: a green speech bubble with a
     *  white handset, approximated with our rounded/filled primitives. */
    static void voiceIcon(GuiGraphicsExtractor context, int x, int y, int size) {
        int green = GV_GREEN;
        // The bubble is 85% tall, with a tail filling the bottom-left. The handset is scaled by
        // size / 26 and centred in the bubble.
        Glass.rounded(context, x, y, x + size, y + size * 85 / 100, size * 3 / 10, green);
        context.fill(x + size / 5, y + size * 75 / 100, x + size * 45 / 100, y + size, green); // tail
        float s = size / 26f;
        context.pose().pushMatrix();
        context.pose().translate(x + size / 2f, y + size * 0.42f);
        context.pose().scale(s, s);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
    }

    /** Limiteds matching the cosmetics the player is currently wearing. */
    List<PhoneModule.Limited> wearing() {
        // Maps the current cosmetics to item ids, then collects the matching LIMITEDS entries.
        CosmeticsModule c = DradaNor.getModules().get(CosmeticsModule.class);
        java.util.List<String> ids = new java.util.ArrayList<>();
        switch (c.hornStyle()) {
            case FIERY -> ids.add("fiery_horns");
            case FROZEN -> ids.add("frozen_horns");
            case POISONED -> ids.add("poisoned_horns");
            default -> {
            }
        }
        if (c.korbloxOn()) ids.add("korblox");
        if (c.headlessOn()) ids.add("headless");
        List<PhoneModule.Limited> out = new ArrayList<>();
        // Output follows the id order: horns, korblox, headless.
        for (String id : ids) for (PhoneModule.Limited l : PhoneModule.LIMITEDS)
            if (l.id().equals(id)) out.add(l);
        return out;
    }

    /** Key for the player's current horns/head/legs cosmetic combination. */
    static String avatarKey() {
        // Builds a key such as fiery_head_leg or none_headless_korblox, used for drawAvatar's
        // image name.
        CosmeticsModule c = DradaNor.getModules().get(CosmeticsModule.class);
        String horns = switch (c.hornStyle()) {
            case FIERY -> "fiery";
            case FROZEN -> "frozen";
            case POISONED -> "poisoned";
            default -> "none";
        };
        return horns + "_" + (c.headlessOn() ? "headless" : "head") + "_"
                + (c.korbloxOn() ? "korblox" : "leg");
    }

    // =================== roblox app ===================

    static final String[] RBX_TABS = { "Home", "Discover", "Avatar", "Profile" };
    /** name, gradient top, gradient bottom, rating, players, icon item */
    static final Object[][] EXPERIENCES = {
            { "Mansion Tycoon", 0xFF2E7D5B, 0xFF0F3D2A, "94%", "38.2K", Items.GOLD_BLOCK },
            { "Supercar Simulator", 0xFFE0475B, 0xFF4A0F1A, "91%", "52.7K", Items.MINECART },
            { "Rich Life RP", 0xFFE3BE5C, 0xFF5A3A0E, "89%", "121K", Items.GOLD_INGOT },
            { "Yacht Life", 0xFF3A8DDE, 0xFF0E2A5A, "92%", "17.4K", Items.OAK_BOAT },
            { "Private Jet Obby", 0xFF9B59D0, 0xFF2A0E4A, "87%", "9.8K", Items.ELYTRA },
            { "Bank Heist", 0xFF5A5F6B, 0xFF16181C, "90%", "64.1K", Items.EMERALD } };
    /**
     * Fixed friend names for the friends strip.
     */
    static final String[] RBX_FRIENDS = { "lam", "dex", "ghost", "kairo", "vee", "nova" };
    

    void drawRoblox(GuiGraphicsExtractor context, float mx, float my) {
        // Header, a scrolling tab page, and the bottom tab bar.
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, RBX_BG);
        // tilted logo square
        context.pose().pushMatrix();
        context.pose().translate(20f, 44f);
        context.pose().rotate((float) Math.toRadians(15.0));
        context.fill(-6, -6, 6, 6, RBX_TEXT);
        context.fill(-2, -2, 2, 2, RBX_BG);
        context.pose().popMatrix();
        // robux balance pill
        String robux = compact(phone.robux());
        // Pill width is the amount text plus room for the robux icon.
        int pill = font.width(robux) + 22;
        Glass.rounded(context, SCREEN_W - 34 - pill, 35, SCREEN_W - 34, 53, 9, RBX_TILE);
        robuxIcon(context, SCREEN_W - 30 - pill + 2, 40);
        context.text(font, robux, SCREEN_W - 34 - pill + 16, 40, RBX_TEXT, false);
        // Tapping shows the exact balance with thousands separators.
        hits.add(new Hit(SCREEN_W - 34 - pill, 35, pill, 18,
                () -> say("R$ " + String.format(Locale.US, "%,d", phone.robux()))));
        // notification bell with badge
        Glass.rounded(context, SCREEN_W - 26, 37, SCREEN_W - 14, 49, 4, RBX_TEXT);
        context.fill(SCREEN_W - 23, 49, SCREEN_W - 17, 51, RBX_TEXT);
        Glass.rounded(context, SCREEN_W - 16, 34, SCREEN_W - 10, 40, 3, 0xFFE2231A);

        // Scroll area between the header and the 46-unit tab bar.
        int top = 58, bottom = SCREEN_H - 46;
        context.enableScissor(0, top, SCREEN_W, bottom);
        int y = top + 2 - scroll;
        // Index of the first content hit, so hits for content scrolled out of view can be removed.
        int firstContent = hits.size();
        // Each tab returns the y below its content.
        y = switch (rbxTab) {
            case 1 -> robloxDiscover(context, mx, my, y);
            case 2 -> robloxAvatar(context, mx, my, y);
            case 3 -> robloxProfile(context, mx, my, y);
            default -> robloxHome(context, mx, my, y);
        };
        context.disableScissor();
        // Scroll limit, with 6 units of padding.
        maxScroll = Math.max(0, y + scroll - bottom + 6);
        // drop hits of content scrolled outside the visible area
        hits.subList(firstContent, hits.size()).removeIf(h -> h.y() < top - 4 || h.y() + h.h() > bottom + 4);

        // bottom tab bar
        context.fill(0, bottom, SCREEN_W, SCREEN_H - 12, RBX_PANEL);
        context.fill(0, bottom, SCREEN_W, bottom + 1, RBX_TILE);
        // Four tabs at 55 units each.
        int tw = SCREEN_W / RBX_TABS.length;
        for (int i = 0; i < RBX_TABS.length; i++) {
            int cx = i * tw + tw / 2;
            int color = i == rbxTab ? RBX_TEXT : 0xFF7C8088;
            int gy = bottom + 6;
            switch (i) {
                case 0 -> {
                    // house
                    context.fill(cx - 5, gy + 4, cx + 5, gy + 11, color);
                    for (int k = 0; k < 5; k++) {
                        context.fill(cx - 1 - k, gy + k, cx + 1 + k, gy + k + 1, color);
                    }
                }
                case 1 -> {
                    // compass ring
                    Glass.rounded(context, cx - 6, gy, cx + 6, gy + 12, 6, color);
                    Glass.rounded(context, cx - 4, gy + 2, cx + 4, gy + 10, 4, RBX_PANEL);
                    context.fill(cx - 1, gy + 3, cx + 2, gy + 9, color);
                }
                case 2 -> {
                    // head + body
                    Glass.rounded(context, cx - 3, gy, cx + 3, gy + 6, 3, color);
                    Glass.rounded(context, cx - 6, gy + 7, cx + 6, gy + 13, 3, color);
                }
                default -> {
                    // The profile tab shows the player's face, framed when selected.
                    face(context, cx - 6, gy, 12);
                    if (i == rbxTab) {
                        context.fill(cx - 7, gy - 1, cx + 7, gy, color);
                        context.fill(cx - 7, gy + 12, cx + 7, gy + 13, color);
                    }
                }
            }
            context.text(font, RBX_TABS[i], cx - font.width(RBX_TABS[i]) / 2, gy + 16, color, false);
            final int tab = i;
            // Switching tabs scrolls to the top.
            hits.add(new Hit(i * tw, bottom, tw, SCREEN_H - 12 - bottom, () -> {
                rbxTab = tab;
                scroll = 0;
            }));
        }
    }

    /** A gradient experience thumbnail with its icon item, optionally with the name over it. */
    void experienceTile(GuiGraphicsExtractor context, Object[] e, int x, int y, int w, int h, boolean name) {
        // Thumbnail: a gradient from entries 1 and 2, with the item from entry 5.
        roundedGradient(context, x, y, x + w, y + h, 8, (Integer) e[1], (Integer) e[2]);
        // Item scale: the 16-pixel item is sized to 45% of the shorter side when a name is drawn,
        // 60% without.
        float s = Math.min(w, h) / 16f * (name ? 0.45f : 0.6f);
        context.pose().pushMatrix();
        context.pose().translate(x + w / 2f - 8f * s, y + h / 2f - 8f * s - (name ? 8 : 0));
        context.pose().scale(s, s);
        context.item(new ItemStack((Item) e[5]), 0, 0);
        context.pose().popMatrix();
        if (name) {
            // A darker band over the lower part for the name text.
            context.fill(x, y + h - 26, x + w, y + h - 8, 0x40000000);
            Glass.rounded(context, x, y + h - 10, x + w, y + h, 8, 0x40000000);
            List<FormattedCharSequence> lines = font.split(Component.literal((String) e[0]), w - 10);
            int n = Math.min(2, lines.size());
            for (int i = 0; i < n; i++) {
                // Up to two lines, bottom-aligned, with a shadow.
                context.text(font, lines.get(i), x + 6, y + h - 12 - (n - 1 - i) * 10, 0xFFFFFFFF, true);
            }
        }
    }

    int robloxHome(GuiGraphicsExtractor context, float mx, float my, int y) {
        // The greeting uses the profile name, or Player when there is no player.
        String name = minecraft.player != null ? minecraft.player.getGameProfile().name() : "Player";
        Glass.rounded(context, 12, y, 42, y + 30, 15, RBX_TILE);
        face(context, 17, y + 5, 20);
        scaled(context, "Hello, " + name + "!", 48, y + 4, 1.2f, RBX_TEXT);
        context.text(font, "Welcome back", 48, y + 18, 0xFFA6AAB0, false);
        y += 40;

        context.text(font, "Friends (200)", 12, y, RBX_TEXT, false);
        context.text(font, "See All >", SCREEN_W - 12 - font.width("See All >"), y, 0xFFA6AAB0, false);
        y += 14;
        // Six friends across: (220 - 24) / 6 = 32 units each.
        int step = (SCREEN_W - 24) / RBX_FRIENDS.length;
        for (int i = 0; i < RBX_FRIENDS.length; i++) {
            int x = 12 + i * step;
            avatar(context, RBX_FRIENDS[i], x + 2, y, 26);
            // presence dot: first four online, the rest in-game
            Glass.rounded(context, x + 20, y + 19, x + 29, y + 28, 4, RBX_BG);
            // The first four dots are green, the rest blue.
            Glass.rounded(context, x + 22, y + 21, x + 27, y + 26, 3, i < 4 ? RBX_GREEN : 0xFF3B82F6);
            context.text(font, font.plainSubstrByWidth(RBX_FRIENDS[i], step - 2),
                    x + 15 - Math.min(step - 2, font.width(RBX_FRIENDS[i])) / 2, y + 30, 0xFFA6AAB0, false);
        }
        y += 46;

        context.text(font, "Continue", 12, y, RBX_TEXT, false);
        y += 14;
        // Two tiles per row: (220 - 32) / 2 = 94 units square.
        int w = (SCREEN_W - 24 - 8) / 2;
        for (int i = 0; i < 2; i++) {
            Object[] e = EXPERIENCES[i];
            int x = 12 + i * (w + 8);
            experienceTile(context, e, x, y, w, w, true);
            final int index = i;
            // Tapping joins that experience.
            hits.add(new Hit(x, y, w, w, () -> join(index)));
        }
        y += w + 12;

        context.text(font, "Recommended For You", 12, y, RBX_TEXT, false);
        y += 14;
        // Entries from index 2 on fill a two-column grid with rows w + 34 tall.
        for (int i = 2; i < EXPERIENCES.length; i++) {
            Object[] e = EXPERIENCES[i];
            int x = 12 + (i - 2) % 2 * (w + 8);
            int ty = y + (i - 2) / 2 * (w + 34);
            experienceTile(context, e, x, ty, w, w, false);
            context.text(font, font.plainSubstrByWidth((String) e[0], w), x, ty + w + 4, RBX_TEXT, false);
            context.text(font, "▲ " + e[3] + "   " + e[4], x, ty + w + 15, 0xFFA6AAB0, false);
            final int index = i;
            hits.add(new Hit(x, ty, w, w + 24, () -> join(index)));
        }
        // Returns the bottom of the grid: (6 - 1) / 2 = 2 rows.
        return y + (EXPERIENCES.length - 1) / 2 * (w + 34);
    }

    int robloxDiscover(GuiGraphicsExtractor context, float mx, float my, int y) {
        scaled(context, "Discover", 12, y, 1.4f, RBX_TEXT);
        y += 20;
        Glass.rounded(context, 12, y, SCREEN_W - 12, y + 20, 10, RBX_TILE);
        context.text(font, "Search experiences", 24, y + 6, 0xFF7C8088, false);
        y += 28;

        String[] chips = { "Popular", "Top Earning", "Trending", "Roleplay" };
        int x = 12;
        for (int i = 0; i < chips.length; i++) {
            int cw = font.width(chips[i]) + 14;
            Glass.rounded(context, x, y, x + cw, y + 16, 8, i == 0 ? RBX_TEXT : RBX_TILE);
            context.text(font, chips[i], x + 7, y + 4, i == 0 ? RBX_BG : RBX_TEXT, false);
            x += cw + 5;
        }
        y += 26;

        for (int ei = 0; ei < EXPERIENCES.length; ei++) {
            Object[] e = EXPERIENCES[ei];
            final int index = ei;
            // The row highlight spans the screen minus 8 units on each side.
            boolean hot = mx >= 8f && mx < SCREEN_W - 8 && my >= y - 3 && my < y + 47;
            if (hot) {
                Glass.rounded(context, 8, y - 3, SCREEN_W - 8, y + 47, 8, RBX_PANEL);
            }
            experienceTile(context, e, 12, y, 44, 44, false);
            context.text(font, (String) e[0], 64, y + 6, RBX_TEXT, false);
            context.text(font, "▲ " + e[3] + " rating", 64, y + 18, 0xFFA6AAB0, false);
            Glass.rounded(context, 64, y + 30, 70, y + 36, 3, RBX_GREEN);
            context.text(font, e[4] + " playing", 74, y + 29, 0xFFA6AAB0, false);
            // The whole row joins.
            hits.add(new Hit(8, y - 3, SCREEN_W - 16, 50, () -> join(index)));
            y += 54;
        }
        return y;
    }



    

    
    

    
    

    
    

    

    
                      // selected conversation name (Messages)
    
    
    
                     // {L,T,R,B, clipT, clipB} — 3D Roblox avatar drag region
                // selected Discord channel

    // X
     
    // Spotify
    
       // player card open
    
        // a library playlist opened, or null for the home list
    
    // Search
     
    // Shopify
     
    // TV
    
     
    // Messages compose
    
    // Bank
    
    
    // Coinbase
              // -1 = no trade sheet open
    
             // -1 = no asset open
    // App Store
    
                  // app with its product page open, or null
    
    // Roblox
    

    /** Roblox's Avatar page — the 3D portrait, the cosmetic chips, then what's worn and its value. */
    int robloxAvatar(GuiGraphicsExtractor context, float mx, float my, int y) {
        // Worn limiteds are looked up once for this draw.
        var wornBag = wearing();
        scaled(context, "Avatar", 12, y, 1.4F, RBX_TEXT);
        // The model area is 196 units tall, under the title.
        int drag = y + 20, dragH = 196;
        roundedGradient(context, 12, drag, SCREEN_W - 12, drag + dragH, 10, 0xFF3A3F4B, 0xFF15161A);
        Glass.ellipse(context, SCREEN_W / 2 - 50, drag + dragH - 24, SCREEN_W / 2 + 50, drag + dragH - 8, 0x50000000);
        // Box in canvas units: phoneX + 8 and phoneY + 8 convert from screen units. The last two
        // values give the clip band, matching drawRoblox's scroll area from 58 down to 46 units
        // above the bottom.
        avatarBox = new int[] {phoneX + 8 + SCREEN_W / 2 - 66, phoneY + 8 + drag + 4, phoneX + 8 + SCREEN_W / 2 + 66,
                phoneY + 8 + drag + dragH - 6, phoneY + 8 + 58, phoneY + 8 + SCREEN_H - 46};
        Glass.rounded(context, SCREEN_W - 50, drag + dragH - 22, SCREEN_W - 18, drag + dragH - 6, 8, 0xC0000000);
        context.text(font, "3D", SCREEN_W - 40, drag + dragH - 18, RBX_TEXT, false);
        int down = drag + dragH + 8;
        // Cosmetic toggles: horns, Korblox, Headless.
        var cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        // The chip text names the horn style, or reads No horns.
        String hornsChip = cosmetics.hornStyle() == CosmeticsModule.Horns.OFF
                ? "No horns" : EnumSetting.prettify(cosmetics.hornStyle().name()) + " horns";
        String[] wornChips = { hornsChip, "Korblox", "Headless" };
        boolean[] wornOn = { cosmetics.hornStyle() != CosmeticsModule.Horns.OFF,
                cosmetics.korbloxOn(), cosmetics.headlessOn() };
        // Taps cycle the horns and toggle korblox and headless through the cosmetics module.
        Runnable[] wornTaps = { cosmetics::cycleHorns, cosmetics::toggleKorblox, cosmetics::toggleHeadless };
        int cursor = 12;
        for (int i = 0; i < wornChips.length; i++) {
            int chipWidth = font.width(wornChips[i]) + 12;
            Glass.rounded(context, cursor, down, cursor + chipWidth, down + 16, 8, wornOn[i] ? RBX_TEXT : RBX_TILE);
            context.text(font, wornChips[i], cursor + 6, down + 4, wornOn[i] ? RBX_BG : RBX_TEXT, false);
            final int hit = i;
            hits.add(new Hit(cursor, down, chipWidth, 16, wornTaps[hit]));
            cursor += chipWidth + 4;
        }
        down += 24;
        // Currently Wearing — up to four worn limiteds.
        context.text(font, "Currently Wearing", 12, down, RBX_TEXT, false);
        down += 14;
        // Four cells with 6 units between: (220 - 24 - 18) / 4 = 44 units.
        int cell = (SCREEN_W - 24 - 18) / 4;
        if (wornBag.isEmpty()) {
            context.text(font, "Turn on Cosmetics to wear items", 12, down, RBX_MUTED, false);
            down += 14;
        } else {
            // At most four worn items show.
            for (int i = 0; i < Math.min(4, wornBag.size()); i++) {
                int cx = 12 + i * (cell + 6);
                Glass.rounded(context, cx, down, cx + cell, down + cell, 6, RBX_TILE);
                context.blit(RenderPipelines.GUI_TEXTURED, roblox(wornBag.get(i).id()),
                        cx + 3, down + 3, 0, 0, cell - 6, cell - 6, 150, 150, 150, 150);
            }
            down += cell + 10;
        }
        // Outfit value sums rap over every worn item, not just the four shown.
        long outfitValue = 0;
        for (var item : wornBag) outfitValue += item.rap();
        context.text(font, "Outfit value", 12, down, RBX_MUTED, false);
        String total = compact(outfitValue);
        robuxIcon(context, SCREEN_W - 22 - font.width(total), down);
        context.text(font, total, SCREEN_W - 12 - font.width(total), down, RBX_GREEN, false);
        return down + 16;
    }

    /** Roblox's profile page — the header, a working Edit Avatar button, everything worn. */
    int robloxProfile(GuiGraphicsExtractor context, float mx, float my, int y) {
        String name = minecraft.player != null ? minecraft.player.getGameProfile().name() : "Player";
        var wornBag = wearing();
        Glass.rounded(context, 12, y, 70, y + 58, 29, RBX_TILE);
        face(context, 23, y + 11, 36);
        Glass.rounded(context, 56, y + 44, 68, y + 56, 6, RBX_BG);
        Glass.rounded(context, 58, y + 46, 66, y + 54, 4, RBX_GREEN);
        scaled(context, name, 80, y + 10, 1.35F, RBX_TEXT);
        // The badge goes 5 units after the name drawn at 1.35x.
        int pw = 80 + (int) (font.width(name) * 1.35F);
        premium(context, pw + 5, y + 11);
        context.text(font, "@" + name, 80, y + 26, RBX_MUTED, false);
        context.text(font, "Online", 80, y + 38, RBX_GREEN, false);
        y += 66;
        String[][] social = { { "200", "Friends" }, { "2.3M", "Followers" }, { "14", "Following" } };
        for (int i = 0; i < 3; i++) {
            // Three stat columns across the content width.
            int sx = 12 + i * (SCREEN_W - 24) / 3;
            context.text(font, social[i][0], sx, y, RBX_TEXT, false);
            context.text(font, social[i][1], sx, y + 10, RBX_MUTED, false);
        }
        y += 26;
        // Edit Avatar switches to the Avatar tab; beside it, a share button.
        int editWidth = SCREEN_W - 24 - 26;
        boolean editHover = mx >= 12 && mx < 12 + editWidth && my >= y && my < y + 20;
        Glass.rounded(context, 12, y, 12 + editWidth, y + 20, 6, editHover ? 0xFF3A3D45 : RBX_TILE);
        context.text(font, "Edit Avatar", 12 + (editWidth - font.width("Edit Avatar")) / 2, y + 6, RBX_TEXT, false);
        // Edit Avatar jumps to the Avatar tab, scrolled to the top.
        hits.add(new Hit(12, y, editWidth, 20, () -> { rbxTab = 2; scroll = 0; }));
        Glass.rounded(context, SCREEN_W - 32, y, SCREEN_W - 12, y + 20, 6, RBX_TILE);
        context.fill(SCREEN_W - 23, y + 5, SCREEN_W - 21, y + 13, RBX_TEXT);
        context.fill(SCREEN_W - 26, y + 7, SCREEN_W - 18, y + 8, RBX_TEXT);
        context.fill(SCREEN_W - 27, y + 12, SCREEN_W - 17, y + 15, RBX_TEXT);
        y += 30;
        y = section(context, "About", y);
        context.text(font, "limited collector. billionaire.", 12, y, RBX_MUTED, false);
        context.text(font, "dm for trades, no lowballs", 12, y + 10, RBX_MUTED, false);
        context.text(font, "Joined 3/14/2014  ·  Place Visits 41.2M", 12, y + 24, 0xFF7C8088, false);
        y += 40;
        y = section(context, "Currently Wearing", y);
        int cell = (SCREEN_W - 24 - 18) / 4;
        if (wornBag.isEmpty()) {
            context.text(font, "Turn on Cosmetics to wear items", 12, y, RBX_MUTED, false);
            y += 14;
        } else {
            for (int i = 0; i < Math.min(4, wornBag.size()); i++) {
                int cx = 12 + i * (cell + 6);
                Glass.rounded(context, cx, y, cx + cell, y + cell, 6, RBX_TILE);
                context.blit(RenderPipelines.GUI_TEXTURED, roblox(wornBag.get(i).id()),
                        cx + 3, y + 3, 0, 0, cell - 6, cell - 6, 150, 150, 150, 150);
            }
            y += cell + 10;
        }
        roundedGradient(context, 12, y, SCREEN_W - 12, y + 150, 8, 0xFF2A2D35, 0xFF15161A);
        // A smaller, 100-unit box for the profile model, with the same clip band.
        avatarBox = new int[] {phoneX + 8 + SCREEN_W / 2 - 50, phoneY + 8 + y + 4, phoneX + 8 + SCREEN_W / 2 + 50,
                phoneY + 8 + y + 146, phoneY + 8 + 58, phoneY + 8 + SCREEN_H - 46};
        Glass.rounded(context, SCREEN_W - 50, y + 128, SCREEN_W - 18, y + 144, 8, 0xC0000000);
        context.text(font, "3D", SCREEN_W - 40, y + 132, RBX_TEXT, false);
        y += 160;
        return y;
    }

    /** Join an experience: run its spawn command, or switch on Paparazzi for the one without. */
    void join(int index) {
        // Spawn commands are matched to EXPERIENCES by index. The null entry turns on paparazzi
        // instead.
        String[] commands = { ".mansion spawn", ".car spawn jesko", null, ".yacht spawn", ".jet spawn", ".fbi raid" };
        say("Joining " + EXPERIENCES[index][0] + "...");
        // The phone closes before the command runs.
        onClose();
        if (commands[index] != null) {
            DradaNor.getCommands().handle(commands[index]);
        } else {
            var paparazzi = DradaNor.getModules().get(PaparazziModule.class);
            // Only turns paparazzi on, never off.
            if (!paparazzi.isEnabled()) paparazzi.toggle();
        }
    }

    /**
     * Section title with a chevron. Returns the y below it.
     */
    int section(GuiGraphicsExtractor context, String title, int y) {
        context.text(font, title, 12, y, RBX_TEXT, false);
        context.text(font, ">", SCREEN_W - 18, y, RBX_MUTED, false);
        return y + 14;
    }

    void premium(GuiGraphicsExtractor context, int x, int y) {
        Glass.rounded(context, x, y, x + 10, y + 10, 3, RBX_TEXT);
        // The premium mark, drawn from filled blocks.
        context.fill(x + 3, y + 2, x + 5, y + 8, RBX_BG);
        context.fill(x + 3, y + 2, x + 7, y + 4, RBX_BG);
        context.fill(x + 5, y + 2, x + 7, y + 6, RBX_BG);
        context.fill(x + 3, y + 4, x + 7, y + 6, RBX_BG);
        context.fill(x + 5, y + 4, x + 6, y + 5, RBX_TEXT);
        context.fill(x + 4, y + 3, x + 6, y + 4, RBX_TEXT);
    }

    /** A robux amount written short: 2.03M / 984.0K / 12. */
    static String compact(long value) {
        // 2,030,000 gives 2.03M, 984,000 gives 984.0K, and 12 gives 12.
        if (value >= 1_000_000L) return String.format(Locale.US, "%.2fM", value / 1e6);
        if (value >= 1000L) return String.format(Locale.US, "%.1fK", value / 1000.0);
        return String.valueOf(value);
    }

    /** The pre-rendered avatar image for the current outfit, centred on cx. */
    void drawAvatar(GuiGraphicsExtractor context, int cx, int top) {
        // Image name comes from avatarKey, drawn 112 units wide from a 300 by 300 texture.
        String name = "avatar_" + avatarKey();
        int size = 112;
        context.blit(RenderPipelines.GUI_TEXTURED, roblox(name), cx - size / 2, top - 2, 0, 0, size, size,
                300, 300, 300, 300);
    }

    /** A compact robux mark. */
    void robuxIcon(GuiGraphicsExtractor context, int x, int y) {
        // A green rounded square with a ring cut into it.
        Glass.rounded(context, x, y, x + 8, y + 8, 2, 0xFF02B757);
        context.fill(x + 2, y + 2, x + 6, y + 6, RBX_BG);
        context.fill(x + 3, y + 3, x + 5, y + 5, 0xFF02B757);
    }

    /** Show a status message, stamped with the current time. */
    void say(String message) {
        // Replaces any toast on screen and restarts its 2200 ms.
        status = message;
        statusAt = System.currentTimeMillis();
    }

    /** Text drawn at a scale, with the UI density raised to match. */
    void scaled(GuiGraphicsExtractor context, String text, int x, int y, float scale, int color) {
        // Works like drawCentered but is anchored at the top-left.
        int old = UiScale.pushDensity(Math.round(UiScale.density() * scale));
        context.pose().pushMatrix();
        context.pose().translate(x, y);
        context.pose().scale(scale, scale);
        context.text(font, text, 0, 0, color, false);
        context.pose().popMatrix();
        UiScale.popDensity(old);
    }

    /** A relative timestamp for the threads — now, 5m, 3h, then the calendar date. */
    static String ago(long epochMs) {
        // 90 s gives 1m, 7200 s gives 2h, and a day or more gives a short month and day.
        long seconds = (System.currentTimeMillis() - epochMs) / 1000;
        if (seconds < 60) return "now";
        if (seconds < 3600) return (seconds / 60) + "m";
        if (seconds < 86400) return (seconds / 3600) + "h";
        return new SimpleDateFormat("MMM d", Locale.US).format(new Date(epochMs));
    }

    static float ease(float t) {
        // 0.5 gives 0.875, so most of the motion happens early.
        return 1F - (1F - t) * (1F - t) * (1F - t); // ease-out cubic
    }

    /**
     * Handles only button 1 clicks here. Everything else goes to the default handling.
     */
    @Override public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Topmost target first: walk the hits from the last registered to the first.
        if (click.button() == 1) {
            // Same conversion renderScaled uses: divide by scale to get canvas units.
            double canvasX = click.x() / scale(), canvasY = click.y() / scale();
            // Subtracts the phone position and the 8-unit bezel to get screen units.
            double localX = canvasX - phoneX - 8, localY = canvasY - phoneY - 8;
            for (int i = hits.size() - 1; i >= 0; i--) {
                var hit = hits.get(i);
                boolean abs = i < 2; // the first two hits are relative to the phone frame, not its screen
                double hx = abs ? canvasX - phoneX : localX, hy = abs ? canvasY - phoneY : localY;
                // Zero-width hits never match. The first match runs its action and ends the scan.
                if (hit.w() > 0 && hit.contains(hx, hy)) {
                    // Frame hits (backdrop and body) play no tap sound.
                    if (!abs) LarpSounds.play(LarpSounds.PHONE_TAP, 0.5F);
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override public void removed() {
        // Releases Spotify when the screen goes away, since renderScaled only releases it while
        // drawing.
        Spotify.release(this);
        super.removed();
    }

    @Override public boolean mouseReleased(MouseButtonEvent click) {
        spVolumeDrag = false;  // stop scrubbing the volume slider
        return super.mouseReleased(click);
    }

    @Override public boolean mouseScrolled(double mx, double my, double hs, double vs) {
        // 24 units per wheel notch, clamped to maxScroll.
        if (app == App.ROBLOX || app == App.X) { scroll = Mth.clamp(scroll - (int) (vs * 24), 0, maxScroll); return true; }
        if (app == App.SPOTIFY) {
            if (spPlayerOpen && spPlayerAnim == 1F) { // the player card alone is on screen — scroll = volume
                float volume = Spotify.volume();
                // Volume moves 5% per notch in the notch's direction, only when a volume is known.
                if (volume >= 0F) Spotify.setVolume(volume + (float) Math.signum(vs) * 0.05F);
            }
            else if (spList != null) spListScroll = Mth.clamp(spListScroll - (int) (vs * 24), 0, spListMaxScroll);
            else if (!spPlayerOpen) spScroll = Mth.clamp(spScroll - (int) (vs * 24), 0, spMaxScroll);
            return true;
        }
        // The store scrolls only on the Apps tab without a detail page. The wheel is swallowed
        // either way.
        if (app == App.STORE) { if (asDetail == null && asTab == 1) asScroll = Mth.clamp(asScroll - (int) (vs * 24), 0, asMaxScroll); return true; }
        // TV scrolls one row per notch; drawTv clamps the upper end.
        if (app == App.TV) { tvScroll = Math.max(0, tvScroll - (int) Math.signum(vs)); return true; }
        return super.mouseScrolled(mx, my, hs, vs);
    }

    @Override public boolean keyPressed(KeyEvent input) {
        if (app == App.SPOTIFY && input.key() == 44) { Spotify.playPause(); return true; } // Space
        if (app == App.COINBASE && cbSheet >= 0) { // a trade sheet — confirm, erase, cancel
            int k = input.key();
            // Keys 40 and 88 confirm, 42 erases the last character, and 41 closes. Every other key
            // is swallowed.
            if (k == 40 || k == 88) confirmSheet();
            else if (k == 42) { if (!cbAmount.isEmpty()) cbAmount = cbAmount.substring(0, cbAmount.length() - 1); }
            else if (k == 41) cbSheet = -1;
            return true;
        }
        if (app == App.TV && tvUrlFocused) { // editing the URL bar
            int k = input.key();
            // Same keys for the URL bar. With control held, 42 clears the whole URL and 25 pastes
            // the clipboard with line breaks removed.
            if (k == 40 || k == 88) tvGo();
            else if (k == 42) { if (!tvUrl.isEmpty()) tvUrl = input.hasControlDown() ? "" : tvUrl.substring(0, tvUrl.offsetByCodePoints(tvUrl.length(), -1)); }
            else if (k == 41) tvUrlFocused = false;
            else if (input.hasControlDown() && k == 25) tvUrl = (tvUrl + minecraft.keyboardHandler.getClipboard()).replaceAll("[\\r\\n]", "").trim();
            return true;
        }
        if (app == App.X && xFocused) {
            int k = input.key();
            // Same keys for the X composer; pasted text passes through PhoneLink.clean.
            if (k == 40 || k == 88) postX();
            else if (k == 42) { if (!xDraft.isEmpty()) xDraft = xDraft.substring(0, xDraft.offsetByCodePoints(xDraft.length(), -1)); }
            else if (k == 41) xFocused = false;
            else if (input.hasControlDown() && k == 25) xDraft = PhoneLink.clean(xDraft + minecraft.keyboardHandler.getClipboard());
            return true;
        }
        if (app == App.MESSAGES && (thread == null || desktop) && searchFocused) {
            int k = input.key(); // erasing from the search bar (Backspace) or dismissing it (Esc)
            if (k == 42) { if (!search.isEmpty()) search = search.substring(0, search.length() - 1); }
            else if (k == 41) { searchFocused = false; search = ""; }
            return true;
        }
        if (app == App.BANK && wiring) {
            // Wire sheet: 40 or 88 sends, 42 erases, 41 closes.
            int k = input.key();
            if (k == 40 || k == 88) sendWire();
            else if (k == 42) { if (!wireAmount.isEmpty()) wireAmount = wireAmount.substring(0, wireAmount.length() - 1); }
            else if (k == 41) wiring = false;
            return true;
        }
        if (app == App.SHOPIFY && priceFocused) {
            // Price field: same keys, with confirm running sell.
            int k = input.key();
            if (k == 40 || k == 88) { sell(); return true; }
            if (k == 42) { if (!sellPrice.isEmpty()) sellPrice = sellPrice.substring(0, sellPrice.length() - 1); return true; }
            if (k == 41) { priceFocused = false; return true; }
            return true; // typing is captured so hotkeys don't fire
        }
        if (typing()) {
            // Message draft: the confirm keys send.
            int k = input.key();
            if (k == 40 || k == 88) { sendDraft(); return true; }
            if (k == 42) { // Backspace — Ctrl strips a word
                if (input.hasControlDown()) {
                    String trimmed = draft.stripTrailing();
                    // Word delete strips trailing spaces and cuts after the last space: "hi there
                    // " becomes "hi ".
                    int cut = trimmed.lastIndexOf(' ');
                    draft = cut < 0 ? "" : trimmed.substring(0, cut + 1);
                } else if (!draft.isEmpty()) {
                    // Plain erase removes one code point, so a surrogate pair goes as a single
                    // character.
                    draft = draft.substring(0, draft.offsetByCodePoints(draft.length(), -1));
                }
                return true;
            }
            if (input.hasControlDown() && k == 25) { // Ctrl+V — paste the clipboard into the draft
                draft = PhoneLink.clean(draft + minecraft.keyboardHandler.getClipboard());
                return true;
            }
            if (k != 41) { super.keyPressed(input); return true; } // Esc falls through to back navigation
        }
        // Key 41 steps back one level: thread, Discord channel, Spotify player (only when signed
        // in), playlist, coin page, store page, then home.
        if (input.key() == 41 && app != null) {
            if (thread != null) thread = null;
            else if (app == App.DISCORD && discordChannel != null) discordChannel = null;
            else if (app == App.SPOTIFY && spPlayerOpen && spPlayerAnim == 1F
                    && DradaNor.getModules() != null && SpotifyWeb.signedIn()) spPlayerOpen = false;
            else if (app == App.SPOTIFY && spList != null) spList = null;
            else if (app == App.COINBASE && cbDetail >= 0) cbDetail = -1;
            else if (app == App.STORE && asDetail != null) asDetail = null;
            else home();
            return true;
        }
        return super.keyPressed(input);
    }
}
