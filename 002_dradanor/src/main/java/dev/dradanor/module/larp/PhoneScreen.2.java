package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The fake phone UI: app grid, Messages, Telegram, Discord, and the
 *  online-with-dradanor list. */
public class PhoneScreen extends Screen {

    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"), BANK("Bank"), COINBASE("Coinbase"),
        VOICE("Voice"), PUMP("pump.fun"), ROBLOX("Roblox"), LEDGER("Ledger"), SPOTIFY("Spotify"), CAMERA("Camera"), SHOPIFY("Shopify"),
        VALET("Valet"), TV("TV"), BRAVE("Brave"), STORE("App Store");

        final String label;

        App(String label) {
            this.label = label;
        }
    }

    int SCREEN_W = 220;
    int SCREEN_H = 464;
    boolean desktop;
    final PhoneModule phone;

    /** Clickable region registered while drawing. */
    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            // Half-open bounds: the left and top edges count, the right and bottom do not. Rows
            // that share an edge never both claim a point, and a zero-width or zero-height hit
            // contains nothing.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Filled while drawing. Each action captures the values that were current when its row was
     * drawn.
     */
    final List<Hit> hits = new ArrayList<>();

    String thread; // open conversation
    int discordServer; // selected server in the rail
    String discordChannel; // open Discord text channel

    String search = "";
    boolean searchFocused;

    String draft = "";

    // --- Home screen app icons ---

    /** Draws a launcher icon: a rounded background with the app's mark drawn on top. */
    public static void appIcon(GuiGraphicsExtractor context, App app, int x, int y, int size) {
        Font font = Minecraft.getInstance().font;
        // At the 40px reference size the radius is 40*22/100 = 8. Sizes below about 14 would
        // truncate to 2 or less, so the radius is floored at 3.
        int r = Math.max(3, size * 22 / 100); // squircle-ish corner radius
        // u = 1 at 40px, so design coordinates map one to one. At 60px u = 1.5, and 8u lands at
        // 12. The (int) casts truncate, so small icons round down.
        float u = size / 40.0f; // design units at the reference 40px icon
        switch (app) {
            case MESSAGES -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF34C759);
                int bx = x + (int) (8.0f * u), by = y + (int) (10.0f * u);
                Glass.rounded(context, bx, by, bx + (int) (24.0f * u), by + (int) (17.0f * u), (int) (8.0f * u), 0xFFFFFFFF);
                // The tail starts at by+15u, inside the 17u-tall bubble, and sticks out 3u below
                // it.
                context.fill(bx + (int) (4.0f * u), by + (int) (15.0f * u), bx + (int) (8.0f * u), by + (int) (20.0f * u), 0xFFFFFFFF);
            }
            case TELEGRAM -> {
                roundedGradient(context, x, y, x + size, y + size, r, 0xFF37BBFE, 0xFF1E96D4);
                // Source region and texture size are both 128x128, so the whole image is stretched
                // over the icon.
                context.blit(RenderPipelines.GUI_TEXTURED, TELEGRAM_LOGO,
                        x, y, 0, 0, size, size, 128, 128, 128, 128);
            }
            case DISCORD -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF5865F2);
                appIconGlyph(context, x, y, size);
            }
            case X -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF000000);
                drawCentered(context, font, "X", x + size / 2f, y + size / 2f + 0.5f, 2.4f * u, 0xFFFFFFFF);
            }
            case BANK -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF0B3D91);
                drawCentered(context, font, "$", x + size / 2f, y + size / 2f, 2.2f * u, 0xFFFFFFFF);
            }
            case COINBASE -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF0052FF);
                // At 40px the logo is 23px. The (40-23)/2 = 8 offset leaves the odd pixel on the
                // right and bottom.
                int logo = size * 58 / 100;
                coinbaseLogo(context, x + (size - logo) / 2, y + (size - logo) / 2, logo, 0xFF0052FF);
            }
            case VOICE -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFFFFFFFF);
                int bubble = size * 62 / 100;
                voiceIcon(context, x + (size - bubble) / 2, y + (size - bubble) / 2, bubble);
            }
            case PUMP -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF15161B);
                int logo = size * 70 / 100;
                pumpLogo(context, x + (size - logo) / 2, y + (size - logo) / 2, logo);
            }
            case ROBLOX -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF3A3D41);
                // The translate puts the origin at the icon centre, so the fills below are
                // centre-relative. The matrix is popped before any later draw so nothing else
                // inherits the rotation.
                context.pose().pushMatrix();
                context.pose().translate(x + size / 2f, y + size / 2f);
                // Angle in radians, roughly 15 degrees.
                context.pose().rotate(0.26f);
                int h = (int) (12.0f * u), hole = (int) (3.5f * u);
                context.fill(-h, -h, h, h, 0xFFFFFFFF);
                // The hole uses the background colour, which punches it out of the white square.
                context.fill(-hole, -hole, hole, hole, 0xFF3A3D41);
                context.pose().popMatrix();
            }
            case LEDGER -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF000000);
                Glass.rounded(context, x + (int) (8.0f * u), y + (int) (15.0f * u), x + (int) (32.0f * u), y + (int) (25.0f * u), (int) (4.0f * u), 0xFFFFFFFF);
                // Drawn second, so it overlaps the white body from 24u to 32u and covers it.
                Glass.rounded(context, x + (int) (24.0f * u), y + (int) (13.0f * u), x + (int) (34.0f * u), y + (int) (27.0f * u), (int) (5.0f * u), 0xFFB9BBC2);
            }
            case SPOTIFY -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF000000);
                int logo = size * 72 / 100;
                spotifyLogo(context, x + (size - logo) / 2, y + (size - logo) / 2, logo, 0xFF000000);
            }
            case CAMERA -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF8E8E93);
                Glass.rounded(context, x + (int) (7.0f * u), y + (int) (12.0f * u), x + (int) (33.0f * u), y + (int) (30.0f * u), (int) (4.0f * u), 0xFF2C2C2E);
                Glass.rounded(context, x + (int) (14.0f * u), y + (int) (14.0f * u), x + (int) (26.0f * u), y + (int) (26.0f * u), (int) (6.0f * u), 0xFF5A5A5E);
            }
            case SHOPIFY -> {
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF95BF47);
                int bx = x + (int) (11.0f * u), by = y + (int) (14.0f * u), bw = (int) (18.0f * u), bh = (int) (17.0f * u);
                // At small sizes 3u truncates to 0. The floor of 1 keeps the corner and stroke
                // from vanishing.
                Glass.rounded(context, bx, by, bx + bw, by + bh, Math.max(1, (int) (3.0f * u)), 0xFFFFFFFF);
                int hx = x + (int) (15.0f * u), hw = (int) (10.0f * u), th = Math.max(1, (int) (2.0f * u));
                // The handle is a top bar plus two legs that run down to the bag's top edge by.
                context.fill(hx, y + (int) (9.0f * u), hx + hw, y + (int) (9.0f * u) + th, 0xFFFFFFFF);
                context.fill(hx, y + (int) (9.0f * u), hx + th, by, 0xFFFFFFFF);
                context.fill(hx + hw - th, y + (int) (9.0f * u), hx + hw, by, 0xFFFFFFFF);
                drawCentered(context, font, "S", bx + bw / 2f, by + bh / 2f + 0.5f, 1.2f * u, 0xFF5E8E3E);
            }
            case VALET -> {
                // Parking valet: key ring + key.
                Glass.rounded(context, x, y, x + size, y + size, r, 0xFF101114);
                Glass.rounded(context, x + (int) (10.0f * u), y + (int) (12.0f * u), x + (int) (20.0f * u), y + (int) (22.0f * u), (int) (5.0f * u), 0xFFC9A14A);
                // The inner disc matches the background to form the ring hole.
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
                int top = y + (int) (8.0f * u), bottom = y + (int) (33.0f * u), mid = x + size / 2;
                // Drawn one row at a time. At u = 1 there are 25 rows.
                for (int row = top; row < bottom; row++) {
                    float t = (float) (row - top) / (bottom - top);
                    // The half-width stays at 12u for the top 45% of the height, then tapers
                    // linearly to 0. At t = 0.8 and u = 1 it is 12*(1-0.35/0.55), about 4.4.
                    float half = (t < 0.45f ? 12.0f : 12.0f * (1.0f - (t - 0.45f) / 0.55f)) * u;
                    // Shaves up to 2u off the first 2u rows. At u = 1 the top row is 10 wide each
                    // side and the next is 11.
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
                float cx = x + size / 2f, cy = y + size / 2f;
                float len = 22.0f * u, th = Math.max(2.0f, 3.2f * u);
                // side runs -1 then +1, giving two legs with mirrored offsets and tilts that meet
                // near the top.
                for (int side = -1; side <= 1; side += 2) {
                    context.pose().pushMatrix();
                    context.pose().translate(cx + side * 4.6f * u, cy);
                    context.pose().rotate(-side * 0.46f);
                    // The leg is centred on the origin, so the rotation pivots at its middle.
                    context.fill(Math.round(-th / 2), Math.round(-len / 2), Math.round(th / 2), Math.round(len / 2), 0xFFFFFFFF);
                    context.pose().popMatrix();
                }
                context.fill(Math.round(cx - 11.0f * u), Math.round(cy + 4.0f * u), Math.round(cx + 11.0f * u), Math.round(cy + 4.0f * u + th), 0xFFFFFFFF);
            }
        }
    }

    /** Draws scaled text horizontally + vertically centered on (cx, cy). */
    static void drawCentered(GuiGraphicsExtractor context, Font font, String text, float cx, float cy, float scale, int color) {
        // pushDensity returns the previous density, and popDensity restores it. The two calls must
        // stay paired even if drawing changes.
        int old = UiScale.pushDensity(Math.round(UiScale.density() * scale));
        context.pose().pushMatrix();
        context.pose().translate(cx, cy);
        context.pose().scale(scale, scale);
        // Offsets are in unscaled font units because the scale is already applied. Integer halving
        // puts an odd-width string half a unit left of centre.
        context.text(font, text, -font.width(text) / 2, -4, color, false);
        context.pose().popMatrix();
        UiScale.popDensity(old);
    }

    // --- Messages app ---

    void drawMessages(GuiGraphicsExtractor context, float mx, float my) {
        scaled(context, "Messages", 14, 38, 2.0f, 0xFFFFFFFF);
        // The field spans x 12 to SCREEN_W-12. The hit below uses width SCREEN_W-24, which is 196
        // at 220 wide.
        Glass.rounded(context, 12, 62, SCREEN_W - 12, 78, 8, searchFocused ? 0xFF2C2C2E : 0xFF1C1C1E); // search field
        // The placeholder shows only while the field is both empty and unfocused. Once focused,
        // the caret is drawn even over empty text.
        if (search.isEmpty() && !searchFocused) context.text(font, "Search", 22, 66, 0xFF636369, false);
        else {
            context.text(font, search, 22, 66, 0xFFFFFFFF, false);
            // Dividing by 500 and taking the result mod 2 toggles the caret every half second.
            if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0)
                context.fill(22 + font.width(search), 65, 23 + font.width(search), 75, 0xFF0A84FF);
        }
        hits.add(new Hit(12, 62, SCREEN_W - 24, 16, () -> searchFocused = true));
        int y = 86;
        // A blank or whitespace-only query matches everything.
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
            // An empty Everyone thread shows a tagline instead of a preview. Otherwise the last
            // message is shown, with "You: " added for the player's own message.
            String preview = all.isEmpty() ? "Everyone with dradanor" : (all.getLast().mine() ? "You: " : "") + all.getLast().text();
            // Previews are clipped to 160px at the default width, leaving the 48px text inset and
            // a 12px right margin.
            context.text(font, font.plainSubstrByWidth(preview, SCREEN_W - 60), 48, y + 20, 0xFF98989F, false);
            context.fill(48, y + 39, SCREEN_W, y + 40, 0xFF2C2C2E);
            hits.add(new Hit(0, y, SCREEN_W, 40, () -> openThread("Everyone")));
            y += 40;
        }
        // Conversations with real list rows, avatars, dates, and previews.
        Set<String> shown = new HashSet<>();
        for (List<PhoneModule.Message> t : phone.threads()) {
            // Stops when the next 40px row would pass SCREEN_H-18, which is 446 at the default
            // height.
            if (y + 40 > SCREEN_H - 18) break;
            // getLast throws on an empty list, so every thread returned here must hold at least
            // one message.
            PhoneModule.Message last = t.getLast();
            // Everyone is already pinned above, and Telegram contacts are excluded from this list.
            if (last.contact().equals("Everyone") || PhoneModule.isTelegram(last.contact())) continue;
            // A conversation matches on its contact name or on the text of any of its messages.
            if (!query.isEmpty() && !last.contact().toLowerCase(Locale.ROOT).contains(query)
                    && t.stream().noneMatch(m -> m.text().toLowerCase(Locale.ROOT).contains(query))) continue;
            // Only rows actually drawn are recorded. A thread cut off by the height limit or
            // filtered out by the query does not hide that user from the online list below.
            shown.add(last.contact().toLowerCase(Locale.ROOT));
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 40;
            // In desktop mode the open thread's blue highlight takes priority over hover.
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
            // The contact is copied into a local so the lambda opens this row's thread.
            hits.add(new Hit(0, y, SCREEN_W, 40, () -> openThread(contact)));
            y += 40;
        }
        // Other femboywarers currently online, shown as startable chats.
        List<String> fresh = new ArrayList<>();
        for (String name : phone.onlineUsers())
            if (!shown.contains(name.toLowerCase(Locale.ROOT))
                    && (query.isEmpty() || name.toLowerCase(Locale.ROOT).contains(query))) fresh.add(name);
        // Needs room for the 22px header plus at least part of a row.
        if (!fresh.isEmpty() && y + 30 <= SCREEN_H - 18) {
            context.text(font, "ONLINE WITH DRADANOR", 14, y + 8, 0xFF636369, false);
            y += 22;
            for (String name : fresh) {
                if (y + 28 > SCREEN_H - 18) break;
                boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 28;
                if (hot) context.fill(0, y, SCREEN_W, y + 28, 0xFF1C1C1E);
                avatar(context, name, 12, y + 4, 20);
                // The presence dot sits on the lower-right of the 20px avatar.
                Glass.rounded(context, 28, y + 18, 34, y + 24, 3, 0xFF30D158);
                context.text(font, name, 40, y + 10, 0xFFFFFFFF, false);
                hits.add(new Hit(0, y, SCREEN_W, 28, () -> openThread(name)));
                y += 28;
            }
        }
    }

    // --- Discord ---

    String discordKey() {
        // Forms the same "server/channel" key used for unread tracking. discordServer must be a
        // valid index. A null channel yields "name/null".
        return PhoneModule.DISCORD_SERVERS[discordServer][0] + "/" + discordChannel;
    }

    /** Stable per-user colour for message author names. */
    static int nameColor(String name) {
        int[] colors = {0xFFF47B67, 0xFF3BA55C, 0xFFFAA61A, 0xFFEB459E, 0xFF5865F2, 0xFF1ABC9C, 0xFFE67E22};
        // floorMod keeps the index in range even when hashCode is negative. String.hashCode
        // depends only on the characters, so a name always gets the same colour.
        return colors[Math.floorMod(name.hashCode(), colors.length)];
    }

    void drawDiscord(GuiGraphicsExtractor context, float mx, float my) {
        // Outside desktop mode, an open channel replaces the server list completely.
        if (discordChannel != null && !desktop) {
            drawDiscordChannel(context, mx, my);
            return;
        }
        // The server rail (far left): a strip of rounded avatar buttons with a
        // selection pill on the active server.
        context.fill(0, 30, 44, SCREEN_H - 12, 0xFF1E1F22); // server rail column
        context.fill(44, 30, SCREEN_W, SCREEN_H - 12, 0xFF2B2D31); // main body
        // Home button at the rail top.
        Glass.rounded(context, 8, 36, 36, 64, 10, 0xFF5865F2);
        appIconGlyph(context, 8, 36, 28);
        context.fill(14, 70, 30, 71, 0xFF35363C);
        for (int i = 0; i < PhoneModule.DISCORD_SERVERS.length; i++) {
            // Each server row holds the name at index 0 and its channel names after it.
            String[] server = PhoneModule.DISCORD_SERVERS[i];
            // Buttons are 28px tall and 36px apart, starting below the home button and its
            // separator at 70.
            int y = 76 + i * 36;
            boolean picked = i == discordServer;
            // Rounder at rest, squarer on the picked server, like Discord.
            Glass.rounded(context, 8, y, 36, y + 28, picked ? 10 : 14, picked ? 0xFF5865F2 : 0xFF313338);
            // First letter of each word of the server name.
            String initials = server[0].replaceAll("(?:^|\\s)(\\S)\\S*", "$1").toUpperCase(Locale.ROOT);
            context.text(font, initials, 22 - font.width(initials) / 2, y + 10, 0xFFFFFFFF, false);
            if (picked) Glass.rounded(context, 0, y + 4, 4, y + 24, 2, 0xFFFFFFFF); // selection pill on the rail edge
            boolean unread = false;
            // Starts at 1 to skip the name. The server is unread if any channel is.
            for (int c = 1; c < server.length; c++) unread |= phone.discordUnread(server[0] + "/" + server[c]);
            if (!picked && unread) Glass.rounded(context, 0, y + 11, 3, y + 17, 2, 0xFFFFFFFF); // white-dot unread
            int index = i;
            // The index is copied because the loop variable cannot be captured.
            hits.add(new Hit(8, y, 28, 28, () -> discordServer = index));
        }
        String[] server = PhoneModule.DISCORD_SERVERS[discordServer];
        // Server title card + channel list.
        context.text(font, server[0], 54, 40, 0xFFFFFFFF, false);
        context.text(font, "v", SCREEN_W - 16, 40, 0xFF949BA4, false);
        context.fill(44, 56, SCREEN_W, 57, 0xFF1F2023);
        context.text(font, "TEXT CHANNELS", 54, 66, 0xFF949BA4, false);
        int y = 80;
        for (int c = 1; c < server.length; c++) {
            String channel = server[c];
            String key = server[0] + "/" + channel;
            boolean unread = phone.discordUnread(key);
            boolean hot = mx >= 48 && mx < SCREEN_W - 6 && my >= y && my < y + 20;
            boolean open = desktop && channel.equals(discordChannel);
            if (hot || open) Glass.rounded(context, 48, y, SCREEN_W - 6, y + 20, 4, open ? 0xFF404249 : 0xFF35373C);
            // The open channel is forced to the bright style and gets the marker.
            if (open) unread = true; // the open channel is drawn bright
            context.text(font, "#", 56, y + 6, 0xFF949BA4, false);
            context.text(font, channel, 66, y + 6, unread ? 0xFFFFFFFF : 0xFF949BA4, false);
            if (unread) Glass.rounded(context, 44, y + 7, 48, y + 13, 2, 0xFFFFFFFF);
            hits.add(new Hit(48, y, SCREEN_W - 54, 20, () -> {
                discordChannel = channel;
                // Switching channels discards the unsent draft.
                draft = "";
            }));
            y += 22;
        }
        // Online users in dradanor, then the footer with the player's own
        // presence row and a green status dot.
        int by = SCREEN_H - 50;
        if (server[0].equals("DRADANOR")) {
            List<String> online = phone.onlineUsers();
            String header = !phone.onlineMessages() ? "TURN ON ONLINE MESSAGES"
                    : !phone.linkConnected() ? "CONNECTING..." : "ONLINE — " + (online.size() + 1);
            context.text(font, header, 54, y + 10, 0xFF949BA4, false);
            y += 24;
            for (String name : online) {
                // Keeps a 4px gap above the footer.
                if (y + 20 > by - 4) break;
                avatar(context, name, 54, y, 16);
                // The ring uses the body colour to cut the dot out of the avatar corner.
                Glass.rounded(context, 65, y + 11, 71, y + 17, 3, 0xFF2B2D31); // cutout ring like Discord's ring
                Glass.rounded(context, 66, y + 12, 70, y + 16, 2, 0xFF23A55A);
                context.text(font, font.plainSubstrByWidth(name, SCREEN_W - 84), 76, y + 4, 0xFFDBDEE1, false);
                y += 20;
            }
        }
        context.fill(0, by, SCREEN_W, SCREEN_H - 12, 0xFF232428);
        // The player is null outside a world, so a placeholder name is used.
        String me = minecraft.player != null ? minecraft.player.getGameProfile().name() : "you";
        avatar(context, me, 10, by + 7, 22);
        Glass.rounded(context, 26, by + 22, 34, by + 30, 4, 0xFF232428);
        Glass.rounded(context, 27, by + 23, 33, by + 29, 3, 0xFF23A55A);
        context.text(font, me, 40, by + 8, 0xFFFFFFFF, false);
        context.text(font, "Online", 40, by + 19, 0xFF949BA4, false);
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
        // The inset is 14% per side. At 28px it is round(3.92) = 4, so the mark is 20px wide.
        int inset = Math.round(size * 0.14f);
        int w = size - inset * 2;
        context.blit(RenderPipelines.GUI_TEXTURED, DISCORD_LOGO,
                x + inset, y + inset, 0, 0, w, w, 128, 128, 128, 128);
    }

}
