package dev.dradanor.util;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_5251;
import net.minecraft.class_640;
import net.minecraft.class_642;

/**
 * Recognises DonutSMP staff by the colour of a rank symbol on their tab list entry.
 * <p>
 * Only active on DonutSMP. Ranks that were seen are remembered in a file so they can be looked up later.
 */
public final class DonutStaff {
    private static final Path FILE = FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("donut_staff.txt");
    private static final Map<String, String> SEEN = new LinkedHashMap<>();
    private static boolean loaded;

    private DonutStaff() {
    }

    public static boolean onDonut() {
        class_642 server = class_310.method_1551().method_1558();
        return server != null && server.field_3761 != null && server.field_3761.toLowerCase(Locale.ROOT).contains("donutsmp");
    }

    /**
     * The donut rank a tab entry shows for this player, or null when there is none.
     * <p>
     * The team prefix, team suffix and display name are checked in that order. A found rank is also written through, so it survives the player
     * leaving the tab list and can be consulted later.
     */
    public static String starRank(class_640 info) {
        if (info == null || !onDonut()) {
            return null;
        }

        List<class_2561> parts = new ArrayList<>();
        class_268 team = info.method_2955();

        if (team != null) {
            parts.add(team.method_1144());
            parts.add(team.method_1136());
        }

        if (info.method_2971() != null) {
            parts.add(info.method_2971());
        }

        String rank = null;

        for (class_2561 part : parts) {
            String r = star(part);

            if (r != null) {
                rank = r;
                break;
            }
        }

        if (rank != null) {
            remember(info.method_2966().name(), rank);
        }

        return rank;
    }

    /**
     * What this player is known to be, read from the tab list when they were on it.
     */
    public static String knownRank(String name) {
        if (name == null) {
            return null;
        }

        load();

        synchronized (SEEN) {
            return SEEN.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private static String star(class_2561 component) {
        String[] found = {null};

        component.method_27658((style, text) -> {
            class_5251 color = style.method_10973();

            if (color == null) {
                return Optional.empty();
            }

            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                i += Character.charCount(cp);

                if (!symbol(cp)) {
                    continue;
                }

                // The hue of the symbol's colour decides the rank.
                String r = rankOf(color.method_27716());

                if (r != null) {
                    found[0] = r;
                    return Optional.of(true);
                }
            }

            return Optional.empty();
        }, class_2583.field_24360);

        return found[0];
    }

    /**
     * A private use glyph, or an other or math symbol.
     */
    private static boolean symbol(int cp) {
        if (cp >= 0xE000 && cp <= 0xF8FF) {
            return true;
        }

        int type = Character.getType(cp);
        return type == Character.OTHER_SYMBOL || type == Character.MATH_SYMBOL;
    }

    /**
     * Which donut rank a symbol colour stands for, read as hue.
     */
    private static String rankOf(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);

        // Dull or dark colours carry no rank.
        if (hsb[1] < 0.3f || hsb[2] < 0.3f) {
            return null;
        }

        float hue = hsb[0] * 360f;

        if (hue >= 255 && hue <= 310) {
            return "Staff";
        }

        if (hue >= 80 && hue <= 165) {
            return "Dev";
        }

        return null;
    }

    private static void remember(String name, String rank) {
        load();
        String key = name.toLowerCase(Locale.ROOT);

        synchronized (SEEN) {
            if (rank.equals(SEEN.get(key))) {
                return;
            }

            SEEN.put(key, rank);
        }

        save();
    }

    private static void load() {
        if (loaded) {
            return;
        }

        loaded = true;

        try {
            if (!Files.exists(FILE)) {
                return;
            }

            synchronized (SEEN) {
                for (String line : Files.readAllLines(FILE)) {
                    String[] p = line.trim().split("\\s+");

                    if (p.length >= 2) {
                        SEEN.put(p[0].toLowerCase(Locale.ROOT), p[1]);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void save() {
        try {
            List<String> lines = new ArrayList<>();

            synchronized (SEEN) {
                SEEN.forEach((n, r) -> lines.add(n + " " + r));
            }

            Files.createDirectories(FILE.getParent());
            Files.write(FILE, lines);
        } catch (Exception ignored) {
        }
    }

    /**
     * Whether a name is in a comma separated list, ignoring case.
     */
    public static boolean listed(String name, String commaList) {
        if (name == null) {
            return false;
        }

        for (String n : commaList.split(",")) {
            if (n.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }
}
