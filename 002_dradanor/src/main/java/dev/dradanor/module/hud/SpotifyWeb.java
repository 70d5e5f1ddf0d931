package dev.dradanor.module.hud;

import java.util.List;
import net.minecraft.resources.Identifier;

/**
 * The Spotify Web API side of the phone's Spotify app: sign-in with the user's own Client ID, playlists,
 * songs and covers. The Spotify service is not reached from this build: sign-in and loading fail with a
 * status that says so, and there are no playlists, songs or covers.
 */
public final class SpotifyWeb {
    private static final String UNREACHABLE = "Spotify can't be reached from here";
    private static String clientId;
    private static String status;

    private SpotifyWeb() {
    }

    public record Playlist(String id, String name, String owner, int count, String image) {
    }

    public record Song(String name, String artists, String uri, String image) {
    }

    /** A note to show once, or null. */
    public static String status() {
        return status;
    }

    public static void clearStatus() {
        status = null;
    }

    public static boolean hasClientId() {
        return clientId != null;
    }

    /** Keeps a Client ID if the text is one (32 letters and digits); false otherwise. */
    public static boolean setClientId(String text) {
        String id = text == null ? "" : text.trim();
        if (!id.matches("[0-9a-zA-Z]{32}")) return false;
        clientId = id;
        return true;
    }

    public static void openDashboard() {
        status = "Open developer.spotify.com/dashboard in your browser";
    }

    public static void signIn() {
        status = UNREACHABLE;
    }

    public static boolean signingIn() {
        return false;
    }

    public static boolean signedIn() {
        return false;
    }

    public static boolean busy() {
        return false;
    }

    /** Your playlists (Liked Songs first); empty when none could be loaded. */
    public static List<Playlist> playlists() {
        return List.of();
    }

    public static void refreshPlaylists() {
        status = UNREACHABLE;
    }

    public static void loadSongs(Playlist playlist) {
        status = UNREACHABLE;
    }

    /** The songs of a loaded playlist, or null while not loaded. */
    public static List<Song> songs(String playlistId) {
        return null;
    }

    /** Plays the playlist, from a song (its uri) or from the start (null). */
    public static void play(Playlist playlist, String songUri) {
        status = UNREACHABLE;
    }

    /** The texture of a cover image URL, or null while it is not loaded. */
    public static Identifier cover(String imageUrl) {
        return null;
    }

    public static int coverSize(String imageUrl) {
        return 0;
    }
}
