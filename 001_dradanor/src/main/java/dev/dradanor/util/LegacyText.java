/*
 * Converts between &-coded strings and styled components. parse walks the string once, gathering
 * plain characters into a run and flushing it as a styled part whenever a recognised code changes
 * the style. write visits each styled part of a component and prefixes it with codes. Both
 * directions share CODES and COLORS, so a palette colour comes back as the same code character.
 */
package dev.dradanor.util;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Legacy &amp;-codes: colour (&amp;0-&amp;f, &amp;#rrggbb) plus &amp;l &amp;o &amp;n &amp;m &amp;k,
 * reset by &amp;r. {@link #parse} builds a styled component for rendering; {@link #write} converts a
 * component back to the code string, expressing colour as a palette code on an exact match or as hex
 * otherwise, and styles as flags, each run prefixed with &amp;r.
 */
public final class LegacyText {

    /**
     * A character's position in this string is its palette index, so indexOf maps a code to COLORS
     * and charAt maps an index back to its code.
     */
    private static final String CODES = "0123456789abcdef";

    /** Legacy palette, indexed by code. */
    private static final int[] COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private LegacyText() {}

    /** Builds a component from an &amp;-coded string; unknown codes stay as plain text. */
    public static class_5250 parse(String text) {
        class_5250 out = class_2561.method_43473();
        class_2583 style = class_2583.field_24360;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An '&' in the last position has no code after it and is kept as text.
            if (c == '&' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                // Needs '&#' followed by six hex digits at i+2 through i+7, so i+8 must not exceed
                // the length. Example: in "&#ff8800x", i += 7 plus the loop's i++ lands on 'x'.
                if (code == '#' && i + 8 <= text.length() && isHex(text, i + 2, i + 8)) {
                    int rgb = Integer.parseInt(text.substring(i + 2, i + 8), 16);
                    flush(out, run, style);
                    // A colour starts from the empty style and drops any earlier flags, so "&l&cX"
                    // loses bold while "&c&lX" keeps both.
                    style = class_2583.field_24360.method_36139(rgb);
                    i += 7;
                    continue;
                }
                int color = CODES.indexOf(code);
                if (color >= 0) {
                    flush(out, run, style);
                    style = class_2583.field_24360.method_36139(COLORS[color]);
                    i++;
                    continue;
                }
                // Flags build on the current style, so they stack until a colour or &r replaces
                // it.
                class_2583 flagged = switch (code) {
                    case 'l' -> style.method_10982(true);
                    case 'o' -> style.method_10978(true);
                    case 'n' -> style.method_30938(true);
                    case 'm' -> style.method_36140(true);
                    case 'k' -> style.method_36141(true);
                    default -> null;
                };
                if (flagged != null) {
                    flush(out, run, style);
                    style = flagged;
                    i++;
                    continue;
                }
                // 'r' is neither a palette code nor a flag, so it reaches this check and resets
                // the style to empty.
                if (code == 'r') {
                    flush(out, run, style);
                    style = class_2583.field_24360;
                    i++;
                    continue;
                }
            }
            // An unrecognised pair such as "&z" falls through: the '&' is appended here and the
            // 'z' on the next pass.
            run.append(c);
        }
        flush(out, run, style);
        return out;
    }

    private static boolean isHex(String text, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    private static void flush(class_5250 out, StringBuilder run, class_2583 style) {
        // Skipping empty runs keeps consecutive codes from adding empty parts.
        if (run.isEmpty()) return;
        out.method_10852(class_2561.method_43470(run.toString()).method_10862(style));
        run.setLength(0);
    }

    /** Legacy-code string for a component. Colour is written as a palette code on an exact match, else as hex. */
    public static String write(class_2561 text) {
        StringBuilder out = new StringBuilder();
        text.method_27658((style, part) -> {
            // Every non-empty part gets a full prefix starting with &r, so no style leaks between
            // parts. Returning empty keeps the visit going through all parts.
            if (!part.isEmpty()) out.append(codes(style)).append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    private static String codes(class_2583 style) {
        StringBuilder out = new StringBuilder("&r");
        class_5251 color = style.method_10973();
        if (color != null) {
            // Masked to 24 bits before it is compared with the palette.
            int rgb = color.method_27716() & 0xFFFFFF;
            int named = -1;
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i] == rgb) named = i;
            }
            // A palette match is written as its code character; any other colour becomes six
            // lowercase hex digits, so 0x123456 gives &#123456.
            if (named >= 0) out.append('&').append(CODES.charAt(named));
            else out.append("&#").append(String.format(Locale.ROOT, "%06x", rgb));
        }
        // Flags follow the colour, because parse clears flags on a colour code; written the other
        // way round, the flags would be lost when parsed back.
        if (style.method_10984()) out.append("&l");
        if (style.method_10966()) out.append("&o");
        if (style.method_10965()) out.append("&n");
        if (style.method_10986()) out.append("&m");
        if (style.method_10987()) out.append("&k");
        return out.toString();
    }
}
