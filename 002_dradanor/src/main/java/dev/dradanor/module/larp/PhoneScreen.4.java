package dev.dradanor.module.larp;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {

    int SCREEN_W = 220;
    int SCREEN_H = 464;
    int corner = 26;
    boolean desktop;

    /**
     * Contains uses half-open bounds, so touching rectangles never both match a point.
     */
    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
    final List<Hit> hits = new ArrayList<>();
    float spMouseX;
    boolean spVolumeDrag;

    // Spotify app: the player, or a library of playlists with the mini player below.
    boolean spPlayerOpen = true;
    SpotifyWeb.Playlist spList;
    int spListScroll, spListMaxScroll;

    void pill(GuiGraphicsExtractor context, String label, int x, int y, int w,
                      float mx, float my, Runnable action) {
        // A pill without an action is grey, never highlighted, and adds no hit.
        boolean hot = action != null && mx >= x && mx < x + w && my >= y && my < y + 24;
        Glass.rounded(context, x, y, x + w, y + 24, 12,
                action == null ? 0xFF2A2A2A : hot ? 0xFF3BE477 : 0xFF1ED760);
        context.text(font, label, x + (w - font.width(label)) / 2, y + 8,
                action == null ? 0xFFB3B3B3 : 0xFF000000, false);
        if (action != null) hits.add(new Hit(x, y, w, 24, action));
    }

    void playlistCover(GuiGraphicsExtractor context, SpotifyWeb.Playlist p, int x, int y, int size) {
        // The "liked" playlist gets a gradient with a heart instead of fetched art.
        if (p.id().equals("liked")) {
            roundedGradient(context, x, y, x + size, y + size, 3, 0xFF4B1CF2, 0xFF8FC9C0);
            drawCentered(context, font, "\u2665", x + size / 2f, y + size / 2f + 0.5f,
                    size / 18f, 0xFFFFFFFF);
            return;
        }
        Identifier cover = SpotifyWeb.cover(p.image());
        if (cover != null) {
            int n = SpotifyWeb.coverSize(p.image());
            // The whole n by n texture is scaled into the size by size square.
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
        Glass.rounded(context, 0, 0, SCREEN_W, SCREEN_H, corner, 0xFF121212);
        // The list stops 70 pixels above the bottom when the mini player is shown, and 20 pixels
        // above otherwise.
        int bottom = SCREEN_H - (miniShown ? 70 : 20);
        context.enableScissor(0, 30, SCREEN_W, bottom);
        // Content is laid out from the scroll offset. The scissor hides everything above the top
        // bar at 30 and below bottom.
        int y = -spListScroll;
        roundedGradient(context, 0, y, SCREEN_W, y + 230, 0,
                p.id().equals("liked") ? 0xFF3A2380 : 0xFF2E2E3A, 0xFF121212);
        int cover = 116;
        int cx = (SCREEN_W - cover) / 2;
        playlistCover(context, p, cx, y + 48, cover);
        // The title is drawn at 1.3 times scale, so the unscaled width it may use is divided by
        // 1.3 to fit once scaled.
        scaled(context, fitText(p.name(), (int) ((SCREEN_W - 70) / 1.3f)), 16, y + 176, 1.3f, 0xFFFFFFFF);
        List<SpotifyWeb.Song> songs = SpotifyWeb.songs(p.id());
        String sub = (p.owner().isBlank() ? "" : p.owner() + " \u00b7 ") + p.count() + " songs";
        context.text(font, fitText(sub, SCREEN_W - 70), 16, y + 194, 0xFFB3B3B3, false);
        int px = SCREEN_W - 34, py = y + 186;
        boolean hotPlay = Math.hypot(mx - px, my - py) < 17;
        Glass.rounded(context, px - 17, py - 17, px + 17, py + 17, 17,
                hotPlay ? 0xFF3BE477 : 0xFF1ED760);
        triangle(context, px - 5, py - 7, 13, 14, true, 0xFF000000);
        hits.add(new Hit(px - 17, py - 17, 34, 34, () -> SpotifyWeb.play(p, null)));
        y += 216;
        // Null songs mean the list hasn't arrived yet. An empty list means the playlist has no
        // songs.
        if (songs == null) {
            context.text(font, "Loading...", 16, y + 10, 0xFFB3B3B3, false);
            y += 30;
        } else if (songs.isEmpty()) {
            context.text(font, "Nothing here", 16, y + 10, 0xFFB3B3B3, false);
            y += 30;
        }
        String playing = Spotify.active() ? Spotify.title() : null;
        if (songs != null) for (SpotifyWeb.Song song : songs) {
            // Only rows that overlap the visible band from 30 to bottom are drawn or made
            // clickable. Every row still advances y, so the content height stays right for the
            // scroll limit.
            if (y + 34 > 30 && y < bottom) {
                boolean hot = mx >= 0 && mx < SCREEN_W
                        && my >= Math.max(y, 30) && my < Math.min(y + 34, bottom);
                if (hot) context.fill(0, y, SCREEN_W, y + 34, 0xFF1F1F1F);
                Identifier art = SpotifyWeb.cover(song.image());
                if (art != null) {
                    int n = SpotifyWeb.coverSize(song.image());
                    context.blit(RenderPipelines.GUI_TEXTURED, art, 12, y + 4,
                            0, 0, 26, 26, n, n, n, n);
                } else {
                    Glass.rounded(context, 12, y + 4, 38, y + 30, 2, 0xFF282828);
                }
                // Playing is null when nothing is active, so no row is highlighted then.
                boolean now = song.name().equals(playing);
                context.text(font, fitText(song.name(), SCREEN_W - 60), 46, y + 7,
                        now ? 0xFF1ED760 : 0xFFFFFFFF, false);
                context.text(font, fitText(song.artists(), SCREEN_W - 60), 46, y + 19,
                        0xFFB3B3B3, false);
                int top = Math.max(y, 30), end = Math.min(y + 34, bottom);
                // The hit covers only the row's visible part between the header line at 30 and the
                // bottom. Rows showing 8 pixels or fewer get no hit, so a sliver at the edge can't
                // start a song.
                if (end - top > 8) hits.add(new Hit(0, top, SCREEN_W, end - top,
                        () -> SpotifyWeb.play(p, song.uri())));
            }
            y += 34;
        }
        context.disableScissor();
        // The loop leaves y at the content's end in screen coordinates, so adding the scroll back
        // gives its unscrolled end. For example, 20 songs with the mini player shown end at 216 +
        // 20 * 34 = 896, and bottom is 394, so the maximum scroll is 896 - 394 + 6 = 508.
        spListMaxScroll = Math.max(0, y + spListScroll - bottom + 6);
        // The back button is drawn after the scissor ends, so it stays fixed above the scrolling
        // content.
        Glass.rounded(context, 8, 34, 30, 56, 11, 0x90000000);
        chevronLeft(context, 18, 45, 0xFFFFFFFF);
        hits.add(new Hit(6, 32, 28, 26, () -> spList = null));
    }

    /// Mini player pinned across the bottom of the screen.
    void drawSpotifyMini(GuiGraphicsExtractor context, float mx, float my, float shown) {
        int x1 = 8, x2 = SCREEN_W - 8, y1 = SCREEN_H - 66, y2 = SCREEN_H - 24;
        int alpha = Math.round(255 * shown);
        // A bar that is almost faded out is neither drawn nor clickable.
        if (alpha < 8) return;
        int bg = Spotify.artColor();
        // The art color keeps its RGB, and its alpha is replaced by the fade.
        Glass.rounded(context, x1, y1, x2, y2, 8, (alpha << 24) | (bg & 0xFFFFFF));
        // The tap area stops 36 pixels short of the right edge, so it doesn't cover the play/pause
        // button.
        hits.add(new Hit(x1, y1, x2 - x1 - 36, y2 - y1, () -> spPlayerOpen = true));
        if (Spotify.prepareArt()) {
            int n = Spotify.artSize();
            context.blit(RenderPipelines.GUI_TEXTURED, Spotify.ART, x1 + 6, y1 + 6,
                    0, 0, 30, 30, n, n, n, n);
        } else {
            Glass.rounded(context, x1 + 6, y1 + 6, x1 + 36, y1 + 36, 3, 0xFF282828);
        }
        int fade = alpha << 24;
        context.text(font, fitText(Spotify.title(), x2 - x1 - 90), x1 + 44, y1 + 10,
                fade | 0xFFFFFF, false);
        context.text(font, fitText(Spotify.artist(), x2 - x1 - 90), x1 + 44, y1 + 22,
                fade | 0xB3B3B3, false);
        int cx = x2 - 20, cy = (y1 + y2) / 2;
        boolean hot = mx >= cx - 14 && mx < cx + 14 && my >= cy - 14 && my < cy + 14;
        int ink = fade | (hot ? 0xFFFFFF : 0xE6E6E6);
        if (Spotify.playing()) {
            context.fill(cx - 5, cy - 6, cx - 2, cy + 6, ink);
            context.fill(cx + 2, cy - 6, cx + 5, cy + 6, ink);
        } else {
            triangle(context, cx - 4, cy - 6, 11, 12, true, ink);
        }
        hits.add(new Hit(cx - 16, cy - 16, 32, 32, Spotify::playPause));
        double length = Spotify.length();
        if (length > 0) {
            // The bar spans the inner width, so halfway through a track on the default 220-wide
            // screen fills 96 of 192 pixels.
            int filled = x1 + 6 + (int) Math.round((x2 - x1 - 12)
                    * Mth.clamp(Spotify.position() / length, 0, 1));
            context.fill(x1 + 6, y2 - 2, x2 - 6, y2 - 1, fade | 0x4D4D4D);
            context.fill(x1 + 6, y2 - 2, filled, y2 - 1, fade | 0xFFFFFF);
        }
    }

    /// The now playing view.
    void drawSpotifyPlayer(GuiGraphicsExtractor context, float mx, float my) {
        // The seek and volume actions read this field when they run rather than the mx of the
        // frame that made them, so they use the x of the latest draw.
        spMouseX = mx;
        boolean active = Spotify.active();
        roundedGradient(context, 0, 0, SCREEN_W, SCREEN_H, corner,
                active ? Spotify.artColor() : 0xFF1A1A1A, 0xFF121212);
        if (!desktop) {
            boolean hotDown = mx >= 6 && mx < 34 && my >= 30 && my < 56;
            chevronDown(context, 20, 42, hotDown ? 0xFFFFFFFF : 0xE0FFFFFF);
            hits.add(new Hit(6, 30, 28, 26, () -> spPlayerOpen = false));
        }
        if (!active) {
            int logo = 64;
            spotifyLogo(context, (SCREEN_W - logo) / 2, 120, logo, 0xFF121212);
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
                        228 + l * 11, 0xFFB3B3B3, false);
            if (supported) {
                // The buttons sit below however many lines the message wrapped to. The text starts
                // at 228 with 11 pixels per line, plus an 8-pixel gap.
                int by = 236 + lines.size() * 11;
                pill(context, "Open Spotify", (SCREEN_W - 110) / 2, by, 110, mx, my,
                        () -> { Spotify.launch(); say("Opening Spotify..."); });
                pill(context, "Your Library", (SCREEN_W - 110) / 2, by + 30, 110, mx, my,
                        () -> spPlayerOpen = false);
            }
            return;
        }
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
        // The art is a square that fits both dimensions. On the default 220 by 464 screen it is
        // min(180, 214) = 180.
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
        int ty = ay + art + 16;
        scaled(context, fitText(Spotify.title(), (int) ((SCREEN_W - 40) / 1.3f)),
                20, ty, 1.3f, 0xFFFFFFFF);
        context.text(font, fitText(Spotify.artist(), SCREEN_W - 40), 20, ty + 16,
                0xFFB3B3B3, false);
        double length = Spotify.length(), position = Spotify.position();
        int bx1 = 20, bx2 = SCREEN_W - 20, by = ty + 36;
        boolean overBar = mx >= bx1 - 2 && mx < bx2 + 2 && my >= by - 6 && my < by + 9;
        Glass.rounded(context, bx1, by, bx2, by + 3, 1, 0x4DFFFFFF);
        int filled = length > 0
                ? bx1 + (int) Math.round((bx2 - bx1) * Mth.clamp(position / length, 0, 1))
                : bx1;
        if (filled > bx1) Glass.rounded(context, bx1, by, filled, by + 3, 1,
                overBar ? 0xFF1ED760 : 0xFFFFFFFF);
        if (overBar) Glass.rounded(context, filled - 4, by - 3, filled + 4, by + 5, 4, 0xFFFFFFFF);
        if (length > 0) {
            hits.add(new Hit(bx1 - 2, by - 6, bx2 - bx1 + 4, 15,
                    () -> Spotify.seek(Mth.clamp((spMouseX - bx1) / (double) (bx2 - bx1), 0, 1) * length)));
            String at = clock(position);
            String left = "-" + clock(Math.max(0, length - position));
            context.pose().pushMatrix();
            context.pose().translate(bx1, by + 8);
            context.pose().scale(0.75f, 0.75f);
            context.text(font, at, 0, 0, 0xFFB3B3B3, false);
            // Inside the 0.75 scale, the bar's width becomes (bx2 - bx1) / 0.75. A 180-pixel bar
            // gives 240, so subtracting the label width aligns its right edge with bx2.
            context.text(font, left, (int) ((bx2 - bx1) / 0.75f) - font.width(left), 0, 0xFFB3B3B3, false);
            context.pose().popMatrix();
        }
        int cy = by + 40, cx = SCREEN_W / 2;
        boolean playing = Spotify.playing();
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
        int px = cx - 62;
        boolean hotPrev = mx >= px - 14 && mx < px + 14 && my >= cy - 14 && my < cy + 14;
        context.fill(px - 8, cy - 7, px - 6, cy + 7, hotPrev ? 0xFFFFFFFF : 0xFFE0E0E0);
        triangle(context, px - 6, cy - 7, 13, 14, false, hotPrev ? 0xFFFFFFFF : 0xFFE0E0E0);
        hits.add(new Hit(px - 14, cy - 14, 28, 28, Spotify::previous));
        int nx = cx + 62;
        boolean hotNext = mx >= nx - 14 && mx < nx + 14 && my >= cy - 14 && my < cy + 14;
        triangle(context, nx - 7, cy - 7, 13, 14, true, hotNext ? 0xFFFFFFFF : 0xFFE0E0E0);
        context.fill(nx + 6, cy - 7, nx + 8, cy + 7, hotNext ? 0xFFFFFFFF : 0xFFE0E0E0);
        hits.add(new Hit(nx - 14, cy - 14, 28, 28, Spotify::next));
        int vy = cy + 38, vx1 = 40, vx2 = SCREEN_W - 40;
        float volume = Spotify.volume();
        // While dragging, the knob follows the mouse each frame, and the clamp keeps the value
        // within 0 to 1.
        if (spVolumeDrag) {
            volume = Mth.clamp((mx - vx1) / (float) (vx2 - vx1), 0, 1);
            Spotify.setVolume(volume);
        }
        boolean overVolume = spVolumeDrag || (mx >= vx1 - 4 && mx < vx2 + 4 && my >= vy - 7 && my < vy + 8);
        speaker(context, 22, vy + 1, 0, 0xFFB3B3B3);
        speaker(context, SCREEN_W - 28, vy + 1, 2, 0xFFB3B3B3);
        Glass.rounded(context, vx1, vy, vx2, vy + 3, 1, 0x4DFFFFFF);
        // A negative volume means there is none to show. The slider then has no fill, knob or hit,
        // and hovering shows a hint instead.
        if (volume >= 0) {
            int knob = vx1 + Math.round((vx2 - vx1) * volume);
            if (knob > vx1) Glass.rounded(context, vx1, vy, knob, vy + 3, 1,
                    overVolume ? 0xFF1ED760 : 0xFFFFFFFF);
            if (overVolume) Glass.rounded(context, knob - 4, vy - 3, knob + 4, vy + 5, 4, 0xFFFFFFFF);
            hits.add(new Hit(vx1 - 4, vy - 7, vx2 - vx1 + 8, 15, () -> {
                spVolumeDrag = true;
                Spotify.setVolume((spMouseX - vx1) / (vx2 - vx1));
            }));
        } else if (overVolume) {
            String why = "Play something to change the volume";
            context.pose().pushMatrix();
            context.pose().translate(SCREEN_W / 2f, vy + 7);
            context.pose().scale(0.75f, 0.75f);
            context.text(font, why, -font.width(why) / 2, 0, 0xFFB3B3B3, false);
            context.pose().popMatrix();
        }
        String device = "Listening on this computer";
        context.text(font, device, (SCREEN_W - font.width(device)) / 2, vy + 20, 0xFF1ED760, false);
    }

    static void speaker(GuiGraphicsExtractor context, int x, int y, int waves, int color) {
        context.fill(x, y - 1, x + 2, y + 2, color);
        context.fill(x + 2, y - 2, x + 3, y + 3, color);
        context.fill(x + 3, y - 3, x + 4, y + 4, color);
        // Each wave sits 2 pixels further right and 2 pixels taller than the last. Zero waves
        // draws only the speaker body.
        for (int w = 1; w <= waves; w++) {
            int wx = x + 4 + w * 2, h = 1 + w;
            context.fill(wx, y - h + 1, wx + 1, y + h, color);
            context.fill(wx - 1, y - h, wx, y - h + 1, color);
            context.fill(wx - 1, y + h, wx, y + h + 1, color);
        }
    }

    /// Back arrow, two strokes meeting at a point on the left.
    static void chevronLeft(GuiGraphicsExtractor context, int cx, int cy, int color) {
        int d = UiScale.density();
        context.pose().pushMatrix();
        // Drawing at 1/d scale with coordinates multiplied by d lets the strokes step one device
        // pixel at a time instead of one GUI pixel.
        context.pose().scale(1f / d, 1f / d);
        // The stroke is at least 2 device pixels thick. At density 2, h is 10 and t is 3.
        int h = 5 * d, t = Math.max(2, d * 3 / 2);
        // Each step moves one pixel right and one pixel away from the center row in both
        // directions, giving two 45-degree strokes that meet at the left.
        for (int i = 0; i <= h; i++) {
            int x = cx * d - h / 2 + i, y = cy * d;
            context.fill(x, y - i - t / 2, x + t, y - i + t / 2 + 1, color);
            context.fill(x, y + i - t / 2, x + t, y + i + t / 2 + 1, color);
        }
        context.pose().popMatrix();
    }

    /// Down arrow, two equal strokes meeting at a point below.
    static void chevronDown(GuiGraphicsExtractor context, int cx, int cy, int color) {
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        int w = 6 * d, t = Math.max(2, d * 3 / 2);
        // Each step moves one pixel down and one pixel inward from both sides, so the strokes meet
        // at cx at the bottom.
        for (int i = 0; i <= w; i++) {
            int x = cx * d, y = cy * d - w / 2 + i;
            context.fill(x - w + i - t / 2, y, x - w + i + t / 2 + 1, y + t, color);
            context.fill(x + w - i - t / 2, y, x + w - i + t / 2 + 1, y + t, color);
        }
        context.pose().popMatrix();
    }

    // Search

    String search = "";
    boolean searchFocused;

    String fitText(String text, int width) {
        // Room for "..." is taken from the width, so the cut text plus the ellipsis still fits.
        if (font.width(text) <= width) return text;
        return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
    }

    /**
     * Fractions of a second are dropped, and minutes don't roll over into hours. For example,
     * 125.9 gives "2:05" and 3725 gives "62:05". Locale.ROOT keeps ASCII digits.
     */
    static String clock(double seconds) {
        int total = (int) seconds;
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
    }

    // Shapes

    /// A solid triangle pointing right (play) or left, filled row by row.
    static void triangle(GuiGraphicsExtractor context, int x, int y, int w, int h, boolean right, int color) {
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        int pw = w * d, ph = h * d, px = x * d, py = y * d;
        for (int row = 0; row < ph; row++) {
            // Rows are sampled at their centers, so t rises from near 0 at the edges to near 1 in
            // the middle. With h 14 at density 1, row 0 gets length 1 and row 6 gets 12 of 13.
            float t = 1f - Math.abs((row + 0.5f) / ph * 2f - 1f);
            int len = Math.round(pw * t);
            if (len > 0) {
                if (right) context.fill(px, py + row, px + len, py + row + 1, color);
                else context.fill(px + pw - len, py + row, px + pw, py + row + 1, color);
            }
        }
        context.pose().popMatrix();
    }

    public static void spotifyLogo(GuiGraphicsExtractor context,
                                   int x, int y, int size, int ink) {
        Glass.rounded(context, x, y, x + size, y + size, size / 2, 0xFF1ED760);
        int d = UiScale.density();
        context.pose().pushMatrix();
        context.pose().scale(1f / d, 1f / d);
        float s = size * d, ox = x * d, oy = y * d;
        // vertical position, width and thickness as fractions of size, shrinking as it goes down
        float[][] arcs = {{0.29f, 0.64f, 0.105f}, {0.47f, 0.54f, 0.085f}, {0.635f, 0.44f, 0.07f}};
        for (float[] a : arcs) {
            float half = a[1] * s / 2, thick = a[2] * s, mid = oy + a[0] * s, cx = ox + s * 0.5f;
            float drop = a[1] * s * 0.2f;
            for (int px = Math.round(cx - half); px < Math.round(cx + half); px++) {
                // Here t runs from -1 to 1 across the arc. Thickness tapers by up to 30 percent
                // toward the ends, and the top drops by up to 20 percent of the width there, so
                // each band bows upward.
                float t = (px + 0.5f - cx) / half;
                float th = thick * (1f - 0.3f * t * t);
                float top = mid + drop * t * t - th / 2;
                context.fill(px, Math.round(top), px + 1, Math.round(top + th), ink);
            }
        }
        context.pose().popMatrix();
    }

    boolean drawsModels() {
        return true;
    }

}
