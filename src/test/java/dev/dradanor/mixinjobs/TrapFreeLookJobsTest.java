package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static dev.dradanor.mixinjobs.MixinKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.dradanor.module.combat.TrapModule;
import dev.dradanor.util.FreeLook;
import host.Host;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CameraMixin's free-look path: Trap (Legit, Real Look) turns your real head to each block while the camera stays where you look. */
class TrapFreeLookJobsTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = MixinKit.start(gameDir);
    }

    private static void clearObsidian() {
        for (int x = -3; x <= 3; x++) for (int y = -1; y <= 3; y++) for (int z = -3; z <= 3; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (mc.level.getBlockState(pos).is(Blocks.OBSIDIAN)) mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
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
