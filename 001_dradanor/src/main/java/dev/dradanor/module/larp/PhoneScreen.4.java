package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.module.hud.Spotify;
import dev.dradanor.module.hud.SpotifyWeb;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * A fully-drawn Spotify phone in a 220x464 window. It shows what {@link Spotify} reports as
 * playing and steers it, or plays a playlist you pick.
 *
 * <p>Everything on it is drawn with fills, text and self-drawn glyphs. Glyphs that depend on
 * the GUI scale are rasterized through {@link UiScale}.
 */
public class PhoneScreen extends class_437 {

    /** A clickable region and what clicking it does. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            // Half-open: the right and bottom edges belong to the next region.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final List<Hit> hits = new ArrayList<>();

    // Volume slider drag.
    private float spMouseX;
    private boolean spVolumeDrag;

    private boolean spPlayerOpen = true;
    private SpotifyWeb.Playlist spList;
    private int spListScroll;
    private int spListMaxScroll;

    // --- Spotify clickable regions -----------------------------------------------------------

    private void pill(class_332 context, String label, int x, int y, int w,
                      float mx, float my, Runnable action) {
        // A pill without an action is greyed, never hot, and gets no hit region.
        boolean hot = action != null && mx >= x && mx < x + w && my >= y && my < y + 24;
        Glass.rounded(context, x, y, x + w, y + 24, 12, action == null ? 0xFF2A2A2A : hot ? 0xFF3BE477 : 0xFF1ED760);
        context.method_51433(this.field_22793, label, x + (w - this.field_22793.method_1727(label)) / 2, y + 8, action == null ? 0xFFB3B3B3 : 0xFF000000, false);
        if (action != null) this.hits.add(new Hit(x, y, w, 24, action));
    }

    /** A playlist's cover: the liked-songs gradient, its artwork, or a plain note fallback. */
    private void playlistCover(class_332 context, SpotifyWeb.Playlist p, int x, int y, int size) {
        // The "liked" id gets a drawn gradient and heart instead of artwork.
        if (p.id().equals("liked")) {
            roundedGradient(context, x, y, x + size, y + size, 3, 0xFF4B1CF2, 0xFF8FC9C0);
            drawCentered(context, this.field_22793, "\u2665", x + size / 2f, y + size / 2f + 0.5f, size / 18f, 0xFFFFFFFF);
            return;
        }
        var cover = SpotifyWeb.cover(p.image());
        if (cover != null) {
            int n = SpotifyWeb.coverSize(p.image());
            // The whole n x n texture is scaled into the size x size square.
            context.method_25302(class_10799.field_56883, cover, x, y, 0, 0, size, size, n, n, n, n);
        } else {
            Glass.rounded(context, x, y, x + size, y + size, 3, 0xFF282828);
            drawCentered(context, this.field_22793, "\u266a", x + size / 2f, y + size / 2f, size / 20f, 0xFF7F7F7F);
        }
    }

