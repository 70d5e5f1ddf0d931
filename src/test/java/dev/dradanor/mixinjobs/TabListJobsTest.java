package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.BetterTabModule;
import dev.dradanor.module.render.CapeModule;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** PlayerListHudMixin (Better Tab on the tab list the HUD draws) and PlayerListEntryMixin (Cape on a tab entry's skin). */
class TabListJobsTest extends OnTheHost {
    private final List<UUID> added = new ArrayList<>();

    @AfterEach
    void off() {
        module(BetterTabModule.class).setEnabled(false);
        module(CapeModule.class).setEnabled(false);
        mc.gui.hud.showPlayerList = false;
        mc.getConnection().handlePlayerInfoRemove(new ClientboundPlayerInfoRemovePacket(added));
    }

    /** Lists n players named TabNN with 42 ms latency. */
    private void list(int n) {
        for (int i = 0; i < n; i++) {
            PlayerInfo info = new PlayerInfo(new GameProfile(UUID.randomUUID(), String.format("Tab%02d", i))) {
                @Override
                public int getLatency() {
                    return 42;
                }
            };
            added.add(info.getProfile().id());
            mc.getConnection().addPlayerInfo(info);
        }
    }

    /** The tab list lines of the listed players, as the HUD draws them. */
    private static List<String> tab() {
        mc.gui.hud.showPlayerList = true;
        return MixinKit.gameHud().lines().filter(l -> l.startsWith("text 'Tab")).toList();
    }

    private static long columns(List<String> lines) {
        return lines.stream().map(l -> l.split(" ")[2].split(",")[0]).distinct().count();
    }

    @Test
    void betterTabSetsHowManyPlayersShow() {
        list(12);
        assertEquals(12, tab().size());
        set(module(BetterTabModule.class), "Tab Size", 5.0);
        module(BetterTabModule.class).setEnabled(true);
        assertEquals(4, tab().size(), "you and four of them");
        set(module(BetterTabModule.class), "Tab Size", 100.0);
    }

    @Test
    void betterTabSetsTheColumnHeight() {
        list(25);
        assertEquals(2, columns(tab()));
        set(module(BetterTabModule.class), "Column Height", 30.0);
        module(BetterTabModule.class).setEnabled(true);
        assertEquals(1, columns(tab()));
        set(module(BetterTabModule.class), "Column Height", 20.0);
    }

    @Test
    void betterTabWidensEntriesAndWritesTheLatency() {
        list(1);
        mc.gui.hud.showPlayerList = true;
        String plain = MixinKit.gameHud();
        module(BetterTabModule.class).setEnabled(true);
        String better = MixinKit.gameHud();
        int left = mc.getWindow().getGuiScaledWidth() / 2;
        assertTrue(plain.contains("text 'Tab00' " + (left - 50) + ",") && !plain.contains("42ms"), plain);
        assertTrue(better.contains("text 'Tab00' " + (left - 65) + ",") && better.contains("text '42ms'"), better);
    }

    @Test
    void betterTabTagsTheGameMode() {
        list(1);
        assertEquals(List.of(), tab().stream().filter(l -> l.contains("[?]")).toList());
        set(module(BetterTabModule.class), "Game Mode", true);
        module(BetterTabModule.class).setEnabled(true);
        assertTrue(tab().getFirst().startsWith("text 'Tab00 [?]'"), tab().toString());
        set(module(BetterTabModule.class), "Game Mode", false);
    }

    @Test
    void betterTabTagsYourGameModeAsItChangesAndDrawsYourNameInTheSelfColor() {
        set(module(BetterTabModule.class), "Game Mode", true);
        module(BetterTabModule.class).setEnabled(true);
        Host.line(":hold TAB");
        Host.line(":tick");
        Host.line(":release TAB");
        String you = mc.getUser().getName();
        assertTrue(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text '" + you + " [S]'") && c.endsWith(" '" + you + "' #ffff77c8")),
            Host.lastHud().calls().toString());
        Host.line(":gamemode creative");
        Host.line(":hold TAB");
        Host.line(":tick");
        Host.line(":release TAB");
        Host.line(":gamemode survival");
        assertTrue(Host.lastHud().calls().stream().anyMatch(c -> c.startsWith("text '" + you + " [C]'")), Host.lastHud().calls().toString());
        set(module(BetterTabModule.class), "Game Mode", false);
    }

    @Test
    void capeGoesOnYourTabEntrysSkin() {
        PlayerInfo own = new PlayerInfo(mc.player.getGameProfile());
        assertFalse(own.getSkin().cape() != null && "dradanor".equals(own.getSkin().cape().id().getNamespace()));
        module(CapeModule.class).setEnabled(true);
        assertEquals("dradanor", own.getSkin().cape().id().getNamespace());
    }
}
