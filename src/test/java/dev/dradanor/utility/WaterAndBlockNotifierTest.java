package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static dev.dradanor.utility.UtilityKit.sending;
import static dev.dradanor.utility.UtilityKit.set;
import static dev.dradanor.utility.UtilityKit.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.AutoDrainModule;
import dev.dradanor.module.utility.AutoLandModule;
import dev.dradanor.module.utility.BlockNotifierModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Auto Drain, Block Notifier and Auto Land as a player uses them in the host's flat level. */
class WaterAndBlockNotifierTest extends UtilityKit {
    @AfterEach
    void reset() {
        mc.gui.setScreen(null);
        UtilityKit.standAtOrigin();
    }

    @Test
    void autoDrainScoopsNearbyWaterOnlyWhileOn() {
        BlockPos water = new BlockPos(2, 0, 0);
        mc.level.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        mc.player.getInventory().setItem(4, new ItemStack(Items.BUCKET));
        AutoDrainModule drain = module(AutoDrainModule.class);
        set(drain, "Delay", 0.0);
        try {
            List<Packet<?>> off = sending(() -> ticks(2));
            assertTrue(off.stream().noneMatch(p -> p instanceof ServerboundUseItemPacket), off.toString());
            drain.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(1));
            // The use looks down-right at the water, then the look is put back.
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket u && u.getXRot() > 10 && u.getYRot() < -10), on.toString());
            assertEquals(0, mc.player.getXRot(), 0.01);
            drain.setEnabled(false);
            List<Packet<?>> after = sending(() -> ticks(2));
            assertTrue(after.stream().noneMatch(p -> p instanceof ServerboundUseItemPacket), after.toString());
        } finally {
            drain.setEnabled(false);
            mc.level.setBlock(water, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void blockNotifierTellsOfAListedBlockOnlyWhileOn() {
        Module toasts = DradaNor.getModules().get(dev.dradanor.module.hud.ModuleNotificationsModule.class);
        boolean toastsWereOn = toasts.isEnabled();
        toasts.setEnabled(false);
        BlockNotifierModule notifier = module(BlockNotifierModule.class);
        set(notifier, "Blocks", "spawner");
        set(notifier, "Range", 1.0);
        set(notifier, "Chat", true);
        set(notifier, "Sound", false);
        BlockPos first = new BlockPos(3, 0, 5);
        BlockPos second = new BlockPos(6, 0, 2);
        mc.level.setBlock(first, Blocks.SPAWNER.defaultBlockState(), 3);
        try {
            notifier.setEnabled(true);
            ticks(6);
            assertTrue(mc.gui.getChat().lines().stream().anyMatch(l -> l.contains("at 3, 0, 5")), mc.gui.getChat().lines().toString());
            notifier.setEnabled(false);
            mc.level.setBlock(second, Blocks.SPAWNER.defaultBlockState(), 3);
            ticks(6);
            assertTrue(mc.gui.getChat().lines().stream().noneMatch(l -> l.contains("at 6, 0, 2")), mc.gui.getChat().lines().toString());
        } finally {
            notifier.setEnabled(false);
            toasts.setEnabled(toastsWereOn);
            mc.level.setBlock(first, Blocks.AIR.defaultBlockState(), 3);
            mc.level.setBlock(second, Blocks.AIR.defaultBlockState(), 3);
        }
    }
    @Test
    void autoLandPoursWaterUnderALongFallOnlyWhileOn() {
        AutoLandModule land = module(AutoLandModule.class);
        mc.player.getInventory().setItem(2, new ItemStack(Items.WATER_BUCKET));
        mc.player.setPos(0.5, 2, 0.5);
        mc.player.setOnGround(false);
        mc.player.fallDistance = 10;
        try {
            List<Packet<?>> off = sending(() -> ticks(1));
            assertTrue(off.stream().noneMatch(p -> p instanceof ServerboundUseItemPacket), off.toString());
            mc.player.setPos(0.5, 2, 0.5);
            mc.player.fallDistance = 10;
            land.setEnabled(true);
            List<Packet<?>> on = sending(() -> ticks(1));
            assertTrue(on.stream().anyMatch(p -> p instanceof ServerboundUseItemPacket u && u.getXRot() == 90), on.toString());
        } finally {
            land.setEnabled(false);
            mc.player.fallDistance = 0;
            for (int y = -1; y <= 2; y++) if (mc.level.getBlockState(new BlockPos(0, y, 0)).is(Blocks.WATER)) mc.level.setBlock(new BlockPos(0, y, 0), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void autoLandWaitsUntilTheBucketReachesTheGroundOfAFastFall() {
        AutoLandModule land = module(AutoLandModule.class);
        mc.player.getInventory().setItem(2, new ItemStack(Items.WATER_BUCKET));
        land.setEnabled(true);
        try {
            // landed first, so a bucket an earlier fall left out is done with
            mc.player.setOnGround(true);
            ticks(2);
            // falling 3 a tick, the ground 4 below the feet: the bucket reaches 4.5 from the eyes, 5.62 up
            mc.player.setPos(0.5, 4, 0.5);
            mc.player.setDeltaMovement(0, -3, 0);
            mc.player.setOnGround(false);
            mc.player.fallDistance = 10;
            ticks(1);
            assertTrue(mc.level.getBlockState(BlockPos.ZERO).isAir());
            mc.player.setPos(0.5, 2, 0.5);
            mc.player.setDeltaMovement(0, -3, 0);
            mc.player.setOnGround(false);
            mc.player.fallDistance = 12;
            ticks(1);
            assertTrue(mc.level.getBlockState(BlockPos.ZERO).is(Blocks.WATER), "no water where the bucket reaches the ground");
        } finally {
            // landed, so no bucket is left out for the next fall
            mc.player.setPos(0.5, 0, 0.5);
            mc.player.setOnGround(true);
            ticks(2);
            land.setEnabled(false);
            mc.player.fallDistance = 0;
            for (int y = -1; y <= 4; y++) if (mc.level.getBlockState(new BlockPos(0, y, 0)).is(Blocks.WATER)) mc.level.setBlock(new BlockPos(0, y, 0), Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
