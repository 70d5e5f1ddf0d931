package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.utility.AutoAreaMinerModule;

import host.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Auto Area Miner: the box marked with .area is dug out block by block, then the module turns itself off. */
class AutoAreaMinerTest extends UtilityKit {
    @Test
    void digsOutTheMarkedBoxAndSaysWhenItIsEmpty() {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(2, 0, 0), new BlockPos(2, 1, 1)))
            mc.level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        mc.player.snapTo(0.5, 0, 0.5, -90, 35);
        Host.line(":tick");
        Host.line(".area pos1");
        mc.player.snapTo(0.5, 0, 1.5, -90, 0);
        Host.line(":tick");
        Host.line(".area pos2");
        AutoAreaMinerModule miner = module(AutoAreaMinerModule.class);
        miner.setEnabled(true);
        Host.line(":tick 120");
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(2, 0, 0), new BlockPos(2, 1, 1)))
            assertTrue(mc.level.getBlockState(pos).isAir(), pos.toString());
        assertFalse(mc.level.getBlockState(new BlockPos(2, -1, 0)).isAir(), "the floor is outside the box");
        assertFalse(miner.isEnabled());
        assertTrue(mc.gui.hud.getChat().lines().stream().anyMatch(l -> l.contains("Auto Area Miner: the area is dug out")));
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
    }
}