    /** A playlist opened as a page: a gradient header with the playlist, then every song as
     * its own row - click a song to play it, the big circled play button to play the lot. */
    private void drawSpotifyPlaylist(class_332 context, float mx, float my,
                             SpotifyWeb.Playlist p, boolean miniShown) {
        // The list is clipped above the mini player when it is shown.
        Glass.rounded(context, 0, 0, 220, 464, 26, 0xFF121212);
        // The list ends at 394 with the mini player shown, and at 444 without it.
        int bottom = 464 - (miniShown ? 70 : 20);
        context.method_44379(0, 30, 220, bottom);
        // Scrolling moves everything up by the scroll amount. The header scrolls along with the
        // songs.
        int y = -spListScroll;
        // Gradient header with the cover art, name, info and the play button.
        roundedGradient(context, 0, y, 220, y + 230, 0,
                p.id().equals("liked") ? 0xFF3A2380 : 0xFF2E2E3A, 0xFF121212);
        int cover = 116;
        playlistCover(context, p, (220 - cover) / 2, y + 48, cover);
        scaled(context, fitText(p.name(), 115), 16, y + 176, 1.3f, 0xFFFFFFFF);
        List<SpotifyWeb.Song> songs = SpotifyWeb.songs(p.id());
        // With a blank owner, only the song count is shown.
        String sub = (p.owner().isBlank() ? "" : p.owner() + " \u00b7 ") + p.count() + " songs";
        context.method_51433(this.field_22793, fitText(sub, 150), 16, y + 194, 0xFFB3B3B3, false);
        int px = 186, py = y + 186;
        boolean hotPlay = Math.hypot(mx - px, my - py) < 17;
        Glass.rounded(context, px - 17, py - 17, px + 17, py + 17, 17, hotPlay ? 0xFF3BE477 : 0xFF1ED760);
        triangle(context, px - 5, py - 7, 13, 14, true, 0xFF000000);
        this.hits.add(new Hit(px - 17, py - 17, 34, 34, () -> SpotifyWeb.play(p, null)));
        y += 216;
        if (songs == null) {
            context.method_51433(this.field_22793, "Loading...", 16, y + 10, 0xFFB3B3B3, false); y += 30;
        } else if (songs.isEmpty()) {
            context.method_51433(this.field_22793, "Nothing here", 16, y + 10, 0xFFB3B3B3, false); y += 30;
        }
        // The row being played is highlighted, so the page points at where you are.
        String playing = Spotify.active() ? Spotify.title() : null;
        if (songs != null) for (SpotifyWeb.Song song : songs) {
            // Only rows that overlap the visible band from 30 to bottom are drawn and made
            // clickable. The rest just advance y.
            if (y + 34 > 30 && y < bottom) {
                // Hover is limited to the visible part of the row, so a half-hidden row does not
                // light up from outside the list.
                boolean hot = mx >= 0 && mx < 220 && my >= Math.max(y, 30) && my < Math.min(y + 34, bottom);
                if (hot) context.method_25294(0, y, 220, y + 34, 0xFF1F1F1F);
                class_2960 art = SpotifyWeb.cover(song.image());
                if (art != null) {
                    int n = SpotifyWeb.coverSize(song.image());
                    context.method_25302(class_10799.field_56883, art, 12, y + 4, 0, 0, 26, 26, n, n, n, n);
                } else {
                    Glass.rounded(context, 12, y + 4, 38, y + 30, 2, 0xFF282828);
                }
                // Rows are matched to the playing track by name alone, so songs with the same
                // title are all highlighted.
                boolean now = song.name().equals(playing);
                context.method_51433(this.field_22793, fitText(song.name(), 160), 46, y + 7, now ? 0xFF1ED760 : 0xFFFFFFFF, false);
                context.method_51433(this.field_22793, fitText(song.artists(), 160), 46, y + 19, 0xFFB3B3B3, false);
                // Only the visible part is clickable, so rows can't steal clicks outside the list.
                int top = Math.max(y, 30), end = Math.min(y + 34, bottom);
                // A row needs more than 8 visible pixels to be clickable, so a sliver at an edge
                // cannot start a song.
                if (end - top > 8) this.hits.add(new Hit(0, top, 220, end - top, () -> SpotifyWeb.play(p, song.uri())));
            }
            y += 34;
        }
        context.method_44380();
        // Adding the scroll back to y gives the content height before scrolling. For example, ten
        // songs end at 216 + 340 = 556. With the mini player shown, bottom is 394, so the maximum
        // scroll is 556 - 394 + 6 = 168. Short content gives 0.
        this.spListMaxScroll = Math.max(0, y + spListScroll - bottom + 6);
        Glass.rounded(context, 8, 34, 30, 56, 11, 0x90000000);
        chevronLeft(context, 18, 45, 0xFFFFFFFF);
        // Added after the clip ends, so the back button stays clickable over the scrolled list.
        this.hits.add(new Hit(6, 32, 28, 26, () -> this.spList = null));
    }

