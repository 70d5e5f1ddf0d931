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

    /** Our song as the media elements show a track: playing, the position counted from its start; null when none. */
    public static WindowsMedia.Track track() {
        String t = title;
        if (t == null) return null;
        long now = System.currentTimeMillis();
        return new WindowsMedia.Track(t, artist, (now - started) / 1000.0, length, true, now);
    }

    /** Our song's cover, read from its resource path; null when it has none or it can't be read. */
    public static synchronized WindowsMedia.Art art() {
        String path = art;
        if (path == null) return null;
        // Read once per cover, so the same object comes back until the song changes.
        if (path.equals(coverPath)) return cover;
        coverPath = path;
        cover = readArt(path);
        return cover;
    }

    private static String coverPath;
    private static WindowsMedia.Art cover;

    private static WindowsMedia.Art readArt(String path) {
        try (java.io.InputStream in = NowPlaying.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path)) {
            java.awt.image.BufferedImage image = in == null ? null : javax.imageio.ImageIO.read(in);
            if (image == null) return null;
            int w = image.getWidth(), h = image.getHeight();
            return new WindowsMedia.Art(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
