package dev.dradanor.module.render;

/**
 * The small-caps letters servers use for "fancy" text, and the plain letters they stand for. Each
 * small cap is one char, so folding keeps every index of the text.
 */
public final class SmallCaps {
    private static final String PLAIN = "abcdefghijklmnopqrstuvwxyz";
    private static final String SMALL = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";

    private SmallCaps() {
    }

    /** The text with each small cap turned into its plain lowercase letter. */
    public static String fold(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int at = SMALL.indexOf(c);
            out.append(at >= 0 ? PLAIN.charAt(at) : c);
        }
        return out.toString();
    }

    /** The text with each letter, either case, written as its small cap. */
    public static String to(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int at = PLAIN.indexOf(Character.toLowerCase(c));
            out.append(at >= 0 ? SMALL.charAt(at) : c);
        }
        return out.toString();
    }
}
