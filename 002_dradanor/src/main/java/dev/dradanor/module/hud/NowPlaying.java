package dev.dradanor.module.hud;

/**
 * The song the mod itself is playing (an emote's music), kept for the HUD's media elements while it
 * plays.
 */
public final class NowPlaying {
    private static volatile String title;
    private static volatile String artist;
    private static volatile double length;
    /** Resource path of the cover, or null when the song has none. */
    private static volatile String art;
    private static volatile long started;

    private NowPlaying() {
    }

    /** A song started now: its title, artist, length in seconds and cover path (may be null). */
    public static void set(String title, String artist, double length, String art) {
        NowPlaying.title = title;
        NowPlaying.artist = artist;
        NowPlaying.length = length;
        NowPlaying.art = art;
        NowPlaying.started = System.currentTimeMillis();
    }

    /** No song of ours is playing any more. */
    public static void clear() {
        title = null;
        artist = null;
        length = 0;
        art = null;
        started = 0;
    }
}
