/*
 * Draws the phone's Discord channel view, Telegram chat list, X feed and Spotify pages on a
 * 220-pixel-wide canvas, and records clickable rectangles in the shared hits list as it draws.
 * Each Hit pairs a rectangle with the action to run, and it can test a point against that
 * rectangle. Scroll limits (maxScroll, spMaxScroll) are only known once a page has been laid out,
 * so they are computed at the end of drawing from where the content stopped. The Spotify pages
 * slide between library, playlist and player using eased per-frame progress values, and pages that
 * are only partly visible are drawn but made unclickable.
 */
package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class PhoneScreen extends class_437 {
    private final PhoneModule phone;

    /**
     * Half-open rectangle: the x and y edges count as inside and x+w and y+h do not, so two
     * 40-pixel rows at 66 and 106 never both claim y=106.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * One Spotify page. It receives the mouse position to use for hover checks, which layer
     * replaces with -1000 when the page is not interactive.
     */
    private interface SpLayer {
        void draw(float x, float y);
    }

    private final List<Hit> hits = new ArrayList<>();
    /**
     * Pixel offset of the X feed, which is drawn from 98 - scroll; drawX recomputes maxScroll as
     * its bound.
     */
    private int scroll;
    private int discordServer;
    /**
     * Null means no channel is open; the back arrow sets it to null.
     */
    private String discordChannel;

    private String draft = "";
    private int maxScroll;

    /**
     * Marks the channel read, draws the header with a back arrow and the server name, then lays
     * out messages from the bottom up above a message box with a blinking cursor.
     */
    private void drawDiscordChannel(class_332 c, float mx, float my) {
        String key = discordKey();
        phone.discordRead(key);

        c.method_25294(0, 30, 220, 452, -13552840);

        c.method_25294(0, 30, 220, 58, -13552840);
        c.method_51433(field_22793, "<", 10, 40, -7038044, false);
        hits.add(new Hit(0, 32, 26, 24, () -> discordChannel = null));
        c.method_51433(field_22793, "#", 24, 40, -7038044, false);
        c.method_51433(field_22793, discordChannel, 34, 40, -1, false);
        String server = PhoneModule.DISCORD_SERVERS[discordServer][0];
        // Right-aligns the server name so it ends at x=210.
        c.method_51433(field_22793, server, 210 - field_22793.method_1727(server), 40, -7038044, false);
        c.method_25294(0, 57, 220, 58, -14276821);

        List<PhoneModule.Chat> chats = phone.discordChannel(key);
        // Messages are placed from the bottom. y starts at 414, just above the input box, and each
        // message subtracts its own height before drawing, so the newest message sits lowest.
        int y = 414;
        c.method_44379(0, 60, 220, 418);
        // Stops once y reaches the top of the clip at 60, so older messages that would not fit are
        // never measured.
        for (int i = chats.size() - 1; i >= 0 && y > 60; i--) {
            PhoneModule.Chat msg = chats.get(i);
            List<class_5481> lines = field_22793.method_1728(
                    class_2561.method_43470(msg.text()), 174);
            // 12 px for the name row, 10 per wrapped line and a 6 px gap; a two-line message takes
            // 38 px.
            int h = 12 + lines.size() * 10 + 6;
            y -= h;
            // Any message from someone else that contains "@" anywhere is highlighted, not only
            // one naming this user.
            boolean mention = !msg.mine() && msg.text().contains("@");
            if (mention) c.method_25294(0, y - 2, 220, y + h - 4, 0x30FAA61A);
            avatar(c, msg.user(), 8, y, 20);
            c.method_51433(field_22793, msg.user(), 34, y, msg.mine() ? -1 : nameColor(msg.user()), false);
            c.method_51433(field_22793, ago(msg.time()), 38 + field_22793.method_1727(msg.user()), y, -7038044, false);
            for (int l = 0; l < lines.size(); l++) {
                c.method_51430(field_22793, lines.get(l), 34, y + 11 + l * 10, -2367775, false);
            }
        }
        c.method_44380();

        Glass.rounded(c, 10, 424, 210, 444, 10, -13092288);
        String shown = draft;
        while (field_22793.method_1727(shown) > 180 && shown.length() > 1) shown = shown.substring(1);
        if (draft.isEmpty()) {
            c.method_51433(field_22793, "Message #" + discordChannel, 20, 430, -7038044, false);
        } else {
            c.method_51433(field_22793, shown, 20, 430, -2367775, false);
        }
        // The cursor shows during even half-second periods: on for 500 ms, then off for 500 ms.
        if (System.currentTimeMillis() / 500L % 2L == 0L) {
            // With an empty draft the cursor sits at x=20, the start of the placeholder.
            int cursor = 20 + (draft.isEmpty() ? 0 : field_22793.method_1727(shown));
            c.method_25294(cursor, 428, cursor + 1, 439, -2367775);
        }
    }

    /**
     * Lists chat threads as 40-pixel rows from y=66, then online users who have no chat yet,
     * stopping at the bottom edge of 446.
     */
    private void drawTelegram(class_332 c, float mx, float my) {
        c.method_25294(0, 30, 220, 64, -15261397);
        scaled(c, "Telegram", 14, 40, 1.6F, -1);
        c.method_51433(field_22793, "Edit", 206 - field_22793.method_1727("Edit"), 44, -11368255, false);
        int y = 66;

        Set<String> inChats = new HashSet<>();
        for (List<PhoneModule.Message> thread : phone.threads()) {
            // With rows starting at 66, nine rows fit (the last at 386); the tenth would end at
            // 466 and stops the loop.
            if (y + 40 > 446) break;
            // Each thread must hold at least one message, because getLast throws
            // NoSuchElementException on an empty list.
            PhoneModule.Message last = thread.getLast();
            if (!PhoneModule.isTelegram(last.contact())) continue;
            String name = PhoneModule.shownName(last.contact());
            // Only contacts with this prefix count as existing chats. Their lowercased names keep
            // those users out of the online list below.
            if (last.contact().startsWith("\u2063tg:")) {
                inChats.add(name.toLowerCase(Locale.ROOT));
            }
            boolean hot = mx >= 0 && mx < 220 && my >= y && my < y + 40;
            c.method_25294(0, y, 220, y + 40, hot ? -14669002 : -15854047);
            avatar(c, name, 10, y + 5, 30);
            c.method_51433(field_22793, name, 48, y + 8, -1, false);
            // The online dot needs a case-insensitive name match and the prefixed contact form.
            if (phone.onlineUsers().stream().anyMatch(n -> n.equalsIgnoreCase(name))
                    && last.contact().startsWith("\u2063tg:")) {
                Glass.rounded(c, 32, y + 27, 40, y + 35, 4, -15854047);
                Glass.rounded(c, 33, y + 28, 39, y + 34, 3, -13577896);
            }
            String when = ago(last.time());
            c.method_51433(field_22793, when, 208 - field_22793.method_1727(when), y + 8, -8416860, false);
            String preview = (last.mine() ? "You: " : "") + last.text();
            preview = field_22793.method_27523(preview, 160);
            c.method_51433(field_22793, preview, 48, y + 21, -8416860, false);
            c.method_25294(48, y + 39, 220, y + 40, -16117736);
            // Copied into a local so the click lambda captures a fixed value.
            String who = last.contact();
            hits.add(new Hit(0, y, 220, 40, () -> openThread(who)));
            y += 40;
        }

        // Online users without an existing chat are listed below the threads
        List<String> others = new ArrayList<>();
        for (String name : phone.onlineUsers()) {
            // Both sides are lowercased with Locale.ROOT, so the match does not depend on the
            // default locale's case rules.
            if (!inChats.contains(name.toLowerCase(Locale.ROOT))) others.add(name);
        }
        if (others.isEmpty() || y + 30 > 446) return;
        c.method_51433(field_22793, "ONLINE WITH DRADANOR", 14, y + 8, -8416860, false);
        y += 22;
        for (String name : others) {
            if (y + 28 > 446) return;
            boolean hot = mx >= 0 && mx < 220 && my >= y && my < y + 28;
            c.method_25294(0, y, 220, y + 28, hot ? -14669002 : -15854047);
            avatar(c, name, 12, y + 4, 20);
            Glass.rounded(c, 28, y + 18, 34, y + 24, 3, -13577896);
            c.method_51433(field_22793, name, 40, y + 10, -1, false);
            hits.add(new Hit(0, y, 220, 28, () ->
                    openThread(PhoneModule.telegramThread(name))));
            y += 28;
        }
    }

    /**
     * Draws a compose bar and Post button, then the feed of posts with like toggles, then any
     * exposed posts with a stats row under the first.
     */
    private void drawX(class_332 c, float mx, float my) {
        drawCentered(c, field_22793, "X", 110, 44, 1.8F, -1);
        c.method_25294(0, 58, 220, 59, -13683914);

        Glass.rounded(c, 10, 64, 162, 84, 10, xFocused ? -14671065 : -15329252);
        // Trimmed from the front to 140 px, so the end of a long draft stays in view.
        String draft = xDraft;
        while (field_22793.method_1727(draft) > 140 && draft.length() > 1) draft = draft.substring(1);
        // The placeholder shows only when the draft is empty and the box is unfocused; a focused
        // empty box shows the cursor at x=18.
        if (xDraft.isEmpty() && !xFocused) {
            c.method_51433(field_22793, "What's happening?", 18, 70, -9341317, false);
        } else {
            c.method_51433(field_22793, draft, 18, 70, -1578518, false);
        }
        if (xFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cx = 18 + field_22793.method_1727(draft);
            c.method_25294(cx, 69, cx + 1, 79, 0xFF1D9BF0);
        }
        hits.add(new Hit(10, 64, 152, 20, () -> xFocused = true));

        boolean postHot = mx >= 168 && mx < 210 && my >= 64 && my < 84;
        // A blank draft gets its own button colour, but the Post hit is still added; phone.postX
        // decides whether posting fails.
        Glass.rounded(c, 168, 64, 210, 84, 10,
                xDraft.isBlank() ? -15839880 : (postHot ? 0xFF1A8CD8 : 0xFF1D9BF0));
        // Centres the label on x=189, the middle of the 168-210 button.
        c.method_51433(field_22793, "Post", 189 - field_22793.method_1727("Post") / 2, 70, 0xFFFFFFFF, false);
        hits.add(new Hit(168, 64, 42, 20, this::postX));
        c.method_25294(0, 90, 220, 91, -13683914);

        List<String> exposed = phone.exposePosts();
        c.method_44379(0, 92, 220, 450);
        // The feed is clipped to 92-450 and starts 6 px below the clip top, shifted up by scroll.
        int y = 98 - scroll;
        for (PhoneModule.XPost post : phone.xPosts()) {
            avatar(c, post.author, 10, y, 22);
            c.method_51433(field_22793, post.author, 38, y + 1, -1, false);
            c.method_51433(field_22793, "@" + post.author.toLowerCase(Locale.ROOT) + " \u00b7 " + ago(post.time),
                    42 + field_22793.method_1727(post.author), y + 1, -9341317, false);
            List<class_5481> lines = field_22793.method_1728(
                    class_2561.method_43470(post.text), 172);
            for (int l = 0; l < lines.size(); l++) {
                c.method_51430(field_22793, lines.get(l), 38, y + 13 + l * 10, -1578518, false);
            }
            // 13 px header, 10 per line and 2 spare; a three-line post advances 45 px before its
            // like row.
            y += 13 + lines.size() * 10 + 2;
            String heart = (post.liked ? "\u2665 " : "\u2661 ") + compact(post.likes);
            c.method_51433(field_22793, heart, 38, y + 2, post.liked ? -452480 : -9341317, false);
            // The like hit area starts 4 px left of and 1 px above the heart text, and is the text
            // width plus 8 wide.
            hits.add(new Hit(34, y - 1, field_22793.method_1727(heart) + 8, 12, () -> {
                post.liked = !post.liked;
                // The count moves by one in the same direction as the toggle, so repeated taps
                // return it to where it started.
                post.likes += post.liked ? 1 : -1;
            }));
            // 14 px for the like row, then a divider 3 px lower and 9 px until the next post.
            y += 14;
            c.method_25294(0, y + 3, 220, y + 4, -13683914);
            y += 9;
        }
        // Without exposed posts the feed ends here, and the caught-up line appears only when there
        // are no posts at all.
        if (exposed == null) {
            if (phone.xPosts().isEmpty()) {
                String none = "You're all caught up";
                c.method_51433(field_22793, none, (220 - field_22793.method_1727(none)) / 2, y + 20, -9341317, false);
            }
            c.method_44380();
            // Adding scroll back gives the content's unscrolled end. Content ending at 600 with
            // scroll 0 gives maxScroll 156 against the 444 limit.
            maxScroll = Math.max(0, y + scroll - 444);
            hits.removeIf(h -> {
                if (h.y() > 91 && h.y() < 98) {}
                return false;
            });
            return;
        }
        // Exposed posts follow the regular feed and all share one author label and the exposedAt
        // time.
        for (int i = 0; i < exposed.size(); i++) {
            avatar(c, "ZachXBT", 10, y, 22);
            c.method_51433(field_22793, "ZachXBT", 38, y + 1, -1, false);
            int bx = 38 + field_22793.method_1727("ZachXBT") + 3;
            Glass.rounded(c, bx, y + 1, bx + 8, y + 9, 4, 0xFF1D9BF0);
            c.method_51433(field_22793, "@zachxbt \u00b7 " + ago(phone.exposedAt()), bx + 11, y + 1, -9341317, false);
            List<class_5481> lines = field_22793.method_1728(
                    class_2561.method_43470(exposed.get(i)), 172);
            for (int l = 0; l < lines.size(); l++) {
                c.method_51430(field_22793, lines.get(l), 38, y + 13 + l * 10, -1578518, false);
            }
            y += 13 + lines.size() * 10 + 2;
            if (i == 0) {
                // Indexes 0 to 3 are read, so exposeStats must return at least four values.
                long[] stats = phone.exposeStats();
                String row = compact(stats[0]) + " replies   " + compact(stats[1]) + " reposts   "
                        + compact(stats[2]) + " likes   " + compact(stats[3]) + " views";
                c.method_51433(field_22793, field_22793.method_27523(row, 176), 38, y + 2, -9341317, false);
                y += 14;
            }
            c.method_25294(0, y + 3, 220, y + 4, -13683914);
            y += 9;
        }

        c.method_44380();
        // Uses the same limit formula as the no-exposed branch above.
        maxScroll = Math.max(0, y + scroll - 444);
    }

    private String xDraft = "";
    private boolean xFocused;
    private static final int SP_GREEN = 0xFF1ED760;
    private static final int SP_MUTED = 0xFFB3B3B3;
    private static final int SP_BG = 0xFF121212;
    private float spMouseX;
    private boolean spVolumeDrag;

    /**
     * phone.postX returns null on success or an error message. On error the message is shown and
     * the draft, focus and scroll are left as they were.
     */
    private void postX() {
        String err = phone.postX(xDraft);
        if (err != null) {
            say(err);
            return;
        }
        xDraft = "";
        xFocused = false;
        // Returns the feed to its top.
        scroll = 0;
        LarpSounds.play(LarpSounds.PHONE_TAP, 1.3F, 0.5F);
    }

    /**
     * Target state of the full player; spPlayerAnim eases toward 1 when this is true and toward 0
     * when it is false.
     */
    private boolean spPlayerOpen = true;
    private float spPlayerAnim = 1F;
    private float spListAnim;
    /**
     * spList is the playlist that should be open, while spListShown keeps the last one drawn so it
     * can finish sliding out after spList becomes null.
     */
    private SpotifyWeb.Playlist spList;
    private SpotifyWeb.Playlist spListShown;
    private int spScroll;
    private int spListScroll;
    private int spMaxScroll;
    private int spListMaxScroll;
    /**
     * 0 means no previous frame, so the next frame's dt is 0 and the animations do not jump.
     */
    private long spLastFrame;
    private String spStatus;
    private long spStatusAt;

    /**
     * Returns Spotify to the open player with no playlist, zero scroll and a fresh frame clock.
     */
    private void spotifyReset() {
        spPlayerOpen = true;
        spPlayerAnim = 1F;
        spList = null;
        spListShown = null;
        spListAnim = 0F;
        spScroll = 0;
        spListScroll = 0;
        spLastFrame = 0L;
    }

    /**
     * Smoothstep easing: 0 stays 0, 0.5 stays 0.5 and 1 stays 1, while 0.25 becomes about 0.156.
     */
    private static float smooth(float t) {
        return t * t * (3F - 2F * t);
    }

    /**
     * Moves linearly at 4.2 units per second and clamps at the target, so a full 0 to 1 slide
     * takes about 0.24 s and never overshoots.
     */
    private static float approach(float from, float to, float dt) {
        float step = dt * 4.2F;
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    private void drawSpotify(class_332 c, float mx, float my) {
        long now = System.nanoTime();
        // dt is capped at 0.05 s, so a stalled frame advances an animation by at most 0.21.
        float dt = spLastFrame == 0L ? 0F : Math.min(0.05F, (now - spLastFrame) / 1_000_000_000F);
        spLastFrame = now;
        spPlayerAnim = approach(spPlayerAnim, spPlayerOpen ? 1F : 0F, dt);
        spListAnim = approach(spListAnim, spList != null ? 1F : 0F, dt);
        // The shown playlist is cleared only after its slide-out has fully reached 0.
        if (spList != null) {
            spListShown = spList;
        } else if (spListAnim == 0F) {
            spListShown = null;
        }
        float pa = smooth(spPlayerAnim);
        float pl = smooth(spListAnim);

        String msg = SpotifyWeb.status();
        // A new status text restarts the toast timer; the same text repeated does not.
        if (msg != null && !msg.equals(spStatus)) {
            spStatus = msg;
            spStatusAt = System.currentTimeMillis();
        }
        if (spStatus != null && System.currentTimeMillis() - spStatusAt > 4500L) {
            // The shared status is cleared only if it still holds the expiring text, so a newer
            // message is not wiped.
            if (spStatus.equals(SpotifyWeb.status())) SpotifyWeb.clearStatus();
            spStatus = null;
        }

        c.method_44379(0, 0, 220, 464);
        Glass.rounded(c, 0, 0, 220, 464, 26, SP_BG);
        boolean shown = Spotify.active();
        // While the player is not fully open, the library slides left by up to 70 px as the
        // playlist slides in from the right edge, and the library is skipped once the playlist
        // fully covers it.
        if (pa < 1F) {
            if (pl < 1F) layer(c, -pl * 70F, 0F, spPlayerAnim == 0F && spListAnim == 0F, mx, my,
                    (ox, oy) -> drawSpotifyLibrary(c, ox, oy, shown));
            if (spListShown != null) {
                // The dim overlay's alpha grows to 144 at full slide and is shifted into the top
                // byte of the colour.
                int dim = Math.round(pl * 144F);
                if (dim > 0) c.method_25294(0, 0, 220, 464, dim << 24);
                layer(c, (1F - pl) * 220F, 0F, spPlayerAnim == 0F && spListAnim == 1F, mx, my,
                        (ox, oy) -> drawSpotifyPlaylist(c, ox, oy, spListShown, shown));
            }
            // The mini player rises by up to 344 px as the full player opens and receives 1 - pa.
            if (shown) layer(c, 0F, pa * -344F, spPlayerAnim == 0F, mx, my,
                    (ox, oy) -> drawSpotifyMini(c, ox, oy, 1F - pa));
        }
        // The full player slides up from below: at pa = 0.5 it is offset by 232 px.
        if (pa > 0F) layer(c, 0F, (1F - pa) * 464F, spPlayerAnim == 1F, mx, my,
                (ox, oy) -> drawSpotifyPlayer(c, ox, oy));
        if (spStatus != null) {
            // The toast is fitted to 180 px, padded 16 px wider and centred horizontally at y=372.
            String text = fitText(spStatus, 180);
            int tw = field_22793.method_1727(text) + 16;
            int toastY = 372;
            Glass.rounded(c, (220 - tw) / 2, toastY, (220 + tw) / 2, toastY + 18, 9, 0xF0282828);
            c.method_51433(field_22793, text, (220 - field_22793.method_1727(text)) / 2, toastY + 5, -1, false);
        }
        c.method_44380();
    }

    // Draws a shifted layer; hit areas added by a non-interactive layer are dropped again
    private void layer(class_332 c, float dx, float dy, boolean interactive, float mx, float my, SpLayer draw) {
        // Passing -1000 as the mouse position makes hover checks inside the page fail, and
        // truncating back to the earlier size drops its clicks.
        int before = hits.size();
        c.method_51448().pushMatrix();
        c.method_51448().translate(dx, dy);
        draw.draw(interactive ? mx : -1000F, interactive ? my : -1000F);
        c.method_51448().popMatrix();
        if (!interactive) while (hits.size() > before) hits.removeLast();
    }

    /**
     * Shows one of four states: a setup guide with no client ID, a sign-in prompt, a loading line
     * while playlists are null, or the scrollable playlist list.
     */
    private void drawSpotifyLibrary(class_332 c, float mx, float my, boolean miniShown) {
        Glass.rounded(c, 0, 0, 220, 464, 26, SP_BG);
        spotifyLogo(c, 14, 36, 18, SP_BG);
        scaled(c, "Your Library", 38, 38, 1.4F, -1);
        // The bottom reserves 70 px when the mini player is shown and 20 px otherwise.
        int bottom = 464 - (miniShown ? 70 : 20);

        if (!SpotifyWeb.hasClientId()) {
            drawSpotifyConnect(c, mx, my, 66);
            return;
        }
        if (!SpotifyWeb.signedIn()) {
            int y = 90;
            drawCentered(c, field_22793, "See your playlists here", 110, y, 1.2F, -1);
            List<class_5481> lines = field_22793.method_1728(
                    class_2561.method_43470("Sign in with Spotify to open Liked Songs and your playlists from the phone."), 180);
            for (int i = 0; i < lines.size(); i++) {
                c.method_51430(field_22793, lines.get(i),
                        (220 - field_22793.method_30880(lines.get(i))) / 2, y + 16 + i * 11, SP_MUTED, false);
            }
            int py = y + 26 + lines.size() * 11;
            boolean waiting = SpotifyWeb.signingIn();
            // No action is passed while sign-in is waiting, so the pill cannot start a second
            // sign-in.
            pill(c, waiting ? "Waiting for browser..." : "Sign in with Spotify", 35, py, 150, mx, my,
                    waiting ? null : SpotifyWeb::signIn);
            String change = "Use a different Client ID";
            int tw = field_22793.method_1727(change);
            c.method_51433(field_22793, change, (220 - tw) / 2, py + 34, SP_MUTED, false);
            hits.add(new Hit((220 - tw) / 2 - 4, py + 30, tw + 8, 16, this::pasteSpotifyClientId));
            return;
        }
        List<SpotifyWeb.Playlist> lists = SpotifyWeb.playlists();
        if (lists == null) {
            // A refresh is requested only when none is running, because this branch is reached on
            // every frame until playlists arrive.
            if (!SpotifyWeb.busy()) SpotifyWeb.refreshPlaylists();
            drawCentered(c, field_22793, "Loading your library...", 110, 120, 1F, SP_MUTED);
            return;
        }
        String refresh = SpotifyWeb.busy() ? "..." : "\u21bb";
        boolean rh = mx >= 190 && mx < 212 && my >= 34 && my < 54;
        drawCentered(c, field_22793, refresh, 201, 44, 1.3F, rh ? -1 : SP_MUTED);
        hits.add(new Hit(190, 34, 22, 20, SpotifyWeb::refreshPlaylists));

        int top = 62;
        int rowH = 48;
        c.method_44379(0, top, 220, bottom);
        // 48-pixel rows start 4 px under the top of 62, shifted up by spScroll.
        int y = top + 4 - spScroll;
        for (SpotifyWeb.Playlist p : lists) {
            if (y + rowH > top && y < bottom) {
                // Hover is limited to the part of the row inside the clip band.
                boolean hot = mx >= 0 && mx < 220 && my >= Math.max(y, top) && my < Math.min(y + rowH, bottom);
                if (hot) c.method_25294(0, y, 220, y + rowH, SP_ROW_HOT);
                playlistCover(c, p, 12, y + 5, 38);
                c.method_51433(field_22793, fitText(p.name(), 150), 58, y + 13, p.equals(spList) ? SP_GREEN : -1, false);
                // The entry with id "liked" shows its song count where other playlists show the
                // owner.
                String sub = "Playlist \u00b7 " + (p.id().equals("liked") ? p.count() + " songs" : p.owner());
                c.method_51433(field_22793, fitText(sub, 150), 58, y + 25, SP_MUTED, false);
                // A row is clickable only while at most half of it is cut off, and its hit is
                // clipped to the band. With top 62, a row at y=40 qualifies and gets a hit from 62
                // with height 26.
                if (y >= top - rowH / 2 && y + rowH <= bottom + rowH / 2) hits.add(new Hit(0, Math.max(y, top),
                        220, Math.min(y + rowH, bottom) - Math.max(y, top), () -> openSpotifyPlaylist(p)));
            }
            y += rowH;
        }
        c.method_44380();
        // The content's unscrolled end minus the bottom, plus 6 px of padding.
        spMaxScroll = Math.max(0, y + spScroll - bottom + 6);
    }

    private static final int SP_ROW_HOT = 0xFF1F1F1F;

    /**
     * Sets both the target and the shown playlist at once so it draws immediately, resets its
     * scroll and asks for its songs.
     */
    private void openSpotifyPlaylist(SpotifyWeb.Playlist p) {
        spList = p;
        spListShown = p;
        spListScroll = 0;
        SpotifyWeb.loadSongs(p);
    }

    /**
     * Walks the setup steps, wrapping each to 174 px at 11 px per line; the null entry marks where
     * the clickable redirect line is drawn.
     */
    private void drawSpotifyConnect(class_332 c, float mx, float my, int y) {
        Glass.rounded(c, 12, y, 208, y + 230, 12, 0xFF1E1E1E);
        c.method_51433(field_22793, "Connect your Spotify", 22, y + 12, -1, false);
        String[] steps = {
                "1. Open the Spotify developer dashboard and make an app (any name).",
                "2. Add this Redirect URI (tap to copy):",
                null,
                "3. Tick Web API, save, then copy its Client ID.",
                "4. Tap Paste Client ID below."
        };
        int ly = y + 30;
        for (String step : steps) {
            if (step == null) {
                String uri = "http://127.0.0.1:43821/callback";
                boolean hot = mx >= 22 && mx < 22 + field_22793.method_1727(uri) && my >= ly - 2 && my < ly + 10;
                c.method_51433(field_22793, uri, 22, ly, hot ? 0xFF3BE477 : SP_GREEN, false);
                hits.add(new Hit(20, ly - 2, field_22793.method_1727(uri) + 4, 12, () -> {
                    // Copies the redirect text to the clipboard.
                    field_22787.field_1774.method_1455(uri);
                    say("Copied");
                }));
                ly += 14;
                continue;
            }
            for (class_5481 line : field_22793.method_1728(class_2561.method_43470(step), 174)) {
                c.method_51430(field_22793, line, 22, ly, SP_MUTED, false);
                ly += 11;
            }
            ly += 3;
        }
        pill(c, "Open dashboard", 22, ly + 6, 176, mx, my, SpotifyWeb::openDashboard);
        pill(c, "Paste Client ID", 22, ly + 34, 176, mx, my, this::pasteSpotifyClientId);
    }

    private void pasteSpotifyClientId() {
        // setClientId reports whether the clipboard text was accepted, and the toast says which
        // case happened.
        if (SpotifyWeb.setClientId(field_22787.field_1774.method_1460())) say("Client ID saved");
        else say("Copy the Client ID first (32 letters and numbers)");
    }
}
