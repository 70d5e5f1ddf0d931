package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.module.combat.BodyguardModule;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/// The one reader for the PC's media controls, shared between the HUD elements that show it: it follows
/// the playing track, pulls the album art, and sends the control keys. It only runs while something holds
/// it, and stops polling in low-power mode.
final class MediaSource {
    static final class_2960 ART = class_2960.method_60655("dradanor", "media_art");
    static final class_2960 ROUND_ART = class_2960.method_60655("dradanor", "media_art_round");
    private static final int ROUND_SIZE = 48;
    private static final int POLL = 250;

    /**
     * Owners holding the reader. A set, so acquiring twice with the same owner counts once and a
     * single release drops it; the thread stops only when the set is empty.
     */
    private static final Set<Object> USERS = new HashSet<>();
    private static final ConcurrentLinkedQueue<Integer> CONTROLS = new ConcurrentLinkedQueue<>();
    private static volatile Thread reader;
    private static volatile WindowsMedia.Track track;
    private static volatile WindowsMedia.Art art;
    private static WindowsMedia.Art uploadedArt;
    private static boolean hasArt;

    private MediaSource() {
    }

    static void acquire(Object owner) {
        USERS.add(owner);
        // Only one reader thread at a time. With neither player supported no thread starts, so
        // control() drops keys and track stays null.
        if (reader != null || !(WindowsMedia.supported() || MacSpotify.supported())) {
            return;
        }
        Thread thread = new Thread(MediaSource::read, "dradanor media");
        // Daemon, so a running reader never keeps the game from exiting.
        thread.setDaemon(true);
        reader = thread;
        thread.start();
    }

    static void release(Object owner) {
        USERS.remove(owner);
        if (!USERS.isEmpty() || reader == null) {
            return;
        }
        reader.interrupt();
        // Clearing reader ends the loop through its reader == self check even if the interrupt
        // lands outside a sleep, and lets a later acquire start a fresh thread.
        reader = null;
        CONTROLS.clear();
        track = null;
        art = null;
    }

    /// What any element showing media should use: our own now-playing track when there is one, otherwise
    /// whatever the PC is playing.
    static WindowsMedia.Track track() {
        WindowsMedia.Track ours = NowPlaying.track();
        return ours != null ? ours : track;
    }

    static void control(int virtualKey) {
        if (reader != null) {
            CONTROLS.add(virtualKey);
        }
    }

    static double position(WindowsMedia.Track track) {
        double position = track.position();
        // Extrapolates from the last report: position 30 s, updated 2000 ms ago and playing gives
        // 32.0. A length of zero or less counts as unknown, so only the lower bound of 0 applies.
        if (track.playing()) {
            position += (System.currentTimeMillis() - track.updated()) / 1000.0;
        }
        return class_3532.method_15350(position, 0, track.length() > 0 ? track.length() : Double.MAX_VALUE);
    }

    /// Uploads the current album art when it's new, and whether there is any. Call from the render thread.
    static boolean prepareArt() {
        WindowsMedia.Art latest = NowPlaying.track() != null ? NowPlaying.art() : art;
        // Compared by identity: a new fetch brings a new object, so the same reference means it is
        // already uploaded.
        if (latest == uploadedArt) {
            return hasArt;
        }
        uploadedArt = latest;
        // Reset first so a failed upload reports no art and isn't retried for the same object.
        hasArt = false;
        if (latest == null) {
            return false;
        }
        try {
            class_1011 image = new class_1011(latest.width(), latest.height(), false);
            for (int y = 0; y < latest.height(); y++) {
                for (int x = 0; x < latest.width(); x++) {
                    image.method_61941(x, y, latest.pixels()[y * latest.width() + x]);
                }
            }
            upload(ART, image);
            upload(ROUND_ART, round(latest));
            hasArt = true;
        } catch (Exception e) {
            DradaNor.LOGGER.debug("Couldn't load album art", e);
        }
        return hasArt;
    }

