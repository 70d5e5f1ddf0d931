package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.MansionModule;

import host.Host;

import java.lang.reflect.Field;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** An FBI raid on your mansion, played on the raid's own clock: it hides the HUD, the crosshair (InGameHudMixin) and your
 *  hands (GameRendererMixin) while it films you (CameraMixin), its agents wear their suits (AbstractClientPlayerEntityMixin)
 *  and you put your hands up (PlayerModelMixin). */
class RaidJobsTest extends OnTheHost {
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Winds the raid's clock so that it has been running for this many seconds. */
    private static void runningFor(Object scene, double seconds) throws ReflectiveOperationException {
        Field f = scene.getClass().getDeclaredField("startMs");
        f.setAccessible(true);
        f.setLong(scene, System.currentTimeMillis() - (long) (seconds * 1000));
    }

    /** Calls the raid in; the tip-off's six seconds are up, so the next tick starts it. The raid's scene. */
    private static Object raid(FbiRaidModule fbi) throws ReflectiveOperationException {
        Host.line(".fbi raid");
        Field due = FbiRaidModule.class.getDeclaredField("raidDueAt");
        due.setAccessible(true);
        due.setLong(fbi, System.currentTimeMillis() - 1);
        Host.tick();
        Object scene = field(fbi, "own");
        assertNotNull(scene, "the raid started");
        return scene;
    }

    /** Stops the raid, takes the mansion away and puts you back at the middle. */
    private static void endRaid(FbiRaidModule fbi) {
        Host.line(".fbi stop");
        fbi.setEnabled(false);
        Host.line(".house remove");
        module(MansionModule.class).setEnabled(false);
        MixinKit.home(mc);
    }

    /** One frame: whether it drew the crosshair, the hotbar and the hands. */
    private static String frame() {
        int hands = mc.gameRenderer.handFrames;
        Host.frame();
        String hud = String.join("\n", Host.lastHud().calls());
        return "crosshair=" + hud.contains("hud/crosshair") + " hotbar=" + hud.contains("hud/hotbar ")
                + " hands=" + (mc.gameRenderer.handFrames > hands);
    }

    @Test
    void theRaidHidesHudCrosshairAndHandsWhileFilming() throws ReflectiveOperationException {
        FbiRaidModule fbi = module(FbiRaidModule.class);
        MixinKit.home(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        String drawn = "crosshair=true hotbar=true hands=true";
        try {
            Host.line(".house");
            Host.tick();
            assertEquals(drawn, frame());
            Object scene = raid(fbi);
            runningFor(scene, 1.5);  // the convoy shot
            assertEquals("crosshair=false hotbar=false hands=false", frame());
            Host.line(".fbi stop");
            assertEquals(drawn, frame());
        } finally {
            endRaid(fbi);
        }
    }

    @Test
    void theRaidFilmsYouDressesItsAgentsAndPutsYourHandsUp() throws ReflectiveOperationException {
        FbiRaidModule fbi = module(FbiRaidModule.class);
        MixinKit.home(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        try {
            Host.line(".house");
            Host.tick();
            Host.frame();
            assertFalse(mc.gameRenderer.mainCamera().isThirdPerson());
            float plainArm = MixinKit.posed(mc.player.getId()).rightArm.xRot;
            Object scene = raid(fbi);

            runningFor(scene, 1.5);  // the convoy shot
            Host.frame();
            assertTrue(mc.gameRenderer.mainCamera().isThirdPerson(), "filming keeps your body drawn");
            CinematicCameraModule.View view = fbi.view(0);
            assertNotNull(view);
            // The shot moves with the raid's clock: the frame's camera is where the shot was a moment before.
            assertEquals(0, view.pos().distanceTo(mc.gameRenderer.mainCamera().position()), 0.5);
            assertTrue(mc.gameRenderer.mainCamera().position().distanceTo(mc.player.getEyePosition(0)) > 5, "away from your eyes");

            double up = Math.max(13.6, (double) field(scene, "firstArrive") - 1.5);
            runningFor(scene, up + 0.6);
            Host.tick();
            Host.frame();
            assertEquals(-Math.PI, MixinKit.posed(mc.player.getId()).rightArm.xRot, 1e-3);
            int agents = 0;
            for (Entity e : mc.level.entitiesForRendering())
                if (e instanceof RemotePlayer agent && fbi.isActor(agent) && agent.getId() > -41099) {
                    agents++;
                    assertTrue(agent.getSkin().body().id().getPath().startsWith("fbi_agent_"), agent.getSkin().toString());
                }
            assertTrue(agents > 0, "agents on the scene");

            Host.line(".fbi stop");
            Host.frame();
            assertFalse(mc.gameRenderer.mainCamera().isThirdPerson());
            assertEquals(plainArm, MixinKit.posed(mc.player.getId()).rightArm.xRot);
        } finally {
            endRaid(fbi);
        }
    }
}