    /** The mini player strip over the library: cover, title, play/pause, progress. Click it
     * to open the full player. */
    private void drawSpotifyMini(class_332 context, float mx, float my, float shown) {
        int x1 = 8, x2 = 212, y1 = 398, y2 = 440;
        int alpha = Math.round(255 * shown);
        // Rounds down to nothing below about 3% shown. Skipping the draw also adds no hit regions,
        // so a fading strip cannot be clicked.
        if (alpha < 8) return;  // practically invisible: don't draw the strip
        int bg = Spotify.artColor();
        // The fade alpha replaces the art colour's own alpha.
        Glass.rounded(context, x1, y1, x2, y2, 8, (alpha << 24) | (bg & 0x00FFFFFF));
        // The strip opens the player, its cover and text included, just not the button.
        this.hits.add(new Hit(x1, y1, x2 - x1 - 36, y2 - y1, () -> this.spPlayerOpen = true));
        if (Spotify.prepareArt()) {
            int n = Spotify.artSize();
            context.method_25302(class_10799.field_56883, Spotify.ART, x1 + 6, y1 + 6, 0, 0, 30, 30, n, n, n, n);
        } else {
            Glass.rounded(context, x1 + 6, y1 + 6, x1 + 36, y1 + 36, 3, 0xFF282828);
        }
        int fade = alpha << 24;
        context.method_51433(this.field_22793, fitText(Spotify.title(), x2 - x1 - 90), x1 + 44, y1 + 10, fade | 0x00FFFFFF, false);
        context.method_51433(this.field_22793, fitText(Spotify.artist(), x2 - x1 - 90), x1 + 44, y1 + 22, fade | 0x00B3B3B3, false);
        int cx = x2 - 20, cy = (y1 + y2) / 2;
        boolean hot = mx >= cx - 14 && mx < cx + 14 && my >= cy - 14 && my < cy + 14;
        int ink = fade | (hot ? 0x00FFFFFF : 0x00E6E6E6);
        if (Spotify.playing()) {
            context.method_25294(cx - 5, cy - 6, cx - 2, cy + 6, ink);
            context.method_25294(cx + 2, cy - 6, cx + 5, cy + 6, ink);
        } else {
            triangle(context, cx - 4, cy - 6, 11, 12, true, ink);
        }
        this.hits.add(new Hit(cx - 16, cy - 16, 32, 32, Spotify::playPause));
        // The line under the strip is progress, not a seek bar; it is only drawn when the
        // song's length is known.
        double length = Spotify.length();
        if (length > 0) {
            // The fill is the elapsed fraction, clamped to 0..1, of the 192 px track width.
            int filled = x1 + 6 + (int)Math.round((x2 - x1 - 12) * net.minecraft.class_3532.method_15350(Spotify.position() / length, 0, 1));
            context.method_25294(x1 + 6, y2 - 2, x2 - 6, y2 - 1, fade | 0x004D4D4D);
            context.method_25294(x1 + 6, y2 - 2, filled, y2 - 1, fade | 0x00FFFFFF);
        }
    }

    /** The full player: a colour of the art washes down behind, the album up top, the cover
     * big in the middle, a seekable progress bar with times, big controls, the volume slider
     * and the device line. With nothing playing it shows a hint instead. */
    private void drawSpotifyPlayer(class_332 context, float mx, float my) {
        // Stored so the seek and volume click actions, created during this draw, can read the
        // current mouse x when they run.
        this.spMouseX = mx;
        boolean active = Spotify.active();
        roundedGradient(context, 0, 0, 220, 464, 26, active ? Spotify.artColor() : 0xFF1A1A1A, 0xFF121212);
        // The pull-down handle back to the library.
        boolean hotDown = mx >= 6 && mx < 34 && my >= 30 && my < 56;
        chevronDown(context, 20, 42, hotDown ? 0xFFFFFFFF : 0xE0FFFFFF);
        this.hits.add(new Hit(6, 30, 28, 26, () -> this.spPlayerOpen = false));
        if (!active) {
            int logo = 64;
            spotifyLogo(context, (220 - logo) / 2, 120, logo, 0xFF121212);
            boolean supported = Spotify.supported();
            String head = supported ? "Nothing playing" : "Not on this computer";
            drawCentered(context, this.field_22793, head, 110f, 210f, 1.3f, 0xFFFFFFFF);
            List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(supported
                    ? "Open Spotify on your PC and play something, or pick a playlist from your library."
                    : "The Spotify app works with Spotify on Windows and Mac."), 180);
            for (int l = 0; l < lines.size(); l++) {
                context.method_51430(this.field_22793, lines.get(l), (220 - this.field_22793.method_30880(lines.get(l))) / 2, 228 + l * 11, 0xFFB3B3B3, false);
            }
            if (supported) {
                // The buttons sit below the wrapped hint lines. For example, two lines end at 250,
                // and the first button starts at 258.
                int by = 236 + lines.size() * 11;
                pill(context, "Open Spotify", 55, by, 110, mx, my, () -> {
                    Spotify.launch();
                    say("Opening Spotify...");
                });
                pill(context, "Your Library", 55, by + 30, 110, mx, my, () -> this.spPlayerOpen = false);
            }
            return;
        }

        // Where it is playing, then the album.
        String from = "PLAYING FROM YOUR PC";
        context.method_51448().pushMatrix();
        context.method_51448().translate(110, 36);
        context.method_51448().scale(0.75f, 0.75f);
        // Drawn at minus half its width, so the text is centred on the translated point.
        context.method_51433(this.field_22793, from, -this.field_22793.method_1727(from) / 2, 0, 0xE0FFFFFF, false);
        context.method_51448().popMatrix();
        String album = Spotify.album();
        if (!album.isBlank()) {
            String shown = fitText(album, 140);
            context.method_51433(this.field_22793, shown, (220 - this.field_22793.method_1727(shown)) / 2, 46, 0xFFFFFFFF, false);
        }

