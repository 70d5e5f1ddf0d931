package net.minecraft.util;

/**
 * Stand-in for the game's StringUtil, written from this project's calls alone.
 */
public final class StringUtil {
    private StringUtil() {}

    /** Ticks as a clock, at that many ticks a second: "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTickDuration(int ticks, float ticksPerSecond) {
        int seconds = (int) Math.floor(ticks / ticksPerSecond);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? String.format(java.util.Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(java.util.Locale.ROOT, "%d:%02d", minutes, seconds);
    }
}
