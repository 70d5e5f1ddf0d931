package dev.dradanor.module.hud;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;

/** Staff List: tells staff from their rank on the tab list. */
public final class StaffListModule {
    /** Rank words that mark staff. */
    private static final List<String> RANKS = List.of("owner", "admin", "manager", "mod", "helper", "staff", "support", "dev", "builder");

    private StaffListModule() {
    }

    /** Whether the tab entry shows a staff rank in its team prefix, suffix or display name. */
    public static boolean staffRank(PlayerInfo info) {
        if (info == null) return false;
        StringBuilder shown = new StringBuilder();
        PlayerTeam team = info.getTeam();
        if (team != null) shown.append(text(team.getPlayerPrefix())).append(' ').append(text(team.getPlayerSuffix()));
        shown.append(' ').append(text(info.getTabListDisplayName()));
        String lower = shown.toString().toLowerCase(Locale.ROOT);
        for (String rank : RANKS) {
            if (lower.matches("(?s).*\\b" + rank + "\\b.*")) return true;
        }
        return false;
    }

    private static String text(Component component) {
        return component == null ? "" : component.getString();
    }
}