        // Cover: big, with a soft shadow under it.
        int art = 180;
        int ax = 20, ay = 64;
        Glass.draw(context, ax, ay, ax + art, ay + art, 4, 0x60000000, true);
        if (Spotify.prepareArt()) {
            int n = Spotify.artSize();
            context.method_25302(class_10799.field_56883, Spotify.ART, ax, ay, 0, 0, art, art, n, n, n, n);
        } else {
            Glass.rounded(context, ax, ay, ax + art, ay + art, 4, 0xFF282828);
            drawCentered(context, this.field_22793, "\u266a", ax + art / 2f, ay + art / 2f, 4f, 0xFF7F7F7F);
        }

        // Title and artist.
        int ty = ay + art + 16;
        scaled(context, fitText(Spotify.title(), 138), 20, ty, 1.3f, 0xFFFFFFFF);
        context.method_51433(this.field_22793, fitText(Spotify.artist(), 180), 20, ty + 16, 0xFFB3B3B3, false);

        // Progress: a seekable bar, full width, with the two times under it.
        double length = Spotify.length();
        double position = Spotify.position();
        int bx1 = 20, bx2 = 200, by = ty + 36;
        boolean overBar = mx >= bx1 - 2 && mx < bx2 + 2 && my >= by - 6 && my < by + 9;
        Glass.rounded(context, bx1, by, bx2, by + 3, 1, 0x4DFFFFFF);
        // With an unknown length, the fill stays at the bar's start. No seek region or times are
        // added.
        int filled = length > 0 ? bx1 + (int) Math.round((bx2 - bx1) * net.minecraft.class_3532.method_15350(position / length, 0, 1)) : bx1;
        if (filled > bx1) Glass.rounded(context, bx1, by, filled, by + 3, 1, overBar ? 0xFF1ED760 : 0xFFFFFFFF);
        if (overBar) Glass.rounded(context, filled - 4, by - 3, filled + 4, by + 5, 4, 0xFFFFFFFF);
        if (length > 0) {
            // The seek target is read when the click fires, from the mouse x stored on the last
            // draw, not from the x at draw time. For example, a click at x 110 gives (110 - 20) /
            // 180 = 0.5, half the song's length. The hit region is 2 px wider than the bar on each
            // side, so the ratio is clamped to 0..1.
            this.hits.add(new Hit(bx1 - 2, by - 6, bx2 - bx1 + 4, 15, () -> Spotify.seek(net.minecraft.class_3532.method_15350((double) (this.spMouseX - bx1) / (bx2 - bx1), 0, 1) * length)));
            String at = clock(position);
            String left = "-" + clock(Math.max(0, length - position));
            context.method_51448().pushMatrix();
            context.method_51448().translate(bx1, by + 8);
            context.method_51448().scale(0.75f, 0.75f);
            context.method_51433(this.field_22793, at, 0, 0, 0xFFB3B3B3, false);
            // Under the 0.75 scale, the 180 px bar is 240 units wide, so this right-aligns the
            // remaining time with the bar's end.
            context.method_51433(this.field_22793, left, (int) ((bx2 - bx1) / 0.75f) - this.field_22793.method_1727(left), 0, 0xFFB3B3B3, false);
            context.method_51448().popMatrix();
        }

