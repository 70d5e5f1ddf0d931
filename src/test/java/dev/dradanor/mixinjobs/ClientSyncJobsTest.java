package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.authlib.GameProfile;
import dev.dradanor.OnTheHost;
import dev.dradanor.client.ClientSyncHub;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.larp.JetModule;
import host.Host;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** Client Sync showing a peer's boarded jet: its captain wears the pilot skin (AbstractClientPlayerEntityMixin)
 *  and sits at the controls (PlayerModelMixin). */
class ClientSyncJobsTest extends OnTheHost {
    private static RemotePlayer captain() {
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof RemotePlayer p && p.getId() < 0 && "Captain".equals(p.getGameProfile().name())) return p;
        return null;
    }

    @Test
    void aPeersBoardedJetHasItsCaptainSeatedInThePilotSkin() throws Exception {
        ClientSyncModule sync = module(ClientSyncModule.class);
        UUID id = UUID.randomUUID();
        RemotePlayer peer = new RemotePlayer(mc.level, new GameProfile(id, "Peer4"));
        try (Socket other = ClientSyncHub.join(peer)) {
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
        } finally {
            ClientSyncHub.leave(peer);
        }
    }
}
