package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.manager.PhoneLink;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.setting.EnumSetting;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Mth;

/** The LARP phone — a 220×464 screen of mock apps. */
public class PhoneScreen extends Screen {

    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"), BANK("Bank"),
        COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"), ROBLOX("Roblox"), LEDGER("Ledger"),
        SPOTIFY("Spotify"), CAMERA("Camera"), SHOPIFY("Shopify"), VALET("Valet"), TV("TV"),
        BRAVE("Brave"), STORE("App Store");

        final String label;

        App(String label) {
            this.label = label;
        }
    }

    /** Phone screen size. */
    int SCREEN_W = 220, SCREEN_H = 464;

    /** Desktop layout of the phone. */
    boolean desktop;

    /** A registered touch target, in phone-local content coordinates. */
    record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open bounds: the left and top edges are inside, the right and bottom edges are not,
         * so two touching targets never both match one point.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();

    App app;
    String thread;                  // selected conversation name (Messages)
    int scroll, phoneX, phoneY;
    String status;
    long statusAt;
    int[] avatarBox;                 // {L,T,R,B, clipT, clipB} — 3D Roblox avatar drag region
    String discordChannel;            // selected Discord channel

    // X
    String xDraft = ""; boolean xFocused;
    // Spotify
    boolean spVolumeDrag;
    boolean spPlayerOpen = true;   // player card open
    float spPlayerAnim = 1F;
    SpotifyWeb.Playlist spList;    // a library playlist opened, or null for the home list
    int spScroll, spListScroll, spMaxScroll, spListMaxScroll;
    // Search
    String search = ""; boolean searchFocused;
    // Shopify
    String sellPrice = ""; boolean priceFocused;
    // TV
    int tvScroll;
    String tvUrl = ""; boolean tvUrlFocused;
    // Messages compose
    String draft = "";
    // Bank
    boolean wiring;
    String wireAmount = "";
    // Coinbase
    int cbSheet = -1;          // -1 = no trade sheet open
    String cbAmount = "";
    int cbDetail = -1;         // -1 = no asset open
    // App Store
    int asTab;
    App asDetail;              // app with its product page open, or null
    int asScroll, asMaxScroll;
    // Roblox
    int rbxTab, maxScroll;

    /** Roblox's Avatar page — the 3D portrait, the cosmetic chips, then what's worn and its value. */
    int robloxAvatar(GuiGraphicsExtractor context, float mx, float my, int y) {
        var wornBag = wearing();
        scaled(context, "Avatar", 12, y, 1.4F, 0xFFF2F4F5);
        int drag = y + 20, dragH = 196;
        roundedGradient(context, 12, drag, SCREEN_W - 12, drag + dragH, 10, 0xFF3A3F4B, 0xFF15161A);
        Glass.ellipse(context, SCREEN_W / 2 - 50, drag + dragH - 24, SCREEN_W / 2 + 50, drag + dragH - 8, 0x50000000);
        // avatarBox is in absolute canvas coordinates (phone origin plus the 8 px inset). Entries
        // 4 and 5 clip it to 58 px below the screen top and 46 px above its bottom. At 220 wide, L
        // and R are 44 and 176 past the inset, a 132 px drag band. Whichever page draws last owns
        // it.
        avatarBox = new int[] {phoneX + 8 + SCREEN_W / 2 - 66, phoneY + 8 + drag + 4, phoneX + 8 + SCREEN_W / 2 + 66,
                phoneY + 8 + drag + dragH - 6, phoneY + 8 + 58, phoneY + 8 + SCREEN_H - 46};
        Glass.rounded(context, SCREEN_W - 50, drag + dragH - 22, SCREEN_W - 18, drag + dragH - 6, 8, 0xC0000000);
        context.text(font, "3D", SCREEN_W - 40, drag + dragH - 18, 0xFFF2F4F5, false);
        int down = drag + dragH + 8;
        // Cosmetic toggles: horns, Korblox, Headless.
        var cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        String hornsChip = cosmetics.hornStyle() == CosmeticsModule.Horns.OFF
                ? "No horns" : EnumSetting.prettify(cosmetics.hornStyle().name()) + " horns";
        String[] wornChips = { hornsChip, "Korblox", "Headless" };
        boolean[] wornOn = { cosmetics.hornStyle() != CosmeticsModule.Horns.OFF,
                cosmetics.korbloxOn(), cosmetics.headlessOn() };
        Runnable[] wornTaps = { cosmetics::cycleHorns, cosmetics::toggleKorblox, cosmetics::toggleHeadless };
        int cursor = 12;
        for (int i = 0; i < wornChips.length; i++) {
            int chipWidth = font.width(wornChips[i]) + 12;
            Glass.rounded(context, cursor, down, cursor + chipWidth, down + 16, 8, wornOn[i] ? 0xFFF2F4F5 : 0xFF2B2D33);
            context.text(font, wornChips[i], cursor + 6, down + 4, wornOn[i] ? 0xFF111216 : 0xFFF2F4F5, false);
            final int hit = i;
            hits.add(new Hit(cursor, down, chipWidth, 16, wornTaps[hit]));
            // Chips go in one row, left to right with 4 px gaps, and never wrap.
            cursor += chipWidth + 4;
        }
        down += 24;
        // Currently Wearing — up to four worn limiteds.
        context.text(font, "Currently Wearing", 12, down, 0xFFF2F4F5, false);
        down += 14;
        // Four cells with three 6 px gaps inside 12 px margins: (220 - 24 - 18) / 4 = 44, and 4·44
        // + 3·6 = 194 fits in 196.
        int cell = (SCREEN_W - 24 - 18) / 4;
        if (wornBag.isEmpty()) {
            context.text(font, "Turn on Cosmetics to wear items", 12, down, 0xFFA6A9B0, false);
            down += 14;
        } else {
            for (int i = 0; i < Math.min(4, wornBag.size()); i++) {
                int cx = 12 + i * (cell + 6);
                Glass.rounded(context, cx, down, cx + cell, down + cell, 6, 0xFF2B2D33);
                // The 150×150 source is squeezed into the cell less a 3 px inset, 38 px at the
                // default width.
                context.blit(RenderPipelines.GUI_TEXTURED, roblox(wornBag.get(i).id()),
                        cx + 3, down + 3, 0, 0, cell - 6, cell - 6, 150, 150, 150, 150);
            }
            down += cell + 10;
        }
        long outfitValue = 0;
        // The value sums every worn item, not just the four shown.
        for (var item : wornBag) outfitValue += item.rap();
        context.text(font, "Outfit value", 12, down, 0xFFA6A9B0, false);
        String total = compact(outfitValue);
        // The 8 px icon ends 2 px before the right-aligned total, which ends 12 px from the edge.
        robuxIcon(context, SCREEN_W - 22 - font.width(total), down);
        context.text(font, total, SCREEN_W - 12 - font.width(total), down, 0xFF00B06F, false);
        return down + 16;
    }

    /** Roblox's profile page — the header, a working Edit Avatar button, everything worn. */
    int robloxProfile(GuiGraphicsExtractor context, float mx, float my, int y) {
        String name = minecraft.player != null ? minecraft.player.getGameProfile().name() : "Player";
        var wornBag = wearing();
        Glass.rounded(context, 12, y, 70, y + 58, 29, 0xFF2B2D33);
        face(context, 23, y + 11, 36);
        Glass.rounded(context, 56, y + 44, 68, y + 56, 6, 0xFF111216);
        Glass.rounded(context, 58, y + 46, 66, y + 54, 4, 0xFF00B06F);
        scaled(context, name, 80, y + 10, 1.35F, 0xFFF2F4F5);
        // The name was drawn at 1.35×, so its width is scaled the same. A 40 px name puts the
        // badge at 80 + 54 + 5 = 139.
        int pw = 80 + (int) (font.width(name) * 1.35F);
        premium(context, pw + 5, y + 11);
        context.text(font, "@" + name, 80, y + 26, 0xFFA6A9B0, false);
        context.text(font, "Online", 80, y + 38, 0xFF00B06F, false);
        y += 66;
        String[][] social = { { "200", "Friends" }, { "2.3M", "Followers" }, { "14", "Following" } };
        for (int i = 0; i < 3; i++) {
            // Multiplying before dividing gives columns at 12, 77 and 142. Dividing first would
            // lose the remainder of 196 / 3.
            int sx = 12 + i * (SCREEN_W - 24) / 3;
            context.text(font, social[i][0], sx, y, 0xFFF2F4F5, false);
            context.text(font, social[i][1], sx, y + 10, 0xFFA6A9B0, false);
        }
        y += 26;
        // Edit Avatar switches to the Avatar tab; beside it, a share button.
        int editWidth = SCREEN_W - 24 - 26;
        boolean editHover = mx >= 12 && mx < 12 + editWidth && my >= y && my < y + 20;
        Glass.rounded(context, 12, y, 12 + editWidth, y + 20, 6, editHover ? 0xFF3A3D45 : 0xFF2B2D33);
        context.text(font, "Edit Avatar", 12 + (editWidth - font.width("Edit Avatar")) / 2, y + 6, 0xFFF2F4F5, false);
        // Tab 2 is the Avatar page. Resetting scroll opens it at the top.
        hits.add(new Hit(12, y, editWidth, 20, () -> { rbxTab = 2; scroll = 0; }));
        Glass.rounded(context, SCREEN_W - 32, y, SCREEN_W - 12, y + 20, 6, 0xFF2B2D33);
        context.fill(SCREEN_W - 23, y + 5, SCREEN_W - 21, y + 13, 0xFFF2F4F5);
        context.fill(SCREEN_W - 26, y + 7, SCREEN_W - 18, y + 8, 0xFFF2F4F5);
        context.fill(SCREEN_W - 27, y + 12, SCREEN_W - 17, y + 15, 0xFFF2F4F5);
        y += 30;
        y = section(context, "About", y);
        context.text(font, "limited collector. billionaire.", 12, y, 0xFFA6A9B0, false);
        context.text(font, "dm for trades, no lowballs", 12, y + 10, 0xFFA6A9B0, false);
        context.text(font, "Joined 3/14/2014  ·  Place Visits 41.2M", 12, y + 24, 0xFF7C8088, false);
        y += 40;
        y = section(context, "Currently Wearing", y);
        int cell = (SCREEN_W - 24 - 18) / 4;
        if (wornBag.isEmpty()) {
            context.text(font, "Turn on Cosmetics to wear items", 12, y, 0xFFA6A9B0, false);
            y += 14;
        } else {
            for (int i = 0; i < Math.min(4, wornBag.size()); i++) {
                int cx = 12 + i * (cell + 6);
                Glass.rounded(context, cx, y, cx + cell, y + cell, 6, 0xFF2B2D33);
                context.blit(RenderPipelines.GUI_TEXTURED, roblox(wornBag.get(i).id()),
                        cx + 3, y + 3, 0, 0, cell - 6, cell - 6, 150, 150, 150, 150);
            }
            y += cell + 10;
        }
        roundedGradient(context, 12, y, SCREEN_W - 12, y + 150, 8, 0xFF2A2D35, 0xFF15161A);
        // The profile's drag band is 100 px wide, narrower than the Avatar page's 132.
        avatarBox = new int[] {phoneX + 8 + SCREEN_W / 2 - 50, phoneY + 8 + y + 4, phoneX + 8 + SCREEN_W / 2 + 50,
                phoneY + 8 + y + 146, phoneY + 8 + 58, phoneY + 8 + SCREEN_H - 46};
        Glass.rounded(context, SCREEN_W - 50, y + 128, SCREEN_W - 18, y + 144, 8, 0xC0000000);
        context.text(font, "3D", SCREEN_W - 40, y + 132, 0xFFF2F4F5, false);
        y += 160;
        return y;
    }

    /** Join an experience: run its spawn command, or switch on Paparazzi for the one without. */
    void join(int index) {
        // Indexed in step with EXPERIENCES, so index must be 0–5. A null entry means no spawn
        // command.
        String[] commands = { ".mansion spawn", ".car spawn jesko", null, ".yacht spawn", ".jet spawn", ".fbi raid" };
        say("Joining " + EXPERIENCES[index][0] + "...");
        // The phone closes before the command runs.
        onClose();
        if (commands[index] != null) {
            DradaNor.getCommands().handle(commands[index]);
        } else {
            var paparazzi = DradaNor.getModules().get(PaparazziModule.class);
            // Only switched on, never off, so joining again leaves it running.
            if (!paparazzi.isEnabled()) paparazzi.toggle();
        }
    }

    int section(GuiGraphicsExtractor context, String title, int y) {
        context.text(font, title, 12, y, 0xFFF2F4F5, false);
        context.text(font, ">", SCREEN_W - 18, y, 0xFFA6A9B0, false);
        return y + 14;
    }

    void premium(GuiGraphicsExtractor context, int x, int y) {
        Glass.rounded(context, x, y, x + 10, y + 10, 3, 0xFFF2F4F5);
        // The premium mark, drawn from filled blocks.
        context.fill(x + 3, y + 2, x + 5, y + 8, 0xFF111216);
        context.fill(x + 3, y + 2, x + 7, y + 4, 0xFF111216);
        context.fill(x + 5, y + 2, x + 7, y + 6, 0xFF111216);
        context.fill(x + 3, y + 4, x + 7, y + 6, 0xFF111216);
        context.fill(x + 5, y + 4, x + 6, y + 5, 0xFFF2F4F5);
        context.fill(x + 4, y + 3, x + 6, y + 4, 0xFFF2F4F5);
    }

    /** A robux amount written short: 2.03M / 984.0K / 12. */
    static String compact(long value) {
        // Locale.US keeps a dot decimal separator under any default locale. 2,030,000 gives
        // "2.03M" and 984,000 gives "984.0K".
        if (value >= 1_000_000L) return String.format(Locale.US, "%.2fM", value / 1e6);
        if (value >= 1000L) return String.format(Locale.US, "%.1fK", value / 1000.0);
        return String.valueOf(value);
    }

    /** The pre-rendered avatar image for the current outfit, centred on cx. */
    void drawAvatar(GuiGraphicsExtractor context, int cx, int top) {
        String name = "avatar_" + avatarKey();
        int size = 112;
        // The 300×300 render is drawn at 112 px, centred on cx, 2 px above top.
        context.blit(RenderPipelines.GUI_TEXTURED, roblox(name), cx - size / 2, top - 2, 0, 0, size, size,
                300, 300, 300, 300);
    }

    /** A compact robux mark. */
    void robuxIcon(GuiGraphicsExtractor context, int x, int y) {
        Glass.rounded(context, x, y, x + 8, y + 8, 2, 0xFF02B757);
        context.fill(x + 2, y + 2, x + 6, y + 6, 0xFF111216);
        context.fill(x + 3, y + 3, x + 5, y + 5, 0xFF02B757);
    }

    /** Show a status message, stamped with the current time. */
    void say(String message) {
        status = message;
        statusAt = System.currentTimeMillis();
    }

    /** Text drawn at a scale, with the UI density raised to match. */
    void scaled(GuiGraphicsExtractor context, String text, int x, int y, float scale, int color) {
        // pushDensity returns the previous density, and that value must be handed back to
        // popDensity. The matrix is popped before the density is restored.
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
        // A timestamp in the future gives negative seconds and reads "now". 59 s is "now", 3599 s
        // is "59m", 86399 s is "23h".
        long seconds = (System.currentTimeMillis() - epochMs) / 1000;
        if (seconds < 60) return "now";
        if (seconds < 3600) return (seconds / 60) + "m";
        if (seconds < 86400) return (seconds / 3600) + "h";
        // The US locale keeps English month names. A fresh formatter is made per call.
        return new SimpleDateFormat("MMM d", Locale.US).format(new Date(epochMs));
    }

    static float ease(float t) {
        // Expects t in 0..1. It maps 0 to 0, 1 to 1, and 0.5 to 0.875.
        return 1F - (1F - t) * (1F - t) * (1F - t); // ease-out cubic
    }

    @Override public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Topmost target first: walk the hits from the last registered to the first.
        if (click.button() == 1) {
            // Window coordinates are divided by the GUI scale, then shifted by the phone origin
            // plus the 8 px frame inset. With phoneX 100 and canvasX 150, localX is 42.
            double canvasX = click.x() / scale(), canvasY = click.y() / scale();
            double localX = canvasX - phoneX - 8, localY = canvasY - phoneY - 8;
            for (int i = hits.size() - 1; i >= 0; i--) {
                var hit = hits.get(i);
                // Hit order is a contract: anything added before the screen's own targets must
                // stay at index 0 and 1 to be tested in frame coordinates.
                boolean abs = i < 2; // the first two hits are relative to the phone frame, not its screen
                double hx = abs ? canvasX - phoneX : localX, hy = abs ? canvasY - phoneY : localY;
                // Targets with zero or negative width never fire.
                if (hit.w() > 0 && hit.contains(hx, hy)) {
                    // Only taps on the screen content play the tap sound, not taps on the frame
                    // targets.
                    if (!abs) LarpSounds.play(LarpSounds.PHONE_TAP, 0.5F);
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override public void removed() {
        // Releases this screen's hold on playback whenever the screen goes away, however it was
        // closed.
        Spotify.release(this);
        super.removed();
    }

    @Override public boolean mouseReleased(MouseButtonEvent click) {
        // Any button release ends the drag.
        spVolumeDrag = false;  // stop scrubbing the volume slider
        return super.mouseReleased(click);
    }

    @Override public boolean mouseScrolled(double mx, double my, double hs, double vs) {
        // One wheel notch moves 24 px. Roblox and X share one scroll offset and one maxScroll.
        if (app == App.ROBLOX || app == App.X) { scroll = Mth.clamp(scroll - (int) (vs * 24), 0, maxScroll); return true; }
        if (app == App.SPOTIFY) {
            // Volume changes only once the card's animation has fully settled at 1. Each notch
            // moves it 0.05 by sign alone, and a negative volume reading leaves it untouched.
            if (spPlayerOpen && spPlayerAnim == 1F) { // the player card alone is on screen — scroll = volume
                float volume = Spotify.volume();
                if (volume >= 0F) Spotify.setVolume(volume + (float) Math.signum(vs) * 0.05F);
            }
            else if (spList != null) spListScroll = Mth.clamp(spListScroll - (int) (vs * 24), 0, spListMaxScroll);
            else if (!spPlayerOpen) spScroll = Mth.clamp(spScroll - (int) (vs * 24), 0, spMaxScroll);
            return true;
        }
        // The event is consumed even when the store isn't on its scrollable tab.
        if (app == App.STORE) { if (asDetail == null && asTab == 1) asScroll = Mth.clamp(asScroll - (int) (vs * 24), 0, asMaxScroll); return true; }
        // TV moves one row per notch by sign alone, floored at 0 with no upper clamp here.
        if (app == App.TV) { tvScroll = Math.max(0, tvScroll - (int) Math.signum(vs)); return true; }
        return super.mouseScrolled(mx, my, hs, vs);
    }

    @Override public boolean keyPressed(KeyEvent input) {
        // Space toggles playback in Spotify before any text field gets the key.
        if (app == App.SPOTIFY && input.key() == 44) { Spotify.playPause(); return true; } // Space
        if (app == App.COINBASE && cbSheet >= 0) { // a trade sheet — confirm, erase, cancel
            int k = input.key();
            if (k == 40 || k == 88) confirmSheet();
            else if (k == 42) { if (!cbAmount.isEmpty()) cbAmount = cbAmount.substring(0, cbAmount.length() - 1); }
            else if (k == 41) cbSheet = -1;
            return true;
        }
        if (app == App.TV && tvUrlFocused) { // editing the URL bar
            int k = input.key();
            if (k == 40 || k == 88) tvGo();
            else if (k == 42) { if (!tvUrl.isEmpty()) tvUrl = input.hasControlDown() ? "" : tvUrl.substring(0, tvUrl.offsetByCodePoints(tvUrl.length(), -1)); }
            else if (k == 41) tvUrlFocused = false;
            else if (input.hasControlDown() && k == 25) tvUrl = (tvUrl + minecraft.keyboardHandler.getClipboard()).replaceAll("[\\r\\n]", "").trim();
            return true;
        }
        if (app == App.X && xFocused) {
            int k = input.key();
            if (k == 40 || k == 88) postX();
            else if (k == 42) { if (!xDraft.isEmpty()) xDraft = xDraft.substring(0, xDraft.offsetByCodePoints(xDraft.length(), -1)); }
            else if (k == 41) xFocused = false;
            else if (input.hasControlDown() && k == 25) xDraft = PhoneLink.clean(xDraft + minecraft.keyboardHandler.getClipboard());
            return true;
        }
        // The search bar takes keys only when no thread is open, or in the desktop layout.
        if (app == App.MESSAGES && (thread == null || desktop) && searchFocused) {
            int k = input.key(); // erasing from the search bar (Backspace) or dismissing it (Esc)
            if (k == 42) { if (!search.isEmpty()) search = search.substring(0, search.length() - 1); }
            else if (k == 41) { searchFocused = false; search = ""; }
            return true;
        }
        if (app == App.BANK && wiring) {
            int k = input.key();
            if (k == 40 || k == 88) sendWire();
            else if (k == 42) { if (!wireAmount.isEmpty()) wireAmount = wireAmount.substring(0, wireAmount.length() - 1); }
            else if (k == 41) wiring = false;
            return true;
        }
        if (app == App.SHOPIFY && priceFocused) {
            int k = input.key();
            if (k == 40 || k == 88) { sell(); return true; }
            if (k == 42) { if (!sellPrice.isEmpty()) sellPrice = sellPrice.substring(0, sellPrice.length() - 1); return true; }
            if (k == 41) { priceFocused = false; return true; }
            return true; // typing is captured so hotkeys don't fire
        }
        if (typing()) {
            int k = input.key();
            if (k == 40 || k == 88) { sendDraft(); return true; }
            if (k == 42) { // Backspace — Ctrl strips a word
                if (input.hasControlDown()) {
                    // Trailing spaces are dropped first, then everything after the last space is
                    // cut. "hi there " becomes "hi ", and a single word becomes "".
                    String trimmed = draft.stripTrailing();
                    int cut = trimmed.lastIndexOf(' ');
                    draft = cut < 0 ? "" : trimmed.substring(0, cut + 1);
                } else if (!draft.isEmpty()) {
                    draft = draft.substring(0, draft.offsetByCodePoints(draft.length(), -1));
                }
                return true;
            }
            if (input.hasControlDown() && k == 25) { // Ctrl+V — paste the clipboard into the draft
                draft = PhoneLink.clean(draft + minecraft.keyboardHandler.getClipboard());
                return true;
            }
            // Other keys go to the default handler but are always reported as handled.
            if (k != 41) { super.keyPressed(input); return true; } // Esc falls through to back navigation
        }
        // Esc backs out of the innermost view first: thread, Discord channel, Spotify player,
        // playlist, Coinbase asset, store page, and only then home.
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