        // Controls: prev, the big white play, next.
        int cy = by + 40, cx = 110;
        boolean playing = Spotify.playing();
        boolean hotPlay = Math.hypot(mx - cx, my - cy) < 20;
        Glass.rounded(context, cx - 20, cy - 20, cx + 20, cy + 20, 20, hotPlay ? 0xFFF0F0F0 : 0xFFFFFFFF);
        if (playing) {
            context.method_25294(cx - 6, cy - 7, cx - 2, cy + 7, 0xFF000000);
            context.method_25294(cx + 2, cy - 7, cx + 6, cy + 7, 0xFF000000);
        } else {
            triangle(context, cx - 5, cy - 8, 14, 16, true, 0xFF000000);
        }
        this.hits.add(new Hit(cx - 20, cy - 20, 40, 40, Spotify::playPause));
        int px = cx - 62;
        boolean hotPrev = mx >= px - 14 && mx < px + 14 && my >= cy - 14 && my < cy + 14;
        context.method_25294(px - 8, cy - 7, px - 6, cy + 7, hotPrev ? 0xFFFFFFFF : 0xFFE0E0E0);
        triangle(context, px - 6, cy - 7, 13, 14, false, hotPrev ? 0xFFFFFFFF : 0xFFE0E0E0);
        this.hits.add(new Hit(px - 14, cy - 14, 28, 28, Spotify::previous));
        int nx = cx + 62;
        boolean hotNext = mx >= nx - 14 && mx < nx + 14 && my >= cy - 14 && my < cy + 14;
        triangle(context, nx - 7, cy - 7, 13, 14, true, hotNext ? 0xFFFFFFFF : 0xFFE0E0E0);
        context.method_25294(nx + 6, cy - 7, nx + 8, cy + 7, hotNext ? 0xFFFFFFFF : 0xFFE0E0E0);
        this.hits.add(new Hit(nx - 14, cy - 14, 28, 28, Spotify::next));

        // Volume: a slider under the controls, with speaker glyphs at either end. A negative
        // volume means it can't be changed right now.
        int vy = cy + 38, vx1 = 40, vx2 = 180;
        float volume = Spotify.volume();
        // While dragging, the slider follows the mouse rather than the reported volume. The value
        // is clamped to 0..1 and sent to Spotify on every frame.
        if (this.spVolumeDrag) {
            volume = net.minecraft.class_3532.method_15363((mx - vx1) / (float)(vx2 - vx1), 0f, 1f);
            Spotify.setVolume(volume);
        }
        boolean overVolume = this.spVolumeDrag || mx >= vx1 - 4 && mx < vx2 + 4 && my >= vy - 7 && my < vy + 8;
        speaker(context, 22, vy + 1, 0, 0xFFB3B3B3);
        speaker(context, 192, vy + 1, 2, 0xFFB3B3B3);
        Glass.rounded(context, vx1, vy, vx2, vy + 3, 1, 0x4DFFFFFF);
        // A negative volume adds no hit region, so the slider cannot be grabbed. Hovering over it
        // shows a hint instead of the knob.
        if (volume >= 0) {
            int knob = vx1 + Math.round((vx2 - vx1) * volume);
            if (knob > vx1) Glass.rounded(context, vx1, vy, knob, vy + 3, 1, overVolume ? 0xFF1ED760 : 0xFFFFFFFF);
            if (overVolume) Glass.rounded(context, knob - 4, vy - 3, knob + 4, vy + 5, 4, 0xFFFFFFFF);
            this.hits.add(new Hit(vx1 - 4, vy - 7, vx2 - vx1 + 8, 15, () -> { this.spVolumeDrag = true; Spotify.setVolume((this.spMouseX - vx1) / (float)(vx2 - vx1)); }));
        } else if (overVolume) {
            String why = "Play something to change the volume";
            context.method_51448().pushMatrix();
            context.method_51448().translate(110, vy + 7);
            context.method_51448().scale(0.75f, 0.75f);
            context.method_51433(this.field_22793, why, -this.field_22793.method_1727(why) / 2, 0, 0xFFB3B3B3, false);
            context.method_51448().popMatrix();
        }

