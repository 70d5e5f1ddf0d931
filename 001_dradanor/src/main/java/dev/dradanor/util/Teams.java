package dev.dradanor.util;

import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5251;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

/**
 * Team detection shared by the combat modules. Recognises vanilla scoreboard teams, name colors
 * (from styling or legacy § codes), and leather-helmet color.
 */
public final class Teams {
    private Teams() {}

    private static final class_310 mc = class_310.method_1551();
    private static final class_5251 WHITE = class_5251.method_27718(class_124.field_1068);

    /** Whether {@code entity} is on the same team as the local player. */
    public static boolean isTeammate(class_1297 entity) {
        if (!(entity instanceof class_1657 player) || mc.field_1724 == null || player == mc.field_1724) return false;

        if (mc.field_1724.method_5781() != null && mc.field_1724.method_5722(player)) return true;

        class_5251 mine = nameColor(mc.field_1724.method_5476());
        class_5251 theirs = nameColor(player.method_5476());
        if (mine != null && mine.equals(theirs)) return true;

        Integer myHelmet = helmetColor(mc.field_1724);
        Integer theirHelmet = helmetColor(player);
        return myHelmet != null && myHelmet.equals(theirHelmet);
    }

    /** First non-white color in {@code name}, from styling or legacy § codes (null = uncolored). */
    private static class_5251 nameColor(class_2561 name) {
        if (name == null) return null;
        return name.method_27658((style, text) -> {
            class_5251 color = style.method_10973();
            if (text.isBlank()) return Optional.empty();
            if (color != null && !color.equals(WHITE)) return Optional.of(color);
            // Otherwise scan for a legacy § color code character.
            int i = text.indexOf('§');
            if (i >= 0 && i + 1 < text.length()) {
                class_124 fmt = class_124.method_544(text.charAt(i + 1));
                class_5251 legacy = (fmt != null && fmt != class_124.field_1068)
                    ? class_5251.method_27718(fmt) : null;
                if (legacy != null) return Optional.of(legacy);
            }
            return Optional.empty();
        }, class_2583.field_24360).orElse(null);
    }

    /** Leather-armor color for teams that dye helmets, or null when the helmet isn't leather or undyed. */
    private static Integer helmetColor(class_1657 player) {
        class_1799 helmet = player.method_6118(class_1304.field_6169);
        if (!helmet.method_31574(class_1802.field_8267)) return null;
        class_9282 dyed = helmet.method_58694(class_9334.field_49644);
        return dyed == null ? null : dyed.comp_2384();
    }
}
