package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.authlib.GameProfile;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.larp.JetModule;
import host.Host;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Client Sync showing a peer's boarded jet: its captain wears the pilot skin (AbstractClientPlayerEntityMixin)
 *  and sits at the controls (PlayerModelMixin). */
class ClientSyncJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.start(gameDir);
    }

    private static RemotePlayer captain() {
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof RemotePlayer p && p.getId() < 0 && "Captain".equals(p.getGameProfile().name())) return p;
        return null;
    }

    @Test
    void aPeersBoardedJetHasItsCaptainSeatedInThePilotSkin() throws Exception {
        ClientSyncModule sync = module(ClientSyncModule.class);
        String room = "y4-" + System.nanoTime();
        UUID id = UUID.randomUUID();
        RemotePlayer peer = new RemotePlayer(mc.level, new GameProfile(id, "Peer4"));
        peer.setPos(3, 0, 3);
        mc.level.addEntity(peer);
        sync.setEnabled(true);
        try (ServerSocket hub = new ServerSocket(40000 + Math.floorMod(room.hashCode(), 20000), 8, InetAddress.getLoopbackAddress())) {
            hub.setSoTimeout(5000);
            System.setProperty("dradanor.syncServer", room);
            Host.tick();
            try (Socket other = hub.accept()) {
                PrintWriter out = new PrintWriter(other.getOutputStream(), true, StandardCharsets.UTF_8);
                String dim = mc.level.dimension().location().toString();
                RemotePlayer captain = null;
                for (int i = 0; i < 150 && captain == null; i++) {
                    // The peer's jet, boarded (index 9), parked 20 blocks south.
                    out.println("{\"u\":\"" + id + "\",\"ts\":" + System.currentTimeMillis() + ",\"d\":\"" + dim
                        + "\",\"i\":50,\"j\":[0,0,20,0,0,0,0,1,1,1]}");
                    Thread.sleep(10);
                    Host.tick();
                    captain = captain();
                }
                assertNotNull(captain, "the peer's captain is in the level");
                assertEquals(JetModule.CAPTAIN, captain.getSkin());
                assertEquals(-0.9f, MixinKit.posed(captain.getId()).rightArm.xRot, 1e-4);
                assertEquals(0f, MixinKit.posed(peer.getId()).rightArm.xRot, "the peer himself stands");
                sync.setEnabled(false);
                assertNull(captain(), "off: the captain goes");
            }
        } finally {
            System.clearProperty("dradanor.syncServer");
            sync.setEnabled(true); // on by default
            Host.tick();
            peer.discard();
        }
    }
}