        // The device line at the bottom, in green.
        String device = "Listening on this computer";
        context.method_51433(this.field_22793, device, (220 - this.field_22793.method_1727(device)) / 2, vy + 20, 0xFF1ED760, false);
    }

    /** A tiny speaker glyph: a small rectangle and a cone, with sound waves for waves>=1.
     * @param color ARGB. */
    private static void speaker(class_332 context, int x, int y, int waves, int color) {
        context.method_25294(x, y - 1, x + 2, y + 2, color);
        context.method_25294(x + 2, y - 2, x + 3, y + 3, color);
        context.method_25294(x + 3, y - 3, x + 4, y + 4, color);
        for (int w = 1; w <= waves; w++) {
            // Wave w stands 2w pixels right of the cone, with a half height of 1 + w. Its top and
            // bottom tips step one pixel back toward the cone.
            int wx = x + 4 + w * 2, h = 1 + w;
            context.method_25294(wx, y - h + 1, wx + 1, y + h, color);
            context.method_25294(wx - 1, y - h, wx, y - h + 1, color);
            context.method_25294(wx - 1, y + h, wx, y + h + 1, color);
        }
    }

    /** A left-pointing chevron (the back button), drawn at device resolution. */
    private static void chevronLeft(class_332 context, int cx, int cy, int color) {
        int d = dev.dradanor.gui.UiScale.density();
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        // The stroke is at least 2 device pixels: 2 at density 1, 3 at 2, 4 at 3.
        int h = 5 * d, t = Math.max(2, (d * 3 / 2));
        for (int i = 0; i <= h; i++) {
            // Each step moves one device pixel right and one pixel further from the centre row,
            // for both arms. This forms a 45 degree point on the left.
            int x = cx * d - h / 2 + i, y = cy * d;
            context.method_25294(x, y - i - t / 2, x + t, y - i + t / 2 + 1, color);
            context.method_25294(x, y + i - t / 2, x + t, y + i + t / 2 + 1, color);
        }
        context.method_51448().popMatrix();
    }

    /** The downward chevron that pulls the player down, at device resolution. */
    private static void chevronDown(class_332 context, int cx, int cy, int color) {
        int d = dev.dradanor.gui.UiScale.density();
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        int w = 6 * d, t = Math.max(2, (d * 3 / 2));
        for (int i = 0; i <= w; i++) {
            // Each step moves one pixel down while both arms close in by one pixel, meeting at the
            // bottom centre.
            int x = cx * d, y = cy * d - w / 2 + i;
            context.method_25294(x - w + i - t / 2, y, x - w + i + t / 2 + 1, y + t, color);
            context.method_25294(x + w - i - t / 2, y, x + w - i + t / 2 + 1, y + t, color);
        }
        context.method_51448().popMatrix();
    }

    // --- helpers -----------------------------------------------------------------------------

    private String fitText(String text, int width) {
        if (this.field_22793.method_1727(text) <= width) return text;
        // Cuts the text to leave room for the ellipsis, so the result still fits the width.
        return this.field_22793.method_27523(text, width - this.field_22793.method_1727("...")) + "...";
    }

    private static String clock(double seconds) {
        // Fractional seconds are dropped. For example, 125.9 s shows as "2:05".
        int total = (int) seconds;
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
    }

    /** A filled triangle pointing right (or left when not {@code right}), widest at the middle
     * row, rasterized at device resolution so the edges stay smooth. */
    private static void triangle(class_332 context, int x, int y, int w, int h, boolean right, int color) {
        int d = dev.dradanor.gui.UiScale.density();
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        int pw = w * d, ph = h * d, px = x * d, py = y * d;
        for (int row = 0; row < ph; row++) {
            // Width of row = full at the middle, zero at the top and bottom edges.
            float t = 1f - Math.abs((row + 0.5f) / ph * 2f - 1f);
            int len = Math.round(pw * t);
            // Rows that round to zero width are skipped.
            if (len <= 0) continue;
            if (right) context.method_25294(px, py + row, px + len, py + row + 1, color);
            else context.method_25294(px + pw - len, py + row, px + pw, py + row + 1, color);
        }
        context.method_51448().popMatrix();
    }

    /** The Spotify logo: a green circle with three arcs in {@code ink}, drawn at device
     * resolution. */
    public static void spotifyLogo(class_332 context, int x, int y, int size, int ink) {
        Glass.rounded(context, x, y, x + size, y + size, size / 2, 0xFF1ED760);
        int d = UiScale.density();
        context.method_51448().pushMatrix();
        context.method_51448().scale(1f / d, 1f / d);
        float s = size * d;
        float ox = x * d;
        float oy = y * d;
        // Each arc: vertical centre, width and thickness, as fractions of the logo size.
        float[][] arcs = {{0.29f, 0.64f, 0.105f}, {0.47f, 0.54f, 0.085f}, {0.635f, 0.44f, 0.07f}};
        for (float[] a : arcs) {
            float half = a[1] * s / 2f;
            float thick = a[2] * s;
            float mid = oy + a[0] * s;
            float cx = ox + s * 0.5f;
            // Each arc dips down by a fifth of its width at the ends, forming an upward bulge.
            float drop = a[1] * s * 0.2f;
            // One device-pixel column per step across the arc's width.
            for (int px = Math.round(cx - half); px < Math.round(cx + half); px++) {
                float t = (px + 0.5f - cx) / half;
                // The stroke thins toward the ends, to 70% of its thickness at the arc's edges.
                float th = thick * (1f - 0.3f * t * t);
                float top = mid + drop * t * t - th / 2f;
                context.method_25294(px, Math.round(top), px + 1, Math.round(top + th), ink);
            }
        }
        context.method_51448().popMatrix();
    }

    private String search = "";
    private boolean searchFocused;
}
