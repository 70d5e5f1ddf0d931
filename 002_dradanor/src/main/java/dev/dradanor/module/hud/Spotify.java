package dev.dradanor.module.hud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.resources.Identifier;

/**
 * The Spotify desktop app, read and steered through the system's media control ({@code playerctl}).
 * It is polled once a second while any screen holds it (see {@link #acquire}). Where there is no
 * media control or no Spotify running, nothing is playing and every control does nothing.
 */
public final class Spotify {

    private Spotify() {}

    /** The texture the album art is drawn from. */
    public static final Identifier ART = Identifier.fromNamespaceAndPath("dradanor", "dynamic/spotify_art");

    private static final Set<Object> holders = ConcurrentHashMap.newKeySet();
    private static Thread poller;
    private static Boolean supported;

    private static volatile boolean active;
    private static volatile boolean playing;
    private static volatile String title = "";
    private static volatile String artist = "";
    private static volatile String album = "";
    /** Seconds. */
    private static volatile double length;
    private static volatile double position;
    /** 0 to 1, or -1 when unknown. */
    private static volatile float volume = -1F;

    /** Keeps the poll running while {@code holder} (a screen) shows Spotify. */
    public static synchronized void acquire(Object holder) {
        holders.add(holder);
        if (poller == null) {
            poller = new Thread(Spotify::poll, "dradanor spotify");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /** The poll stops once no holder is left. */
    public static void release(Object holder) {
        holders.remove(holder);
    }

    private static void poll() {
        try {
            while (!holders.isEmpty()) {
                read();
                Thread.sleep(1000);
            }
        } catch (InterruptedException ignored) {
        } finally {
            synchronized (Spotify.class) {
                poller = null;
            }
        }
    }

    /** One reading of the player: status, title, artist, album, length and position, volume. */
    private static void read() {
        String out = control("metadata", "--format",
                "{{status}}\t{{title}}\t{{artist}}\t{{album}}\t{{mpris:length}}\t{{position}}\t{{volume}}");
        String[] f = out == null ? new String[0] : out.split("\t", -1);
        if (f.length < 7) {
            active = false;
            playing = false;
            return;
        }
        playing = f[0].equals("Playing");
        title = f[1];
        artist = f[2];
        album = f[3];
        // Lengths and positions come in microseconds.
        length = number(f[4]) / 1_000_000D;
        position = number(f[5]) / 1_000_000D;
        volume = (float) number(f[6]);
        active = !title.isEmpty();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Runs playerctl on the Spotify player; its output, or null when it failed or isn't there. */
    private static String control(String... args) {
        String[] command = new String[args.length + 3];
        command[0] = "playerctl";
        command[1] = "-p";
        command[2] = "spotify";
        System.arraycopy(args, 0, command, 3, args.length);
        return run(command);
    }

    private static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (!p.waitFor(2, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return p.exitValue() == 0 ? out : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Runs a control off the render thread. */
    private static void later(String... args) {
        CompletableFuture.runAsync(() -> control(args));
    }

    /** Whether this system has the media control Spotify is steered through. */
    public static synchronized boolean supported() {
        if (supported == null) supported = run("playerctl", "--version") != null;
        return supported;
    }

    /** Starts the Spotify app; does nothing when it can't be started. */
    public static void launch() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String[] command = os.contains("win") ? new String[]{"cmd", "/c", "start", "spotify:"}
                : os.contains("mac") ? new String[]{"open", "-a", "Spotify"} : new String[]{"spotify"};
        try {
            new ProcessBuilder(command).start();
        } catch (IOException ignored) {
        }
    }

    public static boolean active() {
        return active;
    }

    public static boolean playing() {
        return playing;
    }

    public static String title() {
        return title;
    }

    public static String artist() {
        return artist;
    }

    public static String album() {
        return album;
    }

    public static double length() {
        return length;
    }

    public static double position() {
        return position;
    }

    public static float volume() {
        return volume;
    }

    public static void playPause() {
        playing = !playing;
        later("play-pause");
    }

    /** Jumps to {@code seconds} into the track. */
    public static void seek(double seconds) {
        position = Math.max(0, seconds);
        later("position", String.format(Locale.ROOT, "%.3f", position));
    }

    public static void setVolume(float value) {
        volume = Math.max(0F, Math.min(1F, value));
        later("volume", String.format(Locale.ROOT, "%.2f", volume));
    }

    /**
     * Whether the album art is ready in {@link #ART}. The art comes from Spotify's servers, which
     * aren't reached here, so it never is.
     */
    public static boolean prepareArt() {
        return false;
    }

    /** The art texture's side in pixels; 0 while there is none. */
    public static int artSize() {
        return 0;
    }

    /** The colour drawn behind the player: Spotify's green while a track is known. */
    public static int artColor() {
        return active ? 0xFF1DB954 : 0xFF1A1A1A;
    }

    /** Skips to the next track. */
    public static void next() {
        later("next");
    }

    /** Goes back to the previous track. */
    public static void previous() {
        later("previous");
    }
}
