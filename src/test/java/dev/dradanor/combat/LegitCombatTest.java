package dev.dradanor.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.module.combat.AimAssistModule;
import dev.dradanor.module.combat.AutoFireStopModule;
import dev.dradanor.module.combat.AutoWebEscapeModule;

import host.Host;

import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Legit combat modules turned on in the host's flat level, the player at the origin facing +x. */
class LegitCombatTest extends Kit {
    @BeforeEach
    @AfterEach
    void clear() {
        putAway();
        mc.player.setPos(0.5, 0, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setOnGround(true);
        mc.player.setYRot(-90);
        mc.player.setXRot(0);
        burning(false);
        mc.player.getInventory().clear();
        mc.player.getInventory().setSelectedSlot(0);
    }

    /** The server's on-fire flag (shared flag 0) on the player. */
    private static void burning(boolean on) {
        try {
            var m = net.minecraft.world.entity.Entity.class.getDeclaredMethod("setSharedFlag", int.class, boolean.class);
            m.setAccessible(true);
            m.invoke(mc.player, 0, on);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Host.frame();
            Thread.sleep(15);
        }
    }

    @Test
    void aimAssistTurnsTheViewTowardsAFoeBesideTheCrosshair() throws InterruptedException {
        foe = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Foe"));
        foe.setPos(3.5, 0, 2.0); // about 27 degrees to the right of where the player looks
        foe.setOldPos();
        mc.level.addEntity(foe);
        frames(3);
        assertEquals(-90, mc.player.getYRot(), 0.01, "off: the view stays");

        turnOn(AimAssistModule.class, "While Clicking", false);
        frames(10);
        float yaw = mc.player.getYRot();
        assertTrue(yaw > -89 && yaw < -63, "turned towards the foe, not snapped: " + yaw);

        on.setEnabled(false);
        frames(5);
        assertEquals(yaw, mc.player.getYRot(), 0.01);
    }

    @Test
    void autoFireStopReachesForTheWaterBucketWhenBurning() {
        mc.player.getInventory().setItem(3, new ItemStack(Items.WATER_BUCKET));
        burning(true);
        Host.tick();
        Host.tick();
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "off: the hand stays");

        turnOn(AutoFireStopModule.class, "Reaction", 0.0);
        burning(true);
        Host.tick();
        Host.tick();
        assertEquals(3, mc.player.getInventory().getSelectedSlot());
        assertTrue(((AutoFireStopModule) on).isBusy());

        on.setEnabled(false);
        mc.player.getInventory().setSelectedSlot(0);
        burning(true);
        Host.tick();
        Host.tick();
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void autoWebEscapeReachesForTheWaterBucketWhileInAWebOnly() {
        BlockPos web = new BlockPos(0, 0, 0);
        mc.player.getInventory().setItem(3, new ItemStack(Items.WATER_BUCKET));
        turnOn(AutoWebEscapeModule.class);
        Host.tick();
        Host.tick();
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "no web: the hand stays");

        mc.level.setBlock(web, Blocks.COBWEB.defaultBlockState(), 3);
        try {
            Host.tick();
            Host.tick();
            assertEquals(3, mc.player.getInventory().getSelectedSlot());
            assertTrue(((AutoWebEscapeModule) on).isBusy());

            on.setEnabled(false);
            mc.player.getInventory().setSelectedSlot(0);
            Host.tick();
            Host.tick();
            assertEquals(0, mc.player.getInventory().getSelectedSlot());
        } finally {
            mc.level.setBlock(web, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
