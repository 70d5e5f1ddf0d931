package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.render.FreeLookModule;
import dev.dradanor.module.render.NoCameraClipModule;
import dev.dradanor.module.utility.FreeCamModule;

import host.Host;

import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CameraMixin's jobs, run through the camera's update in the host's frame: Free Look, No Camera Clip, Free Cam. */
class CameraJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static final BlockPos WALL = new BlockPos(0, 1, -2);

    @BeforeAll
    static void start() {
        mc = MixinKit.startWithNoScreen(gameDir);
    }

    @BeforeEach
    void stand() {
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setYRot(0);
        mc.player.setXRot(0);
        Host.tick();
    }

    @AfterEach
    void off() {
        module(FreeLookModule.class).setEnabled(false);
        module(NoCameraClipModule.class).setEnabled(false);
        module(FreeCamModule.class).setEnabled(false);
        mc.level.setBlock(WALL, Blocks.AIR.defaultBlockState(), 3);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.player.setYRot(0);
        mc.player.yRotO = 0;
    }

    private static double cameraDistance() {
        Host.frame();
        return mc.gameRenderer.mainCamera().position().distanceTo(mc.player.getEyePosition(1f));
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
}
