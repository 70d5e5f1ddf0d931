package net.minecraft.client.resources.language;

/**
 * Stand-in for the game's I18n, written from this project's calls alone: no language files here, so a
 * key reads as itself.
 */
public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        return args.length == 0 ? key : key + " " + java.util.Arrays.toString(args);
    }
}
