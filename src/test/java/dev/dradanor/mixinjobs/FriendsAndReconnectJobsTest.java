package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.sending;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.AutoReconnectModule;
import dev.dradanor.module.utility.FriendsModule;

import host.Host;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;

import org.junit.jupiter.api.Test;

/** Friends (ClientPlayerInteractionManagerMixin) and Auto Reconnect's buttons (DisconnectedScreenMixin). */
class FriendsAndReconnectJobsTest {
    static final Minecraft mc = Host.start();

    @Test
    void friendGuardCancelsYourHitOnAFriend() {
        FriendsModule friends = module(FriendsModule.class);
        boolean wasOn = friends.isEnabled();
        RemotePlayer bot = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "HitPal"));
        bot.setPos(1.5, 0, 0.5);
        mc.level.addEntity(bot);
        DradaNor.getFriends().add("HitPal");
        try {
            friends.setEnabled(true);
            set(friends, "Block My Hits", true);
            assertTrue(sending(() -> mc.gameMode.attack(mc.player, bot)).stream().noneMatch(p -> p instanceof ServerboundInteractPacket));
            set(friends, "Block My Hits", false);
            assertTrue(sending(() -> mc.gameMode.attack(mc.player, bot)).stream().anyMatch(p -> p instanceof ServerboundInteractPacket));
        } finally {
            set(friends, "Block My Hits", false);
            friends.setEnabled(wasOn);
            DradaNor.getFriends().remove("HitPal");
            bot.discard();
        }
    }

    private static List<String> disconnectedButtons() {
        DisconnectedScreen screen = new DisconnectedScreen(null, Component.literal("Disconnected"), Component.literal("kicked"));
        mc.gui.setScreen(screen);
        List<String> labels = screen.grid().children().stream().map(w -> w.getMessage().getString()).toList();
        mc.gui.setScreen(null);
        return labels;
    }

    @Test
    void autoReconnectAddsItsButtonsToTheDisconnectScreen() {
        AutoReconnectModule reconnect = module(AutoReconnectModule.class);
        ConnectScreen.connect(null, mc, ServerAddress.parseString("play.example:25565"),
                new ServerData("Test", "play.example:25565", ServerData.Type.OTHER), false, null);
        mc.gui.setScreen(null);
        try {
            assertEquals(List.of("Back", "Reconnect", "Toggle Auto Reconnect"), disconnectedButtons());
            set(reconnect, "Hide Buttons", true);
            assertEquals(List.of("Back"), disconnectedButtons());
        } finally {
            set(reconnect, "Hide Buttons", false);
        }
    }
}
