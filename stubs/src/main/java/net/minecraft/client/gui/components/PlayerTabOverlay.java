package net.minecraft.client.gui.components;

import java.util.Comparator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's PlayerTabOverlay, written from this project's calls alone: the tab list,
 * the listed players (at most 80, by name) in columns of up to 20 rows, each with its latency.
 */
public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    List<PlayerInfo> collectPlayerEntries() {
        return minecraft.player.connection.getListedPlayerListEntries().stream()
                .sorted(Comparator.comparing((PlayerInfo p) -> p.getProfile().name()))
                .limit(80L)
                .toList();
    }

    public Component getPlayerName(PlayerInfo info) {
        return info.getTabListDisplayName() != null ? info.getTabListDisplayName() : Component.literal(info.getProfile().name());
    }

    public void render(GuiGraphicsExtractor graphics, int screenWidth) {
        List<PlayerInfo> entries = collectPlayerEntries();
        int rows = entries.size();
        int columns = 1;
        while (rows > 20) {
            columns++;
            rows = (entries.size() + columns - 1) / columns;
        }
        int width = Math.min(columns * 100, screenWidth - 50) / columns;
        int left = screenWidth / 2 - width * columns / 2;
        for (int i = 0; i < entries.size(); i++) {
            int x = left + i / rows * width;
            int y = 10 + i % rows * 9;
            graphics.text(minecraft.font, getPlayerName(entries.get(i)), x, y, 0xFFFFFFFF, true);
            renderLatencyIcon(graphics, width, x, y, entries.get(i));
        }
    }

    protected void renderLatencyIcon(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo info) {
        int latency = info.getLatency();
        int bars = latency < 0 ? 0 : latency < 150 ? 5 : latency < 300 ? 4 : latency < 600 ? 3 : latency < 1000 ? 2 : 1;
        graphics.fill(x + width - 11, y, x + width - 11 + bars * 2, y + 8, 0xFF00FF00);
    }
}
