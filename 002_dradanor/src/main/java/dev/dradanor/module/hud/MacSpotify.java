package dev.dradanor.module.hud;

import java.util.Locale;

/** Spotify's desktop app on a Mac, which answers to AppleScript. */
final class MacSpotify {
    private MacSpotify() {}

    /** Whether this PC is a Mac. */
    static boolean supported() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    }
}
