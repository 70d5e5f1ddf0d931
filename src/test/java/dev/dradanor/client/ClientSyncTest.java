package dev.dradanor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.render.EmotesModule;

import host.Host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Client Sync with a second client of this machine on its loopback room: what each side sees of the other. */
class ClientSyncTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        mc = Host.start();
        mc.gui.setScreen(null);
    }

    @Test
    void clientSyncSharesYourEmoteAndShowsAPeersLarpPositionAndEmote() throws Exception {
        ClientSyncModule sync = DradaNor.getModules().get(ClientSyncModule.class);
        EmotesModule emotes = DradaNor.getModules().get(EmotesModule.class);
        String room = "y7-" + System.nanoTime();
        UUID id = UUID.randomUUID();
        RemotePlayer peer = new RemotePlayer(mc.level, new GameProfile(id, "Peer"));
        peer.setPos(3, 0, 3);
        mc.level.addEntity(peer);
        sync.setEnabled(true);
        // The other client got to the room first: it is the hub this client joins.
        try (ServerSocket hub = new ServerSocket(40000 + Math.floorMod(room.hashCode(), 20000), 8, InetAddress.getLoopbackAddress())) {
            hub.setSoTimeout(5000);
            System.setProperty("dradanor.syncServer", room);
            Host.tick();
            try (Socket other = hub.accept()) {
                other.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(other.getOutputStream(), true, StandardCharsets.UTF_8);

                emotes.setEnabled(true);
                emotes.play(EmotesModule.Emote.FLEX);
                for (int i = 0; i < 25; i++) Host.tick();
                String line = in.readLine();
                assertTrue(line.contains(mc.player.getUUID().toString()) && line.contains("FLEX"), line);
                emotes.setEnabled(false);

                String dim = mc.level.dimension().location().toString();
                out.println("{\"u\":\"" + id + "\",\"ts\":" + System.currentTimeMillis() + ",\"d\":\"" + dim
                        + "\",\"i\":1000,\"e\":{\"n\":\"FLEX\",\"t\":5},\"l\":{\"b\":[10,0,-4,0,0,0,0,0,0]}}");
                for (int i = 0; i < 100 && sync.emoteOf(peer.getId()) == null; i++) {
                    Thread.sleep(10);
                    Host.tick();
                }
                assertEquals(EmotesModule.Emote.FLEX, sync.emoteOf(peer.getId()).emote);
                assertEquals(10, peer.getX(), 1e-6);
                assertEquals(-4, peer.getZ(), 1e-6);

                sync.setEnabled(false);
                assertNull(sync.emoteOf(peer.getId()));
                assertEquals(3, peer.getX(), 1e-6, "off: back where the server put it");
            }
        } finally {
            System.clearProperty("dradanor.syncServer");
            emotes.setEnabled(false);
            sync.setEnabled(true); // on by default
            Host.tick();
            peer.discard();
        }
    }
}
