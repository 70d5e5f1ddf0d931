package dev.dradanor.utility;

import static dev.dradanor.utility.UtilityKit.module;
import static dev.dradanor.utility.UtilityKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.module.utility.NoBreakDelayModule;
import dev.dradanor.module.utility.PerformanceModule;
import dev.dradanor.module.utility.PotionSaverModule;

import host.Host;

import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Performance, No Break Delay and Potion Saver as a player uses them in the host's level. */
class PerformanceBreakDelayAndPotionSaverTest extends UtilityKit {
    /** Mines pos until it is air (at most 200 calls). */
    static void mine(BlockPos pos) {
        for (int i = 0; i < 200 && !mc.level.getBlockState(pos).isAir(); i++) mc.gameMode.continueDestroyBlock(pos, Direction.UP);
    }

    @Test
    void performanceForcesItsOptionsAndGivesTheUsersBack() {
        PerformanceModule perf = module(PerformanceModule.class);
        mc.options.prioritizeChunkUpdates().set(PrioritizeChunkUpdates.NONE);
        mc.options.framerateLimit().set(120);
        set(perf, "Chunk Updates", PerformanceModule.ChunkUpdates.NEARBY);
        set(perf, "Recording FPS", 60.0);
        perf.setEnabled(true);
        mc.options.framerateLimit().set(200);
        Host.tick();
        assertEquals(PrioritizeChunkUpdates.NEARBY, mc.options.prioritizeChunkUpdates().get());
        assertEquals(60, mc.options.framerateLimit().get());
        perf.setEnabled(false);
        assertEquals(PrioritizeChunkUpdates.NONE, mc.options.prioritizeChunkUpdates().get());
        assertEquals(120, mc.options.framerateLimit().get());
    }

    @Test
    void noBreakDelayLetsTheNextBlockStartAtOnce() {
        NoBreakDelayModule nbd = module(NoBreakDelayModule.class);
        BlockPos a = new BlockPos(3, 0, 3), b = new BlockPos(4, 0, 3);
        try {
            nbd.setEnabled(true);
            mc.level.setBlock(a, Blocks.DIRT.defaultBlockState(), 3);
            mc.level.setBlock(b, Blocks.DIRT.defaultBlockState(), 3);
            mine(a);
            assertTrue(mc.level.getBlockState(a).isAir());
            Host.tick();
            mc.gameMode.continueDestroyBlock(b, Direction.UP);
            assertTrue(mc.gameMode.isDestroying());
            mine(b);
            mc.level.setBlock(b, Blocks.DIRT.defaultBlockState(), 3);
            nbd.setEnabled(false);
            Host.tick();
            mc.gameMode.continueDestroyBlock(b, Direction.UP);
            assertFalse(mc.gameMode.isDestroying());
        } finally {
            nbd.setEnabled(false);
            mc.gameMode.stopDestroyBlock();
            mc.level.setBlock(a, Blocks.AIR.defaultBlockState(), 3);
            mc.level.setBlock(b, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void potionSaverFreezesListedEffectsOnlyWhileOn() {
        PotionSaverModule saver = module(PotionSaverModule.class);
        set(saver, "Effects", "speed");
        set(saver, "Only Stationary", false);
        MobEffectInstance speed = new MobEffectInstance(MobEffects.SPEED, 100, 0);
        MobEffectInstance strength = new MobEffectInstance(MobEffects.STRENGTH, 100, 0);
        saver.setEnabled(true);
        speed.updateDuration();
        strength.updateDuration();
        assertEquals(100, speed.getDuration());
        assertEquals(99, strength.getDuration());
        saver.setEnabled(false);
        speed.updateDuration();
        assertEquals(99, speed.getDuration());
    }
}
