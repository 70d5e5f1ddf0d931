/*
 * Draws a phone-style overlay whose app pages are laid out in phone-local coordinates, and handles
 * its mouse and keyboard input. Drawing methods such as robloxDiscover, robloxAvatar and
 * robloxProfile take a running y, place rows below it and return the new y, so pages are built by
 * chaining them. While drawing they add Hit rectangles to the shared hits list, and the click
 * handler then searches that list from the end, so later rectangles win. The key handler gives
 * keys to the focused text field first, and then lets Escape step back one level at a time.
 */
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
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public class PhoneScreen extends class_437 {

    /** The phone's apps, with their home-screen labels. */
    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"), BANK("Bank"),
        COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"), ROBLOX("Roblox"), LEDGER("Ledger"),
        SPOTIFY("Spotify"), CAMERA("Camera"), SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), STORE("App Store");

        final String label;
        App(String l) { label = l; }
    }

    /** Clickable rect; the last one added is on top. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Bounds are half-open: a hit at x=8 with w=204 accepts 8 ≤ mx < 212, so two rectangles
         * that share an edge never both match.
         */
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /**
     * Entries 0 and 1 are the exception: the click handler measures them from the phone frame's
     * corner, not from the inner screen 8 pixels further in.
     */
    private final List<Hit> hits = new ArrayList<>();   // phone-local space

    /**
     * Scroll, key and Escape handling all branch on this value, so it selects which app's state is
     * active.
     */
    private App app;                    // null = home
    private String thread;              // address whose conversation is open
    /**
     * phoneX/phoneY are the frame's origin in scaled GUI space; the inner screen starts 8 pixels
     * further in on both axes.
     */
    private int scroll, phoneX, phoneY;
    private String status;                 // toast text
    private long statusAt;
    /** Avatar preview box in screen pixels: x0, y0, x1, y1, then two vertical bounds. */
    private int[] avatarBox;
    /** Which group channel is open, or null for the list. */
    private String discordChannel;
    private String xDraft = "";
    private boolean xFocused;

    private boolean spVolumeDrag;
    /** Spotify's full-screen now-playing view. */
    private boolean spPlayerOpen = true;
    /**
     * Scroll and Escape act on the now-playing view only while this is exactly 1f, so a view that
     * is still animating ignores both.
     */
    private float spPlayerAnim = 1f;
    /** The playlist whose songs are on screen, or null for the playlists page. */
    private SpotifyWeb.Playlist spList;
    private int spScroll, spListScroll, spMaxScroll, spListMaxScroll;
    private String search = "", sellPrice = "";
    private boolean searchFocused, priceFocused;
    private int tvScroll;
    private String tvUrl = "", draft = "";
    private boolean tvUrlFocused, wiring;
    private String wireAmount = "";
    /**
     * -1 means the amount sheet is closed; any value from 0 up sends all keys to the sheet.
     */
    private int cbSheet = -1;
    private String cbAmount = "";
    private int cbDetail = -1;
    /**
     * maxScroll is the upper clamp for the shared scroll field, which is used by the Roblox and X
     * apps.
     */
    private int asTab, asMaxScroll, rbxTab, maxScroll;
    private App asDetail;
    private int asScroll;

    // Roblox app: Discover feed.
    private int robloxDiscover(class_332 context, float mx, float my, int y) {
        scaled(context, "Discover", 12, y, 1.4f, -854795); y += 20;      // bigger section header
        Glass.rounded(context, 12, y, 208, y + 20, 10, -13947597);
        context.method_51433(field_22793, "Search experiences", 24, y + 6, -8617848, false);
        y += 28;
        String[] chips = {"Popular", "Top Earning", "Trending", "Roleplay"};
        int x = 12;
        for (int i = 0; i < chips.length; i++) {
            // Each chip is as wide as its text plus 14, with a 5-pixel gap. Only the first is
            // highlighted, and no Hit is added for any chip.
            int cw = field_22793.method_1727(chips[i]) + 14;
            Glass.rounded(context, x, y, x + cw, y + 16, 8, i == 0 ? -854795 : -13947597);
            context.method_51433(field_22793, chips[i], x + 7, y + 4, i == 0 ? -15658474 : -854795, false);
            x += cw + 5;
        }
        y += 26;
        for (int ei = 0; ei < EXPERIENCES.length; ei++) {
            Object[] e = EXPERIENCES[ei];
            int index = ei;          // effectively final copy for the lambda
            // The hover test uses the same rectangle as the Hit added below: x from 8 to 212
            // (width 204) and y from y-3 to y+47 (height 50).
            boolean hot = mx >= 8 && mx < 212 && my >= y - 3 && my < y + 47;
            if (hot) Glass.rounded(context, 8, y - 3, 212, y + 47, 8, -14868700);
            experienceTile(context, e, 12, y, 44, 44, false);
            context.method_51433(field_22793, (String) e[0], 64, y + 6, -854795, false);
            context.method_51433(field_22793, "▲ " + e[3] + " rating", 64, y + 18, -5854800, false);
            Glass.rounded(context, 64, y + 30, 70, y + 36, 3, -16732049);     // active-server LED
            context.method_51433(field_22793, e[4] + " playing", 74, y + 29, -5854800, false);
            // The index passed to join must match the order of join's commands array.
            hits.add(new Hit(8, y - 3, 204, 50, () -> join(index))); y += 54;
        }
        return y;
    }

    /** Avatar page: preview, cosmetic toggles and equipped items. */
    private int robloxAvatar(class_332 context, float mx, float my, int y) {
        List<PhoneModule.Limited> wearing = wearing();
        scaled(context, "Avatar", 12, y, 1.4f, -854795); y += 20;
        roundedGradient(context, 12, y, 208, y + 196, 10, -12959925, -15395302);
        Glass.ellipse(context, 60, y + 172, 160, y + 188, 0x50000000);          // soft stage shadow under the feet
        // The preview is centred on local x 110 and is 132 wide (110±66). The screen offset
        // phoneX+8 is added here because avatarBox is kept in screen pixels.
        avatarBox = new int[] {phoneX + 8 + 110 - 66, phoneY + 8 + y + 4, phoneX + 8 + 110 + 66, phoneY + 8 + y + 190,
            phoneY + 8 + 58, phoneY + 8 + 464 - 46};
        Glass.rounded(context, 170, y + 174, 202, y + 190, 8, 0xC0000000);      // 3D badge
        context.method_51433(field_22793, "3D", 180, y + 178, -854795, false);
        // Skips the 196-pixel stage plus an 8-pixel gap.
        y += 204;
        CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        String hornName = cosmetics.hornStyle() == CosmeticsModule.Horns.OFF ? "No horns"
            : EnumSetting.prettify(cosmetics.hornStyle().name()) + " horns";
        String[] chips = {hornName, "Korblox", "Headless"};
        // The labels, worn states and toggles are parallel arrays, so Hit i runs toggles[i];
        // changing the order of one array means changing all three.
        boolean[] wornChip = {cosmetics.hornStyle() != CosmeticsModule.Horns.OFF, cosmetics.korbloxOn(), cosmetics.headlessOn()};
        Runnable[] toggles = {cosmetics::cycleHorns, cosmetics::toggleKorblox, cosmetics::toggleHeadless};
        int x = 12;
        for (int i = 0; i < chips.length; i++) {
            int cw = field_22793.method_1727(chips[i]) + 12;
            Glass.rounded(context, x, y, x + cw, y + 16, 8, wornChip[i] ? -854795 : -13947597);
            context.method_51433(field_22793, chips[i], x + 6, y + 4, wornChip[i] ? -15658474 : -854795, false);
            hits.add(new Hit(x, y, cw, 16, toggles[i]));
            x += cw + 4;
        }
        y += 24;
        context.method_51433(field_22793, "Currently Wearing", 12, y, -854795, false); y += 14;
        int tile = 44;
        if (wearing.isEmpty()) { context.method_51433(field_22793, "Turn on Cosmetics to wear items", 12, y, -5854800, false); y += 14; }
        else {
            // At most four tiles are drawn. With 44-pixel tiles and 6-pixel gaps the fourth runs
            // from 162 to 206, inside the 208 edge.
            for (int i = 0; i < Math.min(4, wearing.size()); i++) {
                int tx = 12 + i * (tile + 6);
                Glass.rounded(context, tx, y, tx + tile, y + tile, 6, -13947597);
                context.method_25302(class_10799.field_56883, roblox(wearing.get(i).id()), tx + 3, y + 3, 0, 0, tile - 6, tile - 6, 150, 150, 150, 150);
            }
            y += tile + 10;
        }
        long worn = 0;
        // Outfit value is the sum of rap() over the worn items. An empty list gives 0, which is
        // shown as "0".
        for (var l : wearing) worn += l.rap();
        context.method_51433(field_22793, "Outfit value", 12, y, -5854800, false);
        String value = compact(worn);
        // Both the value and its icon are right-aligned to x 208. The 8-wide icon starts 10 pixels
        // before the text, which leaves a 2-pixel gap.
        robuxIcon(context, 198 - field_22793.method_1727(value), y);
        context.method_51433(field_22793, value, 208 - field_22793.method_1727(value), y, -16732049, false);       // right-aligned
        return y + 16;
    }

    private int robloxProfile(class_332 context, float mx, float my, int y) {
        // Falls back to "Player" when field_1724 is null.
        String name = field_22787.field_1724 != null ? field_22787.field_1724.method_7334().name() : "Player";
        List<PhoneModule.Limited> wearing = wearing();
        // ── avatar, then the info panel: name + premium badge ──────────
        Glass.rounded(context, 12, y, 70, y + 58, 29, -13947597);
        face(context, 23, y + 11, 36);
        Glass.rounded(context, 56, y + 44, 68, y + 56, 6, -15658474);
        Glass.rounded(context, 58, y + 46, 66, y + 54, 4, -16732049);
        scaled(context, name, 80, y + 10, 1.35f, -854795);
        // The badge x uses the width of the 1.35× text. For a name 40 pixels wide, 80 + 54 + 5 =
        // 139.
        int badgeX = 80 + (int) (field_22793.method_1727(name) * 1.35f) + 5;
        premium(context, badgeX, y + 11);
        context.method_51433(field_22793, "@" + name, 80, y + 26, -5854800, false);
        context.method_51433(field_22793, "Online", 80, y + 38, -16732049, false);
        y += 66;
        String[][] stats = {{"200", "Friends"}, {"2.3M", "Followers"}, {"14", "Following"}};
        for (int i = 0; i < 3; i++) {
            // Multiplies before dividing, so the columns land at 12, 77 and 142.
            int x = 12 + i * 196 / 3;
            context.method_51433(field_22793, stats[i][0], x, y, -854795, false);
            context.method_51433(field_22793, stats[i][1], x, y + 10, -5854800, false);
        }
        y += 26;
        int bw = 170;
        boolean hot = mx >= 12 && mx < 12 + bw && my >= y && my < y + 20;
        Glass.rounded(context, 12, y, 12 + bw, y + 20, 6, hot ? -12960443 : -13947597);
        context.method_51433(field_22793, "Edit Avatar", 12 + (bw - field_22793.method_1727("Edit Avatar")) / 2, y + 6, -854795, false);
        // Resets scroll when switching tabs, so the avatar tab does not open at the profile's
        // offset.
        hits.add(new Hit(12, y, bw, 20, () -> { rbxTab = 2; scroll = 0; }));           // Edit Avatar → the avatar tab
        Glass.rounded(context, 188, y, 208, y + 20, 6, -13947597);          // share
        context.method_25294(197, y + 5, 199, y + 13, -854795);
        context.method_25294(194, y + 7, 202, y + 8, -854795);
        context.method_25294(193, y + 12, 203, y + 15, -854795);
        y += 30;
        y = section(context, "About", y);
        context.method_51433(field_22793, "limited collector. billionaire.", 12, y, -5854800, false);
        context.method_51433(field_22793, "dm for trades, no lowballs", 12, y + 10, -5854800, false);
        context.method_51433(field_22793, "Joined 3/14/2014  ·  Place Visits 41.2M", 12, y + 24, -8617848, false);
        y += 40;
        y = section(context, "Currently Wearing", y);
        int tile = 44;
        if (wearing.isEmpty()) { context.method_51433(field_22793, "Turn on Cosmetics to wear items", 12, y, -5854800, false); y += 14; }
        else {
            for (int i = 0; i < Math.min(4, wearing.size()); i++) {
                int x = 12 + i * (tile + 6);
                Glass.rounded(context, x, y, x + tile, y + tile, 6, -13947597);
                context.method_25302(class_10799.field_56883, roblox(wearing.get(i).id()), x + 3, y + 3, 0, 0, tile - 6, tile - 6, 150, 150, 150, 150);
            }
            y += tile + 10;
        }
        // 3D preview area
        roundedGradient(context, 12, y, 208, y + 150, 8, -14013131, -15395302);
        // Here the preview is narrower than on the avatar page: 100 wide (110±50) and from y+4 to
        // y+146. The shared bottom pair is the same.
        avatarBox = new int[] {phoneX + 8 + 110 - 50, phoneY + 8 + y + 4, phoneX + 8 + 110 + 50, phoneY + 8 + y + 146,
            phoneY + 8 + 58, phoneY + 8 + 464 - 46};
        Glass.rounded(context, 170, y + 128, 202, y + 144, 8, 0xC0000000);     // 3D badge
        context.method_51433(field_22793, "3D", 180, y + 132, -854795, false);
        y += 160;
        return y;
    }

    /** Joins an experience: runs its command, or turns on Paparazzi for the one without. */
    private void join(int index) {
        String[] commands = {".mansion spawn", ".car spawn jesko", null, ".yacht spawn", ".jet spawn", ".fbi raid"};
        // The status message is set before method_25419 runs, and the command runs after it.
        say("Joining " + EXPERIENCES[index][0] + "...");
        method_25419();
        if (commands[index] != null) DradaNor.getCommands().handle(commands[index]);
        else {
            PaparazziModule paparazzi = DradaNor.getModules().get(PaparazziModule.class);
            if (!paparazzi.isEnabled()) paparazzi.toggle();
        }
    }

    /**
     * Draws a title at the left and a ">" at x 202, and returns y + 14 so the caller can continue
     * below it.
     */
    private int section(class_332 context, String title, int y) {
        context.method_51433(field_22793, title, 12, y, -854795, false);
        context.method_51433(field_22793, ">", 202, y, -5854800, false);
        return y + 14;
    }

    /** Tiny Roblox Premium badge. */
    private void premium(class_332 context, int x, int y) {
        Glass.rounded(context, x, y, x + 10, y + 10, 3, -854795);
        context.method_25294(x + 3, y + 2, x + 5, y + 8, -15658474);
        context.method_25294(x + 3, y + 2, x + 7, y + 4, -15658474);
        context.method_25294(x + 5, y + 2, x + 7, y + 6, -15658474);
        context.method_25294(x + 3, y + 4, x + 7, y + 6, -15658474);
        context.method_25294(x + 5, y + 4, x + 6, y + 5, -854795);
        context.method_25294(x + 4, y + 3, x + 6, y + 4, -854795);
    }

    /**
     * Uses the M form from one million and the K form from 1000. For example, 2_345_678 → "2.35M",
     * 1500 → "1.5K" and 999 → "999". Locale.US keeps the decimal point whatever the default locale
     * is.
     */
    private static String compact(long value) {
        if (value >= 1_000_000) return String.format(Locale.US, "%.2fM", value / 1_000_000.0);
        if (value >= 1000) return String.format(Locale.US, "%.1fK", value / 1000.0);
        return String.valueOf(value);
    }

    private void drawAvatar(class_332 context, int cx, int top) {
        // The texture name is "avatar_" followed by avatarKey(). The 112-pixel image is centred on
        // cx and starts 2 pixels above top.
        String name = "avatar_" + avatarKey();
        int size = 112;
        context.method_25302(class_10799.field_56883, roblox(name), cx - size / 2, top - 2, 0, 0, size, size, 300, 300, 300, 300);
    }

    private void robuxIcon(class_332 context, int x, int y) {
        Glass.rounded(context, x, y, x + 8, y + 8, 2, -16599209);      // emblem
        context.method_25294(x + 2, y + 2, x + 6, y + 6, -15658474);
        context.method_25294(x + 3, y + 3, x + 5, y + 5, -16599209);
    }

    /**
     * Stores the text together with the time it was set; nothing is shown by this call itself.
     */
    private void say(String message) { status = message; statusAt = System.currentTimeMillis(); }

    /** Draws text scaled about (x, y). */
    private void scaled(class_332 context, String text, int x, int y, float scale, int color) {
        // Density is pushed with the same factor as the matrix scale, rounded, so a density of 2
        // at scale 1.4 becomes 3. The matrix pop and the density restore undo both changes, so
        // nothing leaks into later drawing.
        int old = UiScale.pushDensity(Math.round(UiScale.density() * scale));
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        context.method_51433(field_22793, text, 0, 0, color, false);
        context.method_51448().popMatrix();
        UiScale.popDensity(old);
    }

    /** iMessage-style relative time: now, Nm, Nh, then the date. */
    private static String ago(long time) {
        // Elapsed whole seconds. 59 → "now", 125 → "2m", 7200 → "2h", and a day or more gives a
        // date such as "Mar 4". A time in the future gives a negative value and so also reads
        // "now".
        long s = (System.currentTimeMillis() - time) / 1000;
        if (s < 60) return "now";
        if (s < 3600) return s / 60 + "m";
        if (s < 86400) return s / 3600 + "h";
        return new SimpleDateFormat("MMM d", Locale.US).format(new Date(time));
    }

    /** Ease-out cubic, 0→1. */
    private static float ease(float t) { return 1 - (1 - t) * (1 - t) * (1 - t); }

    /** Routes left clicks through this screen's hit rects; the topmost hit wins. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0) {
            // Dividing by scale() converts the click into the GUI space that phoneX/phoneY use.
            // For example, at scale 2 a click at x 500 with phoneX 100 gives gx 250 and px 142.
            double gx = click.comp_4798() / scale(), gy = click.comp_4799() / scale();
            double px = gx - phoneX - 8.0, py = gy - phoneY - 8.0;
            // Walks from the last hit to the first, so the rectangle drawn on top is the one that
            // handles the click.
            for (int i = hits.size() - 1; i >= 0; i--) {
                var h = hits.get(i);
                boolean abs = i < 2;            // the first two hits are relative to the phone frame, not the screen inside it
                double lx = abs ? gx - phoneX : px, ly = abs ? gy - phoneY : py;
                // Hits with zero width are skipped. Only hits on the inner screen play the tap
                // sound, and the first match consumes the click.
                if (h.w() > 0 && h.contains(lx, ly)) { if (!abs) LarpSounds.play(LarpSounds.PHONE_TAP, .5f); h.action().run(); return true; }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public void method_25432() {
        // Calls Spotify.release with this screen before the parent's close handling runs.
        Spotify.release(this);
        super.method_25432();
    }

    @Override
    public boolean method_25406(class_11909 click) { spVolumeDrag = false; return super.method_25406(click); }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each scroll notch moves 24 pixels, clamped to 0..maxScroll.
        if (app == App.ROBLOX || app == App.X) { scroll = class_3532.method_15340(scroll - (int) (vertical * 24), 0, maxScroll); return true; }
        if (app == App.SPOTIFY) {
            // Volume changes by 0.05 per notch, using only the sign of the scroll. A negative
            // volume() result skips the change.
            if (spPlayerOpen && spPlayerAnim == 1f) {                     // on the now-playing view, scroll sets the volume
                float v = Spotify.volume();
                if (v >= 0) Spotify.setVolume(v + (float) Math.signum(vertical) * 0.05f);
            }
            else if (spList != null) spListScroll = class_3532.method_15340(spListScroll - (int) (vertical * 24), 0, spListMaxScroll);
            else if (!spPlayerOpen) spScroll = class_3532.method_15340(spScroll - (int) (vertical * 24), 0, spMaxScroll);
            // Spotify always consumes the scroll, even while the player is animating and no offset
            // changes.
            return true;
        }
        // Only tab 1 without an open app page scrolls, but the event is consumed in every Store
        // state.
        if (app == App.STORE) { if (asDetail == null && asTab == 1) asScroll = class_3532.method_15340(asScroll - (int) (vertical * 24), 0, asMaxScroll); return true; }
        // TV moves one step per notch, floored at 0 with no upper clamp here.
        if (app == App.TV) { tvScroll = Math.max(0, tvScroll - (int) Math.signum(vertical)); return true; }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Checked first, ahead of every text-field branch below.
        if (app == App.SPOTIFY && input.comp_4795() == GLFW.GLFW_KEY_SPACE) {          // Space — play/pause
            Spotify.playPause(); return true;
        }
        // The branches are checked in a fixed order, and each returns true. A focused field
        // therefore swallows Escape too, and it never reaches the back handling at the end.
        if (app == App.COINBASE && cbSheet >= 0) {     // the amount sheet takes the keyboard
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> confirmSheet();
                // Deletes one char. The TV, X and chat drafts use offsetByCodePoints instead, so a
                // surrogate pair there is removed in one press.
                case GLFW.GLFW_KEY_BACKSPACE -> { if (!cbAmount.isEmpty()) cbAmount = cbAmount.substring(0, cbAmount.length() - 1); }
                case GLFW.GLFW_KEY_ESCAPE -> cbSheet = -1;
            }
            return true;
        }
        if (app == App.TV && tvUrlFocused) {
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> tvGo();
                // With method_74240() true, Backspace clears the whole URL.
                case GLFW.GLFW_KEY_BACKSPACE -> { if (!tvUrl.isEmpty()) tvUrl = input.method_74240() ? "" : tvUrl.substring(0, tvUrl.offsetByCodePoints(tvUrl.length(), -1)); }
                case GLFW.GLFW_KEY_ESCAPE -> tvUrlFocused = false;
                // A paste appends the clipboard, removes CR and LF, and trims the result.
                default -> { if (input.method_74240() && input.comp_4795() == GLFW.GLFW_KEY_V) tvUrl = (tvUrl + field_22787.field_1774.method_1460()).replaceAll("[\\r\\n]", "").trim(); }
            }
            return true;
        }
        if (app == App.X && xFocused) {
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> postX();
                case GLFW.GLFW_KEY_BACKSPACE -> { if (!xDraft.isEmpty()) xDraft = xDraft.substring(0, xDraft.offsetByCodePoints(xDraft.length(), -1)); }
                case GLFW.GLFW_KEY_ESCAPE -> xFocused = false;
                default -> { if (input.method_74240() && input.comp_4795() == GLFW.GLFW_KEY_V)
                    xDraft = PhoneLink.clean(xDraft + field_22787.field_1774.method_1460()); }
            }
            return true;
        }
        // Only applies on the conversation list. Escape here also clears the query.
        if (app == App.MESSAGES && thread == null && searchFocused) {     // search takes the keyboard
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_BACKSPACE -> { if (!search.isEmpty()) search = search.substring(0, search.length() - 1); }
                case GLFW.GLFW_KEY_ESCAPE -> { searchFocused = false; search = ""; }
            }
            return true;
        }
        if (app == App.BANK && wiring) {               // wire amount field
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> sendWire();
                case GLFW.GLFW_KEY_BACKSPACE -> { if (!wireAmount.isEmpty()) wireAmount = wireAmount.substring(0, wireAmount.length() - 1); }
                case GLFW.GLFW_KEY_ESCAPE -> wiring = false;
            }
            return true;
        }
        if (app == App.SHOPIFY && priceFocused) {      // price box takes the keyboard like the others
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> sell();
                case GLFW.GLFW_KEY_BACKSPACE -> { if (!sellPrice.isEmpty()) sellPrice = sellPrice.substring(0, sellPrice.length() - 1); }
                case GLFW.GLFW_KEY_ESCAPE -> priceFocused = false;
            }
            return true;
        }
        if (typing() && input.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {     // Escape falls through to the back handling below
            switch (input.comp_4795()) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> sendDraft();
                case GLFW.GLFW_KEY_BACKSPACE -> {
                    if (input.method_74240()) {                  // ctrl = delete the whole word, not the character
                        String s = draft.stripTrailing();        // a trailing space doesn't reset the word
                        int cut = s.lastIndexOf(' ');            // "hello " → "" ; "hello yo" → "hello "
                        draft = cut < 0 ? "" : s.substring(0, cut + 1);
                    } else if (!draft.isEmpty()) draft = draft.substring(0, draft.offsetByCodePoints(draft.length(), -1));
                }
                default -> {
                    if (input.method_74240() && input.comp_4795() == GLFW.GLFW_KEY_V)
                        draft = PhoneLink.clean(draft + field_22787.field_1774.method_1460());
                    else super.method_25404(input);
                }
            }
            return true;
        }
        // Each press undoes one level, in this order: open thread, Discord channel, Spotify player
        // (only when signed in and fully open), song list, coin detail, Store app page, and then
        // home(). On the home screen (app is null) Escape goes to the parent handler.
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE && app != null) {      // in-phone back first
            if (thread != null) thread = null;
            else if (app == App.DISCORD && discordChannel != null) discordChannel = null;
            else if (app == App.SPOTIFY && spPlayerOpen && spPlayerAnim == 1f && DradaNor.getModules() != null
                && SpotifyWeb.signedIn()) spPlayerOpen = false;            // back to the playlists
            else if (app == App.SPOTIFY && spList != null) spList = null;                   // back out of the song list
            else if (app == App.COINBASE && cbDetail >= 0) cbDetail = -1;                   // coin detail → holdings
            else if (app == App.STORE && asDetail != null) asDetail = null;                 // app page → store
            else home();
            return true;
        }
        return super.method_25404(input);
    }

}