    private static void upload(class_2960 id, class_1011 image) {
        class_1043 texture = new class_1043(() -> "dradanor media art", image);
        class_310.method_1551().method_1531().method_4616(id, texture);
        texture.method_4524();
    }

    /// The art cropped to a circle with a soft edge, box-averaged down to about ROUND_SIZE across.
    private static class_1011 round(WindowsMedia.Art source) {
        // Only whole factors, never upscaled: width 300 gives factor 6 and size 50, width 40 gives
        // factor 1 and size 40. Both sides come from the shorter side, and only the top-left
        // size*factor square is read.
        int side = Math.min(source.width(), source.height());
        int factor = Math.max(1, side / ROUND_SIZE);
        int size = side / factor;
        class_1011 image = new class_1011(size, size, false);
        float half = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int r = 0, g = 0, b = 0;
                for (int sy = 0; sy < factor; sy++) {
                    for (int sx = 0; sx < factor; sx++) {
                        int pixel = source.pixels()[(y * factor + sy) * source.width() + x * factor + sx];
                        r += pixel >> 16 & 0xFF;
                        g += pixel >> 8 & 0xFF;
                        b += pixel & 0xFF;
                    }
                }
                int samples = factor * factor;
                float distance = (float) Math.hypot(x + 0.5f - half, y + 0.5f - half);
                // Opaque where a pixel centre is within half - 0.5 of the middle, clear beyond
                // half + 0.5, a one-pixel ramp between.
                int alpha = (int) (class_3532.method_15363(half - distance + 0.5f, 0, 1) * 255);
                image.method_61941(x, y, (alpha << 24) | (r / samples << 16) | (g / samples << 8) | b / samples);
            }
        }
        return image;
    }

    private static void read() {
        Thread self = Thread.currentThread();
        MediaPlayer media = MediaPlayer.forThisPc();
        if (media == null) {
            return;
        }
        try {
            if (!media.open()) {
                DradaNor.LOGGER.warn("Couldn't reach the PC's media controls");
                return;
            }
            String lastKey = null;
            int artTries = 0;
            // The player is asked at most every POLL ms (or its own interval, if longer); a control press
            // brings the next poll forward to shortly after it.
            long nextPoll = 0;
            // Runs until release clears reader or a newer thread replaces it.
            while (reader == self) {
                if (BodyguardModule.lowPower()) {
                    // In low-power mode, drop what's known and stop polling.
                    track = null;
                    art = null;
                    lastKey = null;
                    // Presses made while in low power are dropped, not replayed when polling
                    // resumes.
                    CONTROLS.clear();
                    Thread.sleep(1000);
                    continue;
                }
                boolean controlled = false;
                for (Integer slot; (slot = CONTROLS.poll()) != null; ) {
                    media.control(slot);
                    controlled = true;
                }
                if (controlled) {
                    // Min keeps an earlier scheduled poll. The 150 ms gives the player time to act
                    // on the key before it is read back.
                    nextPoll = Math.min(nextPoll, System.currentTimeMillis() + 150);
                }
                if (System.currentTimeMillis() >= nextPoll) {
                    WindowsMedia.Track current = media.track();
                    track = current;
                    // A new title|artist pair clears the art and its retry count.
                    String key = current == null ? null : current.title() + "|" + current.artist();
                    if (!Objects.equals(key, lastKey)) {
                        lastKey = key;
                        art = null;
                        artTries = 0;
                    }
                    // At most 5 art fetches per track, one per poll, while it is still missing.
                    if (current != null && art == null && artTries < 5) {
                        artTries++;
                        art = media.art();
                    }
                    nextPoll = System.currentTimeMillis() + Math.max(POLL, media.pollMillis());
                }
                Thread.sleep(30);
            }
        } catch (InterruptedException ignored) {
        } catch (Throwable e) {
            DradaNor.LOGGER.warn("Stopped reading the PC's media controls", e);
        } finally {
            // Reached on every exit, including a failed open(), an interrupt and any error.
            media.close();
        }
    }
}
