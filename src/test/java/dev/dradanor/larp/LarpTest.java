package dev.dradanor.larp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.Module;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.larp.CoinbaseAgentModule;
import dev.dradanor.module.larp.FakePayModule;
import dev.dradanor.module.larp.HangarModule;
import dev.dradanor.module.larp.MansionModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.utility.FakeEconomy;

import com.mojang.blaze3d.vertex.BufferBuilder;

import host.Host;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Larp modules driven by their commands: fake payments, the agent's skin, the mansion's place and walls. */
class LarpTest extends OnTheHost {
    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    static String chat() {
        return String.join("\n", mc.gui.getChat().lines());
    }

    @Test
    void fakePayTellsOfThePaymentAndCreditsTheBalance() {
        Host.line(".fakebal 100");
        Host.tick();
        Host.line(".fakepay Bob 5k");
        Host.tick();
        assertTrue(chat().contains("Bob paid you"), chat());
        assertEquals(5100, FakeEconomy.balance(), 0.001);
        module(FakePayModule.class).setEnabled(false);
        Host.line(".fakebal off");
        Host.tick();
        assertEquals(-1, FakeEconomy.balance(), 0.001);
        module(ScoreboardEditModule.class).setEnabled(false);
    }

    @Test
    void coinbaseAgentDressesOnlyYourPlayerWhileOn() {
        CoinbaseAgentModule agent = module(CoinbaseAgentModule.class);
        agent.setEnabled(true);
        Host.tick();
        assertEquals("coinbase_agent", mc.player.getSkin().body().id().getPath());
        agent.setEnabled(false);
        Host.tick();
        assertNotEquals("coinbase_agent", mc.player.getSkin().body().id().getPath());
    }

    @Test
    void mansionStandsWhereYouBuildItAndGoesWhenRemoved() {
        MansionModule mansion = module(MansionModule.class);
        mc.player.setPos(10.5, 0, -3.5);
        mc.player.setYRot(0);
        Host.line(".house");
        Host.tick();
        assertTrue(mansion.isEnabled());
        assertEquals(new Vec3(10.5, 0, -3.5), mansion.origin());
        assertEquals(180, mansion.facing(), 0.001);
        assertTrue(chat().contains("Mansion built here"), chat());
        Host.frame();
        int drawn = Host.lastLevel().drawn().entrySet().stream().filter(e -> e.getKey().toString().contains("solid_quads"))
                .mapToInt(e -> e.getValue().vertices().size()).sum();
        assertTrue(drawn >= 8 * 24, "walls, floor and roof drawn: " + drawn);
        // facing 180: its left wall (x -14 of its space) stands at world x +14 from where it was built
        assertEquals(1, mansion.sharedCollisions(mc.player, new AABB(24.3, 2, -4, 24.4, 3, -3), mansion.savePlace()).size());
        assertTrue(mansion.sharedCollisions(mc.player, new AABB(10, 2, -4, 11, 3, -3), mansion.savePlace()).isEmpty());
        Host.line(".house remove");
        Host.tick();
        assertNull(mansion.origin());
        mansion.setEnabled(false);
        mc.player.setPos(0.5, 0, 0.5);
    }

    @Test
    void cinematicCameraFilmsYouFromAwayAndHidesTheHud() {
        CinematicCameraModule camera = module(CinematicCameraModule.class);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO); // no motion left from another test moves the eyes during the tick
        Host.frame();
        Vec3 eyes = mc.gameRenderer.mainCamera().position();
        camera.setEnabled(true);
        Host.tick();
        Host.frame();
        Vec3 at = mc.gameRenderer.mainCamera().position();
        assertTrue(at.distanceTo(eyes) > 2, at + " vs " + eyes);
        assertTrue(mc.gui.hud.isHidden(), "the HUD is hidden while filming");
        camera.setEnabled(false);
        Host.frame();
        assertEquals(eyes, mc.gameRenderer.mainCamera().position());
        assertFalse(mc.gui.hud.isHidden());
    }

    /** Level-pass vertices of the last frame that lie beyond z = 20 (vertices are camera-relative). */
    static long drawnFar() {
        double camZ = mc.gameRenderer.mainCamera().position().z;
        long n = 0;
        for (BufferBuilder buffer : Host.lastLevel().drawn().values())
            for (BufferBuilder.Vertex v : buffer.vertices()) if (v.z + camZ > 20) n++;
        return n;
    }

    @Test
    void hangarIsBuiltThirtyBlocksAheadAndGoesWhenRemoved() {
        HangarModule hangar = module(HangarModule.class);
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        Host.tick();
        Host.frame();
        assertEquals(0, drawnFar());
        Host.line(".hangar");
        Host.tick();
        Host.frame();
        assertTrue(hangar.isEnabled());
        assertTrue(drawnFar() > 100, "hangar drawn ahead: " + drawnFar());
        Host.line(".hangar remove");
        Host.tick();
        Host.frame();
        assertEquals(0, drawnFar());
        hangar.setEnabled(false);
    }
}
