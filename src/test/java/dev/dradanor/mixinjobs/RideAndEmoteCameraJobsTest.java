package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.larp;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.render.EmotesModule;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CameraMixin on the game's camera update each frame: the rides' views and roll, an emote's lift, Legit Aura's side
 *  view, and the cinematic camera keeping your body drawn. */
class RideAndEmoteCameraJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.start(gameDir);
    }

    @BeforeEach
    void stand() {
        MixinKit.home(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    @AfterEach
    void back() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        MixinKit.home(mc);
    }

    private static Camera camera() {
        Host.frame();
        return mc.gameRenderer.mainCamera();
    }

    /** The rotation the plain camera takes for your yaw and pitch. */
    private static Quaternionf plainRotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - mc.player.getYRot() * (float) (Math.PI / 180),
            -mc.player.getXRot() * (float) (Math.PI / 180), 0);
    }

    @Test
    void flyingTheJetTurnsTheCameraWithItsRoll() {
        JetModule jet = module(JetModule.class);
        larp(true);
        try {
            Host.line(".jet spawn");
            assertEquals(plainRotation(), camera().getRotation(), "parked: your own view");
            Host.line(".jet fly");
            Quaternionf seen = new Quaternionf(camera().getRotation());
            assertNotNull(jet.cameraRotation());
            assertEquals(jet.cameraRotation(), seen);
        } finally {
            Host.line(".jet remove");
            jet.setEnabled(false);
            larp(false);
        }
    }

    @Test
    void flyingTheHelicopterTurnsTheCameraWithHer() {
        HelicopterModule heli = module(HelicopterModule.class);
        larp(true);
        try {
            Host.line(".heli spawn");
            assertEquals(plainRotation(), camera().getRotation(), "parked: your own view");
            Host.line(".heli fly");
            Quaternionf seen = new Quaternionf(camera().getRotation());
            assertNotNull(heli.cameraRotation());
            assertEquals(heli.cameraRotation(), seen);
        } finally {
            Host.line(".heli remove");
            heli.setEnabled(false);
            larp(false);
        }
    }

    @Test
    void inACarTheThirdPersonCameraCirclesTheCar() {
        CarsModule cars = module(CarsModule.class);
        set(cars, "Valet", false);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        larp(true);
        try {
            Host.line(".car spawn jesko");
            Vec3 eyes = mc.player.getEyePosition(0);
            assertEquals(4, camera().position().distanceTo(eyes), 1e-3, "beside the car: 4 behind you");
            assertNull(cars.getInNearest(CarsModule.Model.JESKO));
            Vec3 seen = camera().position();
            CinematicCameraModule.View view = cars.view(0);
            assertEquals(view.pos(), seen);
            assertEquals(view.yaw(), mc.gameRenderer.mainCamera().getYaw(), 1e-4);
            assertTrue(Math.abs(seen.distanceTo(mc.player.getEyePosition(0)) - 4) > 0.1, "not the plain camera: " + seen);
        } finally {
            cars.setEnabled(false);
            set(cars, "Valet", true);
            larp(false);
        }
    }

    @Test
    void aMaybachEmoteLiftsTheCameraWithYourSeat() {
        EmotesModule emotes = module(EmotesModule.class);
        try {
            Vec3 eyes = camera().position();
            Host.line(".emote maybach bounce");
            for (int i = 0; i < 6; i++) Host.tick();
            float lift = emotes.cameraLift(0);
            assertTrue(lift > 0, "lift " + lift);
            // The emote films you from the front, level with your eyes: only the height tells the lift.
            assertEquals(eyes.y + lift, camera().position().y, 1e-6);
            emotes.setEnabled(false);
            assertEquals(eyes.y, camera().position().y, 1e-6);
        } finally {
            emotes.setEnabled(false);
        }
    }

    @Test
    void legitAurasSideViewLooksAtYouFromTheSide() {
        LegitAuraModule aura = module(LegitAuraModule.class);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        mc.player.setYRot(30);
        mc.player.yRotO = 30;
        mc.player.setXRot(40);
        mc.player.xRotO = 40;
        try {
            aura.setEnabled(true);
            assertEquals(30f, camera().getYaw(), 1e-4, "third person view first");
            set(aura, "View", LegitAuraModule.View.SIDE);
            Camera camera = camera();
            assertEquals(-60f, camera.getYaw(), 1e-4);
            assertEquals(12f, camera.getPitch(), 1e-4);
        } finally {
            aura.setEnabled(false);
            set(aura, "View", LegitAuraModule.View.THIRD_PERSON);
        }
        assertEquals(30f, camera().getYaw(), 1e-4);
    }

    @Test
    void theCinematicCameraKeepsYourBodyDrawn() {
        CinematicCameraModule cinematic = module(CinematicCameraModule.class);
        assertFalse(camera().isThirdPerson());
        try {
            cinematic.setEnabled(true);
            Host.tick();
            assertTrue(camera().isThirdPerson());
        } finally {
            cinematic.setEnabled(false);
        }
        assertFalse(camera().isThirdPerson());
    }
}
