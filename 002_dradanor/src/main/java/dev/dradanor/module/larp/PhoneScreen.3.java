package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draw methods paint one app and register tappable rectangles in hits as they go; each Hit uses
 * the same coordinates the draw call painted with.
 */
public class PhoneScreen extends Screen {
    int SCREEN_W = 220;
    int SCREEN_H = 464;
    /** Corner radius of the phone screen. */
    int corner = 26;

    /** Desktop layout; hides the in-app back button. */
    boolean desktop;

    final PhoneModule phone;

    /**
     * Half-open rectangle: the left and top edges are inside, the right and bottom edges are not,
     * so two stacked rows never both contain a point. A row at y=66, h=40 takes my from 66 up to
     * but not including 106.
     */
    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();
    int scroll;
    int discordServer;
    String discordChannel;

    String draft = "";
    int maxScroll;

    void drawDiscordChannel(GuiGraphicsExtractor context, float mx, float my) {
        String key = discordKey();
        phone.discordRead(key);
        // Top bar: back, # channel name, and the server name.
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF313338);
        context.fill(0, 30, SCREEN_W, 58, 0xFF313338);
        if (!desktop) {
            context.text(font, "<", 10, 40, 0xFF949BA4, false);
            hits.add(new Hit(0, 32, 26, 24, () -> discordChannel = null));
        }
        context.text(font, "#", 24, 40, 0xFF949BA4, false);
        context.text(font, discordChannel, 34, 40, 0xFFFFFFFF, false);
        // Despite the name, this is the first entry of the current server's row, drawn
        // right-aligned in the top bar.
        String count = PhoneModule.DISCORD_SERVERS[discordServer][0];
        context.text(font, count, SCREEN_W - 10 - font.width(count), 40, 0xFF949BA4, false);
        context.fill(0, 57, SCREEN_W, 58, 0xFF26272B);

        // Messages, laid out bottom-up from the newest.
        List<PhoneModule.Chat> chats = phone.discordChannel(key);
        // Layout runs upward from the composer. Each message is 12 for the name line, plus 10 per
        // wrapped line, plus 6 of gap, so a two-line message is 38 tall.
        int y = SCREEN_H - 50;
        context.enableScissor(0, 60, SCREEN_W, SCREEN_H - 46);
        // Stops once y reaches the top of the clip at 60, so older messages are never measured.
        // The last one drawn may start above 60 and is cut off by the scissor.
        for (int i = chats.size() - 1; i >= 0 && y > 60; i--) {
            PhoneModule.Chat c = chats.get(i);
            List<FormattedCharSequence> lines = font.split(Component.literal(c.text()), SCREEN_W - 46);
            int h = 12 + lines.size() * 10 + 6;
            y -= h;
            // Highlight other people's messages that contain a mention.
            boolean mentioned = !c.mine() && c.text().contains("@");
            if (mentioned) context.fill(0, y - 2, SCREEN_W, y + h - 4, 0x30FAA61A);
            avatar(context, c.user(), 8, y, 20);
            context.text(font, c.user(), 34, y, c.mine() ? 0xFFFFFFFF : nameColor(c.user()), false);
            context.text(font, ago(c.time()), 38 + font.width(c.user()), y, 0xFF949BA4, false);
            for (int l = 0; l < lines.size(); l++)
                context.text(font, lines.get(l), 34, y + 11 + l * 10, 0xFFDBDEE1, false);
        }
        context.disableScissor();

