package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.larp;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.module.combat.TrapModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.FreeLookModule;
import dev.dradanor.module.render.NoCameraClipModule;
import dev.dradanor.module.utility.FreeCamModule;
import dev.dradanor.util.FreeLook;

import host.Host;

import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CameraMixin's jobs, run through the camera's update in the host's frame: Free Look, No Camera Clip, Free Cam; the rides'
 *  views and roll, an emote's lift, Legit Aura's side view, the cinematic camera keeping your body drawn; and the free-look
 *  path: Trap (Legit, Real Look) turns your real head to each block while the camera stays where you look. */
class CameraJobsTest extends OnTheHost {
    static final BlockPos WALL = new BlockPos(0, 1, -2);

    @BeforeEach
    void stand() {
        MixinKit.home(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Host.tick();
    }

    @AfterEach
    void off() {
        module(FreeLookModule.class).setEnabled(false);
        module(NoCameraClipModule.class).setEnabled(false);
        module(FreeCamModule.class).setEnabled(false);
        mc.level.setBlock(WALL, Blocks.AIR.defaultBlockState(), 3);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        MixinKit.home(mc);
    }

    private static double cameraDistance() {
        Host.frame();
        return mc.gameRenderer.mainCamera().position().distanceTo(mc.player.getEyePosition(1f));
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

    private static void clearObsidian() {
        for (int x = -3; x <= 3; x++) for (int y = -1; y <= 3; y++) for (int z = -3; z <= 3; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (mc.level.getBlockState(pos).is(Blocks.OBSIDIAN)) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void freeLookTurnsTheCameraAndNotThePlayer() {
        FreeLookModule freeLook = module(FreeLookModule.class);
        freeLook.setEnabled(true);
        mc.player.turn(100, 0);
        Host.frame();
        assertEquals(freeLook.getYaw(), mc.gameRenderer.mainCamera().getYaw(), 1e-3);
        assertEquals(0f, mc.player.getYRot());

        freeLook.setEnabled(false);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        mc.player.setYRot(30);
        mc.player.yRotO = 30;
        Host.frame();
        assertEquals(30f, mc.gameRenderer.mainCamera().getYaw(), 1e-3);
    }

    @Test
    void noCameraClipKeepsTheThirdPersonDistanceThroughWalls() {
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        double open = cameraDistance();
        mc.level.setBlock(WALL, Blocks.STONE.defaultBlockState(), 3);
        assertTrue(cameraDistance() < open - 2, "a wall stops the plain camera");
        module(NoCameraClipModule.class).setEnabled(true);
        assertEquals(open, cameraDistance(), 1e-3);
    }

    @Test
    void freeCamCountsAsThirdPersonSoTheBodyIsDrawn() {
        Host.frame();
        assertFalse(mc.gameRenderer.mainCamera().isThirdPerson());
        module(FreeCamModule.class).setEnabled(true);
        Host.frame();
        assertTrue(mc.gameRenderer.mainCamera().isThirdPerson());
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

    @Test
    void trapTurnsYourHeadToEachBlockButTheCameraKeepsYourLook() {
        TrapModule box = module(TrapModule.class);
        RemotePlayer foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Foe4"));
        foe.setPos(2.5, 0, 0.5);
        foe.setOnGround(true);
        mc.level.addEntity(foe);
        MixinKit.home(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setYRot(45);
        mc.player.yRotO = 45;
        mc.player.setOnGround(true);
        mc.player.getInventory().setItem(0, new ItemStack(Items.OBSIDIAN, 64));
        mc.player.getInventory().setSelectedSlot(0);
        set(box, "Auto Offhand", false);
        set(box, "Third Person", false);
        try {
            Host.frame();
            assertEquals(45f, mc.gameRenderer.mainCamera().getYaw(), 1e-4);
            box.setEnabled(true);
            // Your view flicks onto each block frame by frame.
            for (int i = 0; i < 8; i++) {
                Host.tick();
                Host.frame();
            }
            assertTrue(FreeLook.active());
            assertEquals(45f, mc.gameRenderer.mainCamera().getYaw(), 1e-4, "the camera stays on your look");
            assertTrue(Math.abs(mc.player.getYRot() - 45) > 1 || Math.abs(mc.player.getXRot()) > 1,
                "your head turned to a block: " + mc.player.getYRot() + "/" + mc.player.getXRot());
            assertEquals(0f, mc.gameRenderer.mainCamera().getPitch(), 1e-4);
        } finally {
            box.setEnabled(false);
            for (int i = 0; i < 60 && FreeLook.active(); i++) Host.tick();
            set(box, "Auto Offhand", true);
            set(box, "Third Person", true);
            foe.discard();
            mc.player.getInventory().setItem(0, ItemStack.EMPTY);
            clearObsidian();
            MixinKit.home(mc);
        }
        assertFalse(FreeLook.active(), "the body turned back and free look ended");
    }
}
