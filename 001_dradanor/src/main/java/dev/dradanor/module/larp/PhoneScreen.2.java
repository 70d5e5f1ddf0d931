/*
 * Draws the phone user interface. The static appIcon paints a tile for each App out of rounded
 * rectangles, gradients, textures and scaled glyphs, laid out on a 40-unit grid. The instance
 * methods draw the Messages and Discord screens from data read from PhoneModule. While drawing,
 * they append Hit rectangles to the hits list, each carrying the action a click there should run,
 * so the clickable areas come from the draw itself. The screen state (the picked server, the open
 * channel, the search text and focus, and the draft) is read while drawing and changed only by
 * those hit actions.
 */
package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** The phone screen: rounded-square app tiles and the screens of the individual apps. */
public class PhoneScreen extends class_437 {

    /**
     * Each constant carries its display label. appIcon is a switch statement without a default, so
     * a constant with no case there draws no tile at all.
     */
    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"),
        BANK("Bank"), COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"),
        ROBLOX("Roblox"), LEDGER("Ledger"), SPOTIFY("Spotify"), CAMERA("Camera"),
        SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), STORE("App Store");
        final String label;
        App(String l) { label = l; }
    }

    /** A clickable rectangle recorded while drawing, with what a click on it does. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * The bounds are half-open, so the right and bottom edges are excluded. For example,
         * Hit(0, 86, 220, 40) matches my from 86 up to just below 126, so two stacked 40-pixel
         * rows never both match one click.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** App tile with a recognisable glyph. */
    public static void appIcon(class_332 c, App app, int x, int y, int size) {
        class_327 f = class_310.method_1551().field_1772;
        // The corner radius is 22% of the tile, but never below 3 pixels: size 40 gives 8, while
        // size 10 would give 2 and is raised to 3.
        int r = Math.max(3, size * 22 / 100);
        // Glyph offsets are written for a 40-pixel tile and multiplied by u. With size 60, u is
        // 1.5, so an 8-unit inset becomes 12 pixels.
        float u = size / 40f;
        switch (app) {
            case MESSAGES -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF34C759);
                int bx = x + (int) (8 * u), by = y + (int) (10 * u);
                Glass.rounded(c, bx, by, bx + (int) (24 * u), by + (int) (17 * u), (int) (8 * u), 0xFFFFFFFF);
                // This small fill under the bubble's left side forms its tail.
                c.method_25294(bx + (int) (4 * u), by + (int) (15 * u), bx + (int) (8 * u), by + (int) (20 * u), 0xFFFFFFFF);
            }
            case TELEGRAM -> {
                roundedGradient(c, x, y, x + size, y + size, r, 0xFF37BBFE, 0xFF1E96D4);
                // The whole 128 by 128 texture is stretched over the tile, on top of the gradient.
                c.method_25302(class_10799.field_56883, TELEGRAM_LOGO, x, y, 0f, 0f, size, size, 128, 128, 128, 128);
            }
            case DISCORD -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF5865F2);
                appIconGlyph(c, x, y, size);
            }
            case X -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF000000);
                // The +0.5 moves the glyph down half a pixel from the exact centre.
                drawCentered(c, f, "X", x + size / 2f, y + size / 2f + 0.5f, 2.4f * u, 0xFFFFFFFF);
            }
            case BANK -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF0B3D91);
                drawCentered(c, f, "$", x + size / 2f, y + size / 2f, 2.2f * u, 0xFFFFFFFF);
            }
            case COINBASE -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF0052FF);
                int logo = size * 58 / 100;
                // The logo box is 58% of the tile and centred: for size 40 it is 23 pixels, placed
                // (40 - 23) / 2 = 8 pixels in. The tile colour is passed along with it.
                coinbaseLogo(c, x + (size - logo) / 2, y + (size - logo) / 2, logo, 0xFF0052FF);
            }
            case VOICE -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFFFFFFFF);
                int bubble = size * 62 / 100;
                voiceIcon(c, x + (size - bubble) / 2, y + (size - bubble) / 2, bubble);
            }
            case PUMP -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF15161B);
                int logo = size * 70 / 100;
                pumpLogo(c, x + (size - logo) / 2, y + (size - logo) / 2, logo);
            }
            case ROBLOX -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF3A3D41);
                // The matrix is moved to the tile centre and rotated by 0.26 radians, so the
                // square is drawn around the origin and comes out tilted. popMatrix restores the
                // transform so later drawing is not rotated.
                c.method_51448().pushMatrix();
                c.method_51448().translate(x + size / 2f, y + size / 2f);
                c.method_51448().rotate(0.26f);
                int h = (int) (12 * u), hole = (int) (3.5f * u);
                c.method_25294(-h, -h, h, h, 0xFFFFFFFF);
                // Filling the centre with the tile colour turns the white square into a square
                // ring.
                c.method_25294(-hole, -hole, hole, hole, 0xFF3A3D41);
                c.method_51448().popMatrix();
            }
            case LEDGER -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF000000);
                Glass.rounded(c, x + (int) (8 * u), y + (int) (15 * u), x + (int) (32 * u), y + (int) (25 * u), (int) (4 * u), 0xFFFFFFFF);
                Glass.rounded(c, x + (int) (24 * u), y + (int) (13 * u), x + (int) (34 * u), y + (int) (27 * u), (int) (5 * u), 0xFFB9BBC2);
            }
            case SPOTIFY -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF000000);
                int logo = size * 72 / 100;
                spotifyLogo(c, x + (size - logo) / 2, y + (size - logo) / 2, logo, 0xFF000000);
            }
            case CAMERA -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF8E8E93);
                Glass.rounded(c, x + (int) (7 * u), y + (int) (12 * u), x + (int) (33 * u), y + (int) (30 * u), (int) (4 * u), 0xFF2C2C2E);
                Glass.rounded(c, x + (int) (14 * u), y + (int) (14 * u), x + (int) (26 * u), y + (int) (26 * u), (int) (6 * u), 0xFF5A5A5E);
            }
            case SHOPIFY -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF95BF47);
                int bx = x + (int) (11 * u), by = y + (int) (14 * u), bw = (int) (18 * u), bh = (int) (17 * u);
                // Math.max keeps the radius, and the handle thickness below, at least 1 pixel.
                // Without it, 3 * u would truncate to 0 for tiles under about 13 pixels.
                Glass.rounded(c, bx, by, bx + bw, by + bh, Math.max(1, (int) (3 * u)), 0xFFFFFFFF);
                int hx = x + (int) (15 * u), hw = (int) (10 * u), th = Math.max(1, (int) (2 * u));
                // The handle is a top bar plus two legs that run down to by, the top of the bag
                // body.
                c.method_25294(hx, y + (int) (9 * u), hx + hw, y + (int) (9 * u) + th, 0xFFFFFFFF);
                c.method_25294(hx, y + (int) (9 * u), hx + th, by, 0xFFFFFFFF);
                c.method_25294(hx + hw - th, y + (int) (9 * u), hx + hw, by, 0xFFFFFFFF);
                drawCentered(c, f, "S", bx + bw / 2f, by + bh / 2f + 0.5f, 1.2f * u, 0xFF5E8E3E);
            }
            case VALET -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF101114);
                // A gold rounded shape with a dark centre, then a horizontal bar with two short
                // downward prongs.
                Glass.rounded(c, x + (int) (10 * u), y + (int) (12 * u), x + (int) (20 * u), y + (int) (22 * u), (int) (5 * u), 0xFFC9A14A);
                Glass.rounded(c, x + (int) (13 * u), y + (int) (15 * u), x + (int) (17 * u), y + (int) (19 * u), (int) (2 * u), 0xFF101114);
                c.method_25294(x + (int) (19 * u), y + (int) (16 * u), x + (int) (31 * u), y + (int) (18 * u), 0xFFC9A14A);
                c.method_25294(x + (int) (26 * u), y + (int) (18 * u), x + (int) (28 * u), y + (int) (22 * u), 0xFFC9A14A);
                c.method_25294(x + (int) (29 * u), y + (int) (18 * u), x + (int) (31 * u), y + (int) (21 * u), 0xFFC9A14A);
            }
            case TV -> {
                Glass.rounded(c, x, y, x + size, y + size, r, 0xFF16161C);
                Glass.rounded(c, x + (int) (6 * u), y + (int) (9 * u), x + (int) (34 * u), y + (int) (27 * u), (int) (2 * u), 0xFF050507);
                Glass.rounded(c, x + (int) (8 * u), y + (int) (11 * u), x + (int) (32 * u), y + (int) (25 * u), (int) (2 * u), 0xFFE0559A);
                c.method_25294(x + (int) (14 * u), y + (int) (14 * u), x + (int) (17 * u), y + (int) (22 * u), 0xFFFFFFFF);
                c.method_25294(x + (int) (17 * u), y + (int) (16 * u), x + (int) (20 * u), y + (int) (20 * u), 0xFFFFFFFF);
                c.method_25294(x + (int) (19 * u), y + (int) (27 * u), x + (int) (21 * u), y + (int) (31 * u), 0xFF5A5A62);
                c.method_25294(x + (int) (14 * u), y + (int) (31 * u), x + (int) (26 * u), y + (int) (33 * u), 0xFF5A5A62);
            }
            case STORE -> { // gradient tile with two crossed strokes over a bar
                roundedGradient(c, x, y, x + size, y + size, r, 0xFF19C9FB, 0xFF1B6EEA);
                // The stroke length is 22 units, and the thickness is at least 2 pixels even on
                // small tiles.
                float cx = x + size / 2f, cy = y + size / 2f, len = 22 * u, th = Math.max(2f, 3.2f * u);
                // side takes the values -1 and then 1, giving two bars offset 4.6 units to either
                // side of centre and tilted in opposite directions.
                for (int side = -1; side <= 1; side += 2) {
                    c.method_51448().pushMatrix();
                    c.method_51448().translate(cx + side * 4.6f * u, cy);
                    c.method_51448().rotate(-side * 0.46f);
                    // The rectangle is centred on the translated origin, with half-sizes rounded
                    // to whole pixels.
                    c.method_25294(Math.round(-th / 2), Math.round(-len / 2), Math.round(th / 2), Math.round(len / 2), 0xFFFFFFFF);
                    c.method_51448().popMatrix();
                }
                // The crossbar is 22 units wide, sits 4 units below centre and has the same
                // thickness as the strokes.
                c.method_25294(Math.round(cx - 11 * u), Math.round(cy + 4 * u), Math.round(cx + 11 * u), Math.round(cy + 4 * u + th), 0xFFFFFFFF);
            }
        }
    }

    /**
     * Source of the message threads, online users, link state and Discord unread flags.
     */
    private final PhoneModule phone;
    /**
     * Filled during drawing. Each lambda captures values from that draw, such as a contact or a
     * server index.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Index into PhoneModule.DISCORD_SERVERS. In each entry, element 0 is the server name and the
     * rest are its channel names.
     */
    private int discordServer;   // picked guild
    /**
     * A channel hit sets this and also clears draft, so text typed in one channel does not carry
     * over to another.
     */
    private String discordChannel; // open channel (null = server list)

    private String search = "";
    private boolean searchFocused;

    private String draft = "";

    // ------------------------------------------------------------------ drawn images

    private static final class_2960 TELEGRAM_LOGO = class_2960.method_60655("dradanor", "textures/larp/telegram.png");
    private static final class_2960 DISCORD_LOGO = class_2960.method_60655("dradanor", "textures/larp/discord.png");

    private static final int TG_BLUE = 0xFF5288C1, TG_ROW = 0xFF17212B, TG_HOT = 0xFF202B36, TG_MUTED = 0xFF7F91A4;
    private static final int X_GREY = 0xFF71767B, X_LINE = 0xFF2F3336;

    /** The Discord logo texture, inset inside a tile. */
    private static void appIconGlyph(class_332 c, int x, int y, int size) {
        // The logo is inset 14% on each side: for a 28-pixel tile, the inset is round(3.92) = 4
        // and the drawn width is 20.
        int inset = Math.round(size * 0.14f), w = size - inset * 2;
        c.method_25302(class_10799.field_56883, DISCORD_LOGO, x + inset, y + inset, 0f, 0f, w, w, 128, 128, 128, 128);
    }

    /** Text centred on (cx, cy), drawn at the given scale. */
    private static void drawCentered(class_332 c, class_327 f, String s, float cx, float cy, float scale, int color) {
        // The UI density is multiplied by the text scale for this draw, and pushDensity returns
        // the previous value for popDensity to restore. For example, density 2 with scale 2.4
        // pushes 5. The pops run in reverse order of the pushes.
        int old = UiScale.pushDensity(Math.round(UiScale.density() * scale));
        c.method_51448().pushMatrix();
        c.method_51448().translate(cx, cy);
        c.method_51448().scale(scale, scale);
        // Shifting left by half the string width centres it horizontally. The -4 offset is in
        // unscaled units, so it grows with scale.
        c.method_51433(f, s, -f.method_1727(s) / 2, -4, color, false);
        c.method_51448().popMatrix();
        UiScale.popDensity(old);
    }

    // ------------------------------------------------------------------ MESSAGES — search, threads, online users

    private void drawMessages(class_332 c, float mx, float my) {
        scaled(c, "Messages", 14, 38, 2f, 0xFFFFFFFF);
        // The search field's background is lighter while it has focus.
        Glass.rounded(c, 12, 62, 208, 78, 8, searchFocused ? 0xFF2C2C2E : 0xFF1C1C1E);
        if (search.isEmpty() && !searchFocused) {
            c.method_51433(field_22793, "Search", 22, 66, 0xFF636369, false);
        } else {
            c.method_51433(field_22793, search, 22, 66, 0xFFFFFFFF, false);
            // Dividing the time by 500 ms and taking it modulo 2 shows the caret for half of each
            // second.
            if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0) { // blinking caret
                // The caret sits right after the typed text, at 22 plus its width.
                c.method_25294(22 + field_22793.method_1727(search), 65, 23 + field_22793.method_1727(search), 75, 0xFF0A84FF);
            }
        }
        // This rectangle spans 12 to 208 across, the same as the field's background.
        hits.add(new Hit(12, 62, 196, 16, () -> searchFocused = true));
        int y = 86;
        // Lowercasing with Locale.ROOT keeps matching the same whatever the default locale is.
        String query = search.trim().toLowerCase(Locale.ROOT);
        // The Everyone row ignores the search query and appears whenever online messages are on.
        if (phone.onlineMessages()) { // the shared "Everyone" room sits on top
            List<PhoneModule.Message> all = phone.thread("Everyone");
            // The hover test uses the same rectangle as the row's Hit.
            boolean hot = mx >= 0 && mx < 220 && my >= y && my < y + 40;
            if (hot) c.method_25294(0, y, 220, y + 40, 0xFF1C1C1E);
            avatar(c, "Everyone", 12, y + 6, 28);
            c.method_51433(field_22793, "Everyone", 48, y + 8, 0xFFFFFFFF, false);
            int count = phone.onlineUsers().size();
            // The status text is right-aligned so that it ends at x 208.
            String state = phone.linkConnected() ? count + " online" : "Connecting...";
            c.method_51433(field_22793, state, 208 - field_22793.method_1727(state), y + 8,
                    phone.linkConnected() ? 0xFF30D158 : 0xFF636369, false);
            // An empty room shows a fixed tagline. Otherwise the preview is the last message, with
            // "You: " in front when it was our own.
            String preview = all.isEmpty() ? "Everyone with dradanor"
                    : (all.getLast().mine() ? "You: " : "") + all.getLast().text();
            c.method_51433(field_22793, field_22793.method_27523(preview, 160), 48, y + 20, 0xFF98989F, false);
            c.method_25294(48, y + 39, 220, y + 40, 0xFF2C2C2E);
            hits.add(new Hit(0, y, 220, 40, () -> openThread("Everyone")));
            y += 40;
        }
        // Lowercased names of the listed contacts, so the online section below does not list them
        // again.
        Set<String> shown = new HashSet<>();
        for (List<PhoneModule.Message> t : phone.threads()) {
            // Rows stop at y 446: a row starting at 406 still fits, but one starting at 407 does
            // not.
            if (y + 40 > 446) break;
            // Each thread must be non-empty, because List.getLast throws NoSuchElementException on
            // an empty list.
            PhoneModule.Message last = t.getLast();
            String contact = last.contact();
            // Everyone was already drawn above, and Telegram contacts are not listed here.
            if (contact.equals("Everyone") || PhoneModule.isTelegram(contact)) continue;
            // search matches the contact name or any message text
            if (!query.isEmpty() && !contact.toLowerCase(Locale.ROOT).contains(query)
                    && t.stream().noneMatch(m -> m.text().toLowerCase(Locale.ROOT).contains(query))) continue;
            shown.add(contact.toLowerCase(Locale.ROOT));
            boolean hot = mx >= 0 && mx < 220 && my >= y && my < y + 40;
            if (hot) c.method_25294(0, y, 220, y + 40, 0xFF1C1C1E);
            avatar(c, contact, 12, y + 6, 28);
            c.method_51433(field_22793, contact, 48, y + 8, 0xFFFFFFFF, false);
            String when = ago(last.time());
            c.method_51433(field_22793, when, 208 - field_22793.method_1727(when), y + 8, 0xFF636369, false);
            c.method_51433(field_22793, field_22793.method_27523((last.mine() ? "You: " : "") + last.text(), 160),
                    48, y + 20, 0xFF98989F, false);
            c.method_25294(48, y + 39, 220, y + 40, 0xFF2C2C2E);
            hits.add(new Hit(0, y, 220, 40, () -> openThread(contact)));
            y += 40;
        }
        List<String> fresh = new ArrayList<>(); // online users without a listed thread
        for (String name : phone.onlineUsers()) {
            // A name is listed only if it is not already shown as a thread and matches the query;
            // with an empty query, every unlisted name passes.
            if (!shown.contains(name.toLowerCase(Locale.ROOT))
                    && (query.isEmpty() || name.toLowerCase(Locale.ROOT).contains(query))) fresh.add(name);
        }
        // The section is skipped when no name qualifies or when there is less than 30 pixels of
        // room for the header.
        if (fresh.isEmpty() || y + 30 > 446) return;
        c.method_51433(field_22793, "ONLINE WITH DRADANOR", 14, y + 8, 0xFF636369, false);
        y += 22;
        for (String name : fresh) {
            if (y + 28 > 446) return;
            boolean hot = mx >= 0 && mx < 220 && my >= y && my < y + 28;
            if (hot) c.method_25294(0, y, 220, y + 28, 0xFF1C1C1E);
            avatar(c, name, 12, y + 4, 20);
            // A small green dot sits at the avatar's lower-right corner.
            Glass.rounded(c, 28, y + 18, 34, y + 24, 3, 0xFF30D158);
            c.method_51433(field_22793, name, 40, y + 10, 0xFFFFFFFF, false);
            hits.add(new Hit(0, y, 220, 28, () -> openThread(name)));
            y += 28;
        }
    }

    // ------------------------------------------------------------------ DISCORD — server rail + channels

    private String discordKey() {
        // Builds the "server/channel" key in the same form that discordUnread is given. It assumes
        // a channel is open; with none, the text "null" is appended.
        return PhoneModule.DISCORD_SERVERS[discordServer][0] + "/" + discordChannel;
    }

    /** A stable per-name colour. */
    private static int nameColor(String name) {
        // floorMod keeps the index between 0 and 6 even for a negative hashCode. Because
        // String.hashCode is fixed for a given string, each name always gets the same colour.
        int[] colors = {0xFFF47B67, 0xFF3BA55C, 0xFFFAA61A, 0xFFEB459E, 0xFF5865F2, 0xFF1ABC9C, 0xFFE67E22};
        return colors[Math.floorMod(name.hashCode(), colors.length)];
    }

    private void drawDiscord(class_332 c, float mx, float my) {
        // An open channel replaces the whole server and channel view.
        if (discordChannel != null) {
            drawDiscordChannel(c, mx, my);
            return;
        }
        c.method_25294(0, 30, 44, 452, 0xFF1E1F22);  // server rail
        c.method_25294(44, 30, 220, 452, 0xFF2B2D31); // channel list
        Glass.rounded(c, 8, 36, 36, 64, 10, 0xFF5865F2);
        appIconGlyph(c, 8, 36, 28);
        c.method_25294(14, 70, 30, 71, 0xFF35363C);
        for (int i = 0; i < PhoneModule.DISCORD_SERVERS.length; i++) {
            String[] server = PhoneModule.DISCORD_SERVERS[i];
            // Server buttons are stacked 36 pixels apart, starting at y 76.
            int y = 76 + i * 36;
            boolean picked = i == discordServer;
            Glass.rounded(c, 8, y, 36, y + 28, picked ? 10 : 14, picked ? 0xFF5865F2 : 0xFF313338);
            // first letter of every word
            String initials = server[0].replaceAll("(?:^|\\s)(\\S)\\S*", "$1").toUpperCase(Locale.ROOT);
            c.method_51433(field_22793, initials, 22 - field_22793.method_1727(initials) / 2, y + 10, 0xFFFFFFFF, false);
            if (picked) Glass.rounded(c, 0, y + 4, 4, y + 24, 2, 0xFFFFFFFF);
            boolean unread = false;
            // The rail's unread marker ORs the flags of every channel on the server, and it is
            // drawn only for servers that are not picked.
            for (int ch = 1; ch < server.length; ch++) unread |= phone.discordUnread(server[0] + "/" + server[ch]);
            if (!picked && unread) Glass.rounded(c, 0, y + 11, 3, y + 17, 2, 0xFFFFFFFF);
            // A local copy is needed because the lambda can only capture an effectively final
            // value, not the loop variable.
            int index = i;
            hits.add(new Hit(8, y, 28, 28, () -> discordServer = index));
        }
        String[] server = PhoneModule.DISCORD_SERVERS[discordServer];
        c.method_51433(field_22793, server[0], 54, 40, 0xFFFFFFFF, false);
        c.method_51433(field_22793, "v", 204, 40, 0xFF949BA4, false);
        c.method_25294(44, 56, 220, 57, 0xFF1F2023);
        c.method_51433(field_22793, "TEXT CHANNELS", 54, 66, 0xFF949BA4, false);
        int y = 80;
        for (int ch = 1; ch < server.length; ch++) {
            String channel = server[ch], key = server[0] + "/" + channel;
            boolean unread = phone.discordUnread(key);
            boolean hot = mx >= 48 && mx < 214 && my >= y && my < y + 20;
            if (hot) Glass.rounded(c, 48, y, 214, y + 20, 4, 0xFF35373C);
            c.method_51433(field_22793, "#", 56, y + 6, 0xFF949BA4, false);
            c.method_51433(field_22793, channel, 66, y + 6, unread ? 0xFFFFFFFF : 0xFF949BA4, false);
            if (unread) Glass.rounded(c, 44, y + 7, 48, y + 13, 2, 0xFFFFFFFF);
            hits.add(new Hit(48, y, 166, 20, () -> {
                discordChannel = channel;
                draft = "";
            }));
            y += 22;
        }
        int by = 414; // top of the user bar
        // The member list is drawn only for the server named DRADANOR. Its count adds 1 to the
        // online users to include the local player.
        if (server[0].equals("DRADANOR")) {
            List<String> online = phone.onlineUsers();
            String header = !phone.onlineMessages() ? "TURN ON ONLINE MESSAGES"
                    : !phone.linkConnected() ? "CONNECTING..." : "ONLINE \u2014 " + (online.size() + 1);
            c.method_51433(field_22793, header, 54, y + 10, 0xFF949BA4, false);
            y += 24;
            for (String name : online) {
                // Members stop 4 pixels above the user bar at 414.
                if (y + 20 > by - 4) break;
                avatar(c, name, 54, y, 16);
                Glass.rounded(c, 65, y + 11, 71, y + 17, 3, 0xFF2B2D31);
                Glass.rounded(c, 66, y + 12, 70, y + 16, 2, 0xFF23A55A);
                c.method_51433(field_22793, field_22793.method_27523(name, 136), 76, y + 4, 0xFFDBDEE1, false);
                y += 20;
            }
        }
        c.method_25294(0, by, 220, 452, 0xFF232428);
        // Falls back to "you" when there is no local player.
        String me = field_22787.field_1724 != null ? field_22787.field_1724.method_7334().name() : "you";
        avatar(c, me, 10, by + 7, 22);
        Glass.rounded(c, 26, by + 22, 34, by + 30, 4, 0xFF232428);
        Glass.rounded(c, 27, by + 23, 33, by + 29, 3, 0xFF23A55A);
        c.method_51433(field_22793, me, 40, by + 8, 0xFFFFFFFF, false);
        c.method_51433(field_22793, "Online", 40, by + 19, 0xFF949BA4, false);
    }
}