        // Composer: the draft, trimmed from the left to fit, with a blinking caret.
        Glass.rounded(context, 10, SCREEN_H - 40, SCREEN_W - 10, SCREEN_H - 20, 10, 0xFF383A40);
        int room = SCREEN_W - 40;
        String visible = draft;
        while (font.width(visible) > room && visible.length() > 1) visible = visible.substring(1);
        if (draft.isEmpty()) context.text(font, "Message #" + discordChannel, 20, SCREEN_H - 34, 0xFF949BA4, false);
        else context.text(font, visible, 20, SCREEN_H - 34, 0xFFDBDEE1, false);
        // Blinks on half-second steps: the caret shows during even 500 ms windows, a 1 s cycle.
        if (System.currentTimeMillis() / 500 % 2 == 0) {
            // With an empty draft the placeholder is drawn instead, so the caret stays at the left
            // edge.
            int cx = 20 + (draft.isEmpty() ? 0 : font.width(visible));
            context.fill(cx, SCREEN_H - 36, cx + 1, SCREEN_H - 25, 0xFFDBDEE1);
        }
    }

    void drawTelegram(GuiGraphicsExtractor context, float mx, float my) {
        context.fill(0, 30, SCREEN_W, 64, 0xFF17212B);
        scaled(context, "Telegram", 14, 40, 1.6f, 0xFFFFFFFF);
        context.text(font, "Edit", SCREEN_W - 14 - font.width("Edit"), 44, 0xFF5288C1, false);
        int y = 66;
        // People already shown as chats - no duplicate online rows for them.
        Set<String> shown = new HashSet<>();
        for (List<PhoneModule.Message> t : phone.threads()) {
            // Rows are 40 tall; stop before one would cross SCREEN_H - 18.
            if (y + 40 > SCREEN_H - 18) break;
            PhoneModule.Message last = t.getLast();
            if (!PhoneModule.isTelegram(last.contact())) continue;
            String name = PhoneModule.shownName(last.contact());
            // Only contacts with the tg: prefix are recorded, so other Telegram threads do not
            // hide a matching online row.
            if (last.contact().startsWith("\u2063tg:"))
                shown.add(name.toLowerCase(java.util.Locale.ROOT));
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 40;
            context.fill(0, y, SCREEN_W, y + 40, hot ? 0xFF202B36 : 0xFF0E1621);
            avatar(context, name, 10, y + 5, 30);
            context.text(font, name, 48, y + 8, 0xFFFFFFFF, false);
            // The green dot shows only for tg: threads whose name matches an online user, ignoring
            // case.
            if (phone.onlineUsers().stream().anyMatch(n2 -> n2.equalsIgnoreCase(name))
                    && last.contact().startsWith("\u2063tg:")) {
                Glass.rounded(context, 32, y + 27, 40, y + 35, 4, 0xFF0E1621);
                Glass.rounded(context, 33, y + 28, 39, y + 34, 3, 0xFF30D158);
            }
            String time = ago(last.time());
            context.text(font, time, SCREEN_W - 12 - font.width(time), y + 8, 0xFF7F91A4, false);
            context.text(font, font.plainSubstrByWidth((last.mine() ? "You: " : "") + last.text(), SCREEN_W - 60), 48, y + 21, 0xFF7F91A4, false);
            context.fill(48, y + 39, SCREEN_W, y + 40, 0xFF0A1018);
            String contact = last.contact();
            hits.add(new Hit(0, y, SCREEN_W, 40, () -> openThread(contact)));
            y += 40;
        }
        // Online users without a chat yet - tap one to start a thread.
        List<String> fresh = new ArrayList<>();
        for (String name : phone.onlineUsers())
            if (!shown.contains(name.toLowerCase(java.util.Locale.ROOT))) fresh.add(name);
        // The header and first row need 30 px; when there is no room the whole section is skipped.
        if (fresh.isEmpty() || y + 30 > SCREEN_H - 18) return;
        context.text(font, "ONLINE WITH DRADANOR", 14, y + 8, 0xFF7F91A4, false);
        y += 22;
        for (String name : fresh) {
            if (y + 28 > SCREEN_H - 18) break;
            boolean hot = mx >= 0 && mx < SCREEN_W && my >= y && my < y + 28;
            context.fill(0, y, SCREEN_W, y + 28, hot ? 0xFF202B36 : 0xFF0E1621);
            avatar(context, name, 12, y + 4, 20);
            Glass.rounded(context, 28, y + 18, 34, y + 24, 3, 0xFF30D158);
            context.text(font, name, 40, y + 10, 0xFFFFFFFF, false);
            hits.add(new Hit(0, y, SCREEN_W, 28, () -> openThread(PhoneModule.telegramThread(name))));
            y += 28;
        }
    }

    void drawX(GuiGraphicsExtractor context, float mx, float my) {
        drawCentered(context, font, "X", SCREEN_W / 2f, 44, 1.8f, 0xFFFFFFFF);
        context.fill(0, 58, SCREEN_W, 59, 0xFF2F3336);

        // Inline composer - type and post without leaving the feed.
        Glass.rounded(context, 10, 64, SCREEN_W - 58, 84, 10, xFocused ? 0xFF202327 : 0xFF16181C);
        String shownDraft = xDraft;
        while (font.width(shownDraft) > SCREEN_W - 80 && shownDraft.length() > 1) shownDraft = shownDraft.substring(1);
        // The placeholder shows only when the draft is empty and unfocused. A focused empty draft
        // shows just the caret at x=18.
        if (xDraft.isEmpty() && !xFocused)
            context.text(font, "What's happening?", 18, 70, 0xFF71767B, false);
        else context.text(font, shownDraft, 18, 70, 0xFFE7E9EA, false);
        if (xFocused && System.currentTimeMillis() / 500 % 2 == 0)
            context.fill(18 + font.width(shownDraft), 69, 19 + font.width(shownDraft), 79, 0xFF1D9BF0);
        // Ends at SCREEN_W - 58 so it never overlaps the Post button, which starts at SCREEN_W -
        // 52.
        hits.add(new Hit(10, 64, SCREEN_W - 68, 20, () -> xFocused = true));
        boolean hotPost = mx >= SCREEN_W - 52 && mx < SCREEN_W - 10 && my >= 64 && my < 84;
        // A blank draft only dims the button; a tap still calls postX, and phone.postX decides
        // whether it is accepted.
        Glass.rounded(context, SCREEN_W - 52, 64, SCREEN_W - 10, 84, 10,
                xDraft.isBlank() ? 0xFF0E4D78 : (hotPost ? 0xFF1A8CD8 : 0xFF1D9BF0));
        context.text(font, "Post", SCREEN_W - 31 - font.width("Post") / 2, 70, 0xFFFFFFFF, false);
        hits.add(new Hit(SCREEN_W - 52, 64, 42, 20, this::postX));
        context.fill(0, 90, SCREEN_W, 91, 0xFF2F3336);

        List<String> posts = phone.exposePosts();
        context.enableScissor(0, 92, SCREEN_W, SCREEN_H - 14);
        int y = 98 - scroll;

        // Posts from phone.xPosts(), each with a like toggle.
        for (PhoneModule.XPost mine : phone.xPosts()) {
            avatar(context, mine.author, 10, y, 22);
            context.text(font, mine.author, 38, y + 1, 0xFFFFFFFF, false);
            context.text(font, "@" + mine.author.toLowerCase(java.util.Locale.ROOT) + " \u00B7 " + ago(mine.time),
                    42 + font.width(mine.author), y + 1, 0xFF71767B, false);
            List<FormattedCharSequence> body = font.split(Component.literal(mine.text), SCREEN_W - 48);
            for (int l = 0; l < body.size(); l++) context.text(font, body.get(l), 38, y + 13 + l * 10, 0xFFE7E9EA, false);
            // A post is 13 for the header, 10 per body line and 2 of gap, then 14 for the like row
            // and 9 for the divider. A one-line post totals 48.
            y += 13 + body.size() * 10 + 2;
            String heart = (mine.liked ? "\u2665 " : "\u2661 ") + compact(mine.likes);
            context.text(font, heart, 38, y + 2, mine.liked ? 0xFFF91880 : 0xFF71767B, false);
            // Flipping liked and moving likes by one together keeps the count in step with the
            // heart. The hit starts 4 px left of the heart and is 8 px wider than it.
            hits.add(new Hit(34, y - 1, font.width(heart) + 8, 12, () -> {
                mine.liked = !mine.liked;
                mine.likes += mine.liked ? 1 : -1;
            }));
            y += 14;
            context.fill(0, y + 3, SCREEN_W, y + 4, 0xFF2F3336);
            y += 9;
        }

        if (posts == null) {
            // Nothing exposed yet: show an empty-feed note when there are no posts either.
            if (phone.xPosts().isEmpty()) {
                String calm = "You're all caught up";
                context.text(font, calm, (SCREEN_W - font.width(calm)) / 2, y + 20, 0xFF71767B, false);
            }
            context.disableScissor();
            // How far the content runs past the visible bottom at SCREEN_H - 20; adding scroll
            // back cancels the offset. If content ends at 600 unscrolled, maxScroll is 600 - 444 =
            // 156.
            maxScroll = Math.max(0, y + scroll - (SCREEN_H - 20));
            hits.removeIf(hit -> {
                if (hit.y() > 91 && hit.y() < 98) {}
                return false;
            });
            return;
        }

        for (int i = 0; i < posts.size(); i++) {
            avatar(context, "ZachXBT", 10, y, 22);
            context.text(font, "ZachXBT", 38, y + 1, 0xFFFFFFFF, false);
            // Verified badge after the name.
            int nx = 38 + font.width("ZachXBT") + 3;
            Glass.rounded(context, nx, y + 1, nx + 8, y + 9, 4, 0xFF1D9BF0);
            context.text(font, "@zachxbt \u00B7 " + ago(phone.exposedAt()), nx + 11, y + 1, 0xFF71767B, false);
            List<FormattedCharSequence> body = font.split(Component.literal(posts.get(i)), SCREEN_W - 48);
            for (int l = 0; l < body.size(); l++)
                context.text(font, body.get(l), 38, y + 13 + l * 10, 0xFFE7E9EA, false);
            y += 13 + body.size() * 10 + 2;
            // Stats row only under the first post.
            if (i == 0) {
                long[] s = phone.exposeStats();
                String stats = compact(s[0]) + " replies   " + compact(s[1]) + " reposts   "
                        + compact(s[2]) + " likes   " + compact(s[3]) + " views";
                context.text(font, font.plainSubstrByWidth(stats, SCREEN_W - 44), 38, y + 2, 0xFF71767B, false);
                y += 14;
            }
            context.fill(0, y + 3, SCREEN_W, y + 4, 0xFF2F3336);
            y += 9;
        }
        context.disableScissor();
        maxScroll = Math.max(0, y + scroll - (SCREEN_H - 20));
    }

    String xDraft = "";
    boolean xFocused;

    // Spotify colours: #1ed760 accent, #b3b3b3 muted, near-black body.
    static final int SP_GREEN = 0xFF1ED760;
    static final int SP_MUTED = 0xFFB3B3B3;
    static final int SP_BG = 0xFF121212;
    static final int SP_ROW_HOT = 0xFF1F1F1F;
    float spMouseX;
    boolean spVolumeDrag;

    void postX() {
        // null means the post went through. Otherwise the message is shown, and the draft and
        // focus are kept so the user can edit.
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
    float spPlayerAnim = 1;
    float spListAnim;

    /** The open playlist; spListShown keeps it drawn while the sheet slides out. */
    SpotifyWeb.Playlist spList;
    SpotifyWeb.Playlist spListShown;

    int spScroll;
    /** Scroll of the open playlist's songs, kept apart from the library's. */
    int spListScroll;
    int spMaxScroll;
    int spListMaxScroll;
    long spLastFrame;

    /** Status note shown as a banner, and when it appeared. */
    String spStatus;
    long spStatusAt;

    // Back to the full player with no playlist open.
    void spotifyReset() {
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
     * Smoothstep: 0 maps to 0, 0.25 to 0.15625, 0.5 to 0.5 and 1 to 1, flat at both ends.
     */
    static float smooth(float t) {
        return t * t * (3 - 2 * t);
    }

    /**
     * Moves 4.2 units per second and clamps exactly at the target, so a full 0-to-1 slide takes
     * about 0.24 s and the value lands on exactly 0 or 1.
     */
    static float approach(float from, float to, float dt) {
        float step = dt * 4.2f;
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    interface SpLayer {
        void draw(float mx, float my);
    }

    void drawSpotify(GuiGraphicsExtractor context, float mx, float my) {
        long frame = System.nanoTime();
        // The first frame after a reset uses dt = 0, so nothing jumps. dt is capped at 0.05 s, so
        // a stall advances a slide by at most 0.21.
        float dt = spLastFrame == 0 ? 0 : Math.min(0.05f, (frame - spLastFrame) / 1e9f);
        spLastFrame = frame;
        spPlayerAnim = approach(spPlayerAnim, spPlayerOpen ? 1 : 0, dt);
        spListAnim = approach(spListAnim, spList != null ? 1 : 0, dt);
        // spListShown outlives spList and is cleared only once the sheet has fully slid out.
        if (spList != null) spListShown = spList;
        else if (spListAnim == 0) spListShown = null;
        float player = smooth(spPlayerAnim);
        float list = smooth(spListAnim);
        String note = SpotifyWeb.status();
        // The timestamp resets only when the text changes, so a repeated note keeps its original
        // time.
        if (note != null && !note.equals(spStatus)) {
            spStatus = note;
            spStatusAt = System.currentTimeMillis();
        }
        if (spStatus != null && System.currentTimeMillis() - spStatusAt > 4500) {
            // Clear the shared note too, or it would show again right away.
            if (spStatus.equals(SpotifyWeb.status())) SpotifyWeb.clearStatus();
            spStatus = null;
        }

        // Clip everything to the phone screen.
        context.enableScissor(0, 0, SCREEN_W, SCREEN_H);
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, SP_BG);
        boolean miniShown = Spotify.active();

        // Each surface only takes input once it has settled in place.

        // Library, playlist sheet and mini bar show while the full player is not fully open.
        if (player < 1) {
            // Library slides a little left as the playlist sheet comes in from the right,
            // with a dim between them.
            if (list < 1)
                layer(context, -list * 70, 0, spPlayerAnim == 0 && spListAnim == 0, mx, my,
                        (x, y) -> drawSpotifyLibrary(context, x, y, miniShown));
            if (spListShown != null) {
                // Black dim with alpha up to 144 of 255; shifting into the top byte makes an ARGB
                // colour with zero RGB.
                int dim = Math.round(list * 144);
                if (dim > 0) context.fill(0, 0, SCREEN_W, SCREEN_H, dim << 24);
                // The exact 0 and 1 checks work because approach clamps onto its target.
                layer(context, (1 - list) * SCREEN_W, 0, spPlayerAnim == 0 && spListAnim == 1, mx, my,
                        (x, y) -> drawSpotifyPlaylist(context, x, y, spListShown, miniShown));
            }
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
        // Dropping hits by trimming back to this size assumes the layer only appends to hits.
        int before = hits.size();
        context.pose().pushMatrix();
        context.pose().translate(dx, dy);
        // -1000 is far off the phone, so a non-interactive layer shows no hover.
        layer.draw(interactive ? mx : -1000, interactive ? my : -1000);
        context.pose().popMatrix();
        if (!interactive) while (hits.size() > before) hits.removeLast();
    }

    // ==== Library ====

    void drawSpotifyLibrary(GuiGraphicsExtractor context, float mx, float my, boolean miniShown) {
        // Opaque by itself, so what rides underneath it in a slide never shows through.
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, SP_BG);
        spotifyLogo(context, 14, 36, 18, SP_BG);
        scaled(context, "Your Library", 38, 38, 1.4f, 0xFFFFFFFF);
        // Leaves 70 px at the bottom for the mini bar when it is shown.
        int bottom = SCREEN_H - (miniShown ? 70 : 20);

        // Without a Client ID, show the setup steps.
        if (!SpotifyWeb.hasClientId()) {
            drawSpotifyConnect(context, mx, my, 66);
            return;
        }
        if (!SpotifyWeb.signedIn()) {
            int py = 90;
            drawCentered(context, font, "See your playlists here", SCREEN_W / 2f, py, 1.2f, 0xFFFFFFFF);
            List<FormattedCharSequence> why = font.split(
                    Component.literal("Sign in with Spotify to open Liked Songs and your playlists from the phone."),
                    SCREEN_W - 40);
            for (int l = 0; l < why.size(); l++)
                context.text(font, why.get(l), (SCREEN_W - font.width(why.get(l))) / 2, py + 16 + l * 11, SP_MUTED, false);
            int by = py + 26 + why.size() * 11;
            boolean busy = SpotifyWeb.signingIn();
            pill(context, busy ? "Waiting for browser..." : "Sign in with Spotify", (SCREEN_W - 150) / 2, by, 150,
                    mx, my, busy ? null : SpotifyWeb::signIn);
            // Lets the user replace the saved Client ID.
            String reset = "Use a different Client ID";
            int rw = font.width(reset);
            context.text(font, reset, (SCREEN_W - rw) / 2, by + 34, SP_MUTED, false);
            hits.add(new Hit((SCREEN_W - rw) / 2 - 4, by + 30, rw + 8, 16, this::pasteSpotifyClientId));
            return;
        }
        List<SpotifyWeb.Playlist> playlists = SpotifyWeb.playlists();
        if (playlists == null) {
            // Requests a refresh only when none is running, so drawing every frame does not stack
            // requests.
            if (!SpotifyWeb.busy()) SpotifyWeb.refreshPlaylists();
            drawCentered(context, font, "Loading your library...", SCREEN_W / 2f, 120, 1, SP_MUTED);
            return;
        }
        // Refresh button.
        String redo = SpotifyWeb.busy() ? "..." : "\u21BB";
        boolean hotRedo = mx >= SCREEN_W - 30 && mx < SCREEN_W - 8 && my >= 34 && my < 54;
        drawCentered(context, font, redo, SCREEN_W - 19, 44, 1.3f, hotRedo ? 0xFFFFFFFF : SP_MUTED);
        hits.add(new Hit(SCREEN_W - 30, 34, 22, 20, SpotifyWeb::refreshPlaylists));

        // Scrolling playlist rows, clipped below the header.
        int listTop = 62;
        int row = 48;
        context.enableScissor(0, listTop, SCREEN_W, bottom);
        int y = listTop + 4 - spScroll;
        for (SpotifyWeb.Playlist p : playlists) {
            // Only rows overlapping the visible band are drawn, but y still advances for every row
            // so spMaxScroll covers the whole list.
            if (y + row > listTop && y < bottom) {
                // Hover is limited to the visible part of the row.
                boolean hot = mx >= 0 && mx < SCREEN_W && my >= Math.max(y, listTop)
                        && my < Math.min(y + row, bottom);
                if (hot) context.fill(0, y, SCREEN_W, y + row, SP_ROW_HOT);
                playlistCover(context, p, 12, y + 5, 38);
                context.text(font, fitText(p.name(), SCREEN_W - 70), 58, y + 13,
                        p.equals(spList) ? SP_GREEN : 0xFFFFFFFF, false);
                String sub = "Playlist \u00B7 " + (p.id().equals("liked") ? p.count() + " songs" : p.owner());
                context.text(font, fitText(sub, SCREEN_W - 70), 58, y + 25, SP_MUTED, false);
                // Only rows mostly on screen are tappable.
                if (y >= listTop - row / 2 && y + row <= bottom + row / 2)
                    hits.add(new Hit(0, Math.max(y, listTop), SCREEN_W, Math.min(y + row, bottom) - Math.max(y, listTop),
                            () -> openSpotifyPlaylist(p)));
            }
            y += row;
        }
        context.disableScissor();
        // Example: 10 rows end at 66 + 480 = 546 unscrolled; with the mini bar, bottom is 394, so
        // spMaxScroll = 546 - 394 + 6 = 158.
        spMaxScroll = Math.max(0, y + spScroll - bottom + 6);
    }

    void openSpotifyPlaylist(SpotifyWeb.Playlist p) {
        // Opens the playlist sheet and loads its songs.
        spList = p;
        // Set together with spList so the sheet draws on this same frame.
        spListShown = p;
        spListScroll = 0;
        SpotifyWeb.loadSongs(p);
    }

    /** Setup steps for connecting a Spotify app by its Client ID. */
    void drawSpotifyConnect(GuiGraphicsExtractor context, float mx, float my, int top) {
        Glass.rounded(context, 12, top, SCREEN_W - 12, top + 230, 12, 0xFF1E1E1E);
        context.text(font, "Connect your Spotify", 22, top + 12, 0xFFFFFFFF, false);
        String[] steps = {
                "1. Open the Spotify developer dashboard and make an app (any name).",
                "2. Add this Redirect URI (tap to copy):",
                null, // the uri itself, tappable
                "3. Tick Web API, save, then copy its Client ID.",
                "4. Tap Paste Client ID below.",
        };
        int y = top + 30;
        for (String step : steps) {
            // The null entry marks where the tappable redirect URI is drawn. It takes 14 px,
            // against 11 per text line plus 3 after each step.
            if (step == null) {
                String uri = "http://127.0.0.1:43821/callback";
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
            y += 3;
        }
        pill(context, "Open dashboard", 22, y + 6, SCREEN_W - 44, mx, my,
                SpotifyWeb::openDashboard);
        pill(context, "Paste Client ID", 22, y + 34, SCREEN_W - 44, mx, my,
                this::pasteSpotifyClientId);
    }

    void pasteSpotifyClientId() {
        // A failed save only shows a hint; nothing else changes.
        if (SpotifyWeb.setClientId(minecraft.keyboardHandler.getClipboard()))
            say("Client ID saved");
        else
            say("Copy the Client ID first (32 letters and numbers)");
    }
}
