package dev.dradanor.module.hud;

import java.util.Locale;

/**
 * What the PC's media controls report: the playing track and its album art. The session itself is
 * Windows' media session, reachable only on Windows.
 */
public final class WindowsMedia {
    private WindowsMedia() {}

    /** A track: position and length in seconds, {@code updated} when the position was read (epoch ms). */
    public record Track(String title, String artist, double position, double length, boolean playing, long updated) {}

    /** Album art, {@code pixels} ARGB row by row. */
    public record Art(int width, int height, int[] pixels) {}

    /** Whether this PC runs Windows, whose media session this reads. */
    static boolean supported() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }
}
