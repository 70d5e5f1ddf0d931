package dev.dradanor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.render.EmotesModule;

import host.Host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;

import org.junit.jupiter.api.Test;

/** Client Sync with a second client of this machine on its loopback room: what each side sees of the other. */
class ClientSyncTest extends OnTheHost {
    @Test
    void clientSyncSharesYourEmoteAndShowsAPeersLarpPositionAndEmote() throws Exception {
        ClientSyncModule sync = DradaNor.getModules().get(ClientSyncModule.class);
        EmotesModule emotes = DradaNor.getModules().get(EmotesModule.class);
        // The server gives each player the offline id of its name; the peer's client sends the same id for itself.
        Host.line(":spawn player Peer 3 0 3");
        RemotePlayer peer = (RemotePlayer) mc.level.getPlayerByUUID(offlineId("Peer"));
        UUID id = peer.getUUID();
        // The other client got to the room first: it is the hub this client joins.
        try (Socket other = ClientSyncHub.join(peer)) {
            other.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(other.getOutputStream(), true, StandardCharsets.UTF_8);

            emotes.setEnabled(true);
            emotes.play(EmotesModule.Emote.FLEX);
            // The link's own thread may still be opening its end: tick until the first line is on its way.
            for (int i = 0; i < 25 || i < 500 && other.getInputStream().available() == 0; i++) {
                if (i >= 25) Thread.sleep(10);
                Host.tick();
            }
            String line = in.readLine();
            assertTrue(line.contains(offlineId(mc.getUser().getName()).toString()) && line.contains("FLEX"), line);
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
        } finally {
            emotes.setEnabled(false);
            ClientSyncHub.leave(peer);
            Host.line(":receive player_info_remove Peer");
        }
    }

    @Test
    void whenTheHubLeavesThisClientBecomesTheHub() throws Exception {
        ClientSyncModule sync = DradaNor.getModules().get(ClientSyncModule.class);
        EmotesModule emotes = DradaNor.getModules().get(EmotesModule.class);
        Host.line(":spawn player Peer 3 0 3");
        RemotePlayer peer = (RemotePlayer) mc.level.getPlayerByUUID(offlineId("Peer"));
        Socket other = ClientSyncHub.join(peer);
        int port = ClientSyncHub.port(System.getProperty("dradanor.syncServer"));
        Socket next = null;
        try {
            // The hub's client quits: its end of the link closes and nobody listens on the room's port.
            other.close();
            // A third client comes to the room: this client should be listening there by now.
            for (int i = 0; i < 300 && next == null; i++) {
                Thread.sleep(10);
                Host.tick();
                try {
                    next = new Socket(InetAddress.getLoopbackAddress(), port);
                } catch (IOException nobodyThere) {
                    // not yet
                }
            }
            assertNotNull(next, "nobody listens on the room's port after the hub left");
            next.setSoTimeout(5000);
            emotes.setEnabled(true);
            emotes.play(EmotesModule.Emote.FLEX);
            for (int i = 0; i < 500 && next.getInputStream().available() == 0; i++) {
                Thread.sleep(10);
                Host.tick();
            }
            String line = new BufferedReader(new InputStreamReader(next.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertTrue(line.contains(offlineId(mc.getUser().getName()).toString()) && line.contains("FLEX"), line);
        } finally {
            emotes.setEnabled(false);
            sync.setEnabled(false);
            other.close();
            if (next != null) next.close();
            ClientSyncHub.leave(peer);
            Host.line(":receive player_info_remove Peer");
        }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
