package dev.dradanor.mixinjobs;

import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.movement.JesusModule;
import dev.dradanor.module.movement.NoClipModule;
import dev.dradanor.module.world.AntiGhostBlockModule;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.Test;

/** Movement and world hooks in block shapes, the in-wall overlay and mining (AbstractBlockState, BoatNoclipOverlay, AntiGhostBlock). */
class BlockStateJobsTest extends OnTheHost {
    @Test
    void jesusMakesWaterBelowThePlayerSolid() {
        BlockPos pool = new BlockPos(0, -1, 0);
        var old = mc.level.getBlockState(pool);
        mc.level.setBlock(pool, Blocks.WATER.defaultBlockState(), 3);
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        try {
            assertEquals(Shapes.empty(), mc.level.getBlockState(pool).getCollisionShape(mc.level, pool, CollisionContext.of(mc.player)));
            module(JesusModule.class).setEnabled(true);
            assertEquals(Shapes.block(), mc.level.getBlockState(pool).getCollisionShape(mc.level, pool, CollisionContext.of(mc.player)));
            assertEquals(Shapes.empty(), mc.level.getBlockState(pool).getCollisionShape(mc.level, pool, CollisionContext.empty()), "only for the player");
        } finally {
            module(JesusModule.class).setEnabled(false);
            mc.level.setBlock(pool, old, 3);
        }
    }

    @Test
    void noClipDropsTheInWallOverlay() {
        BlockPos head = new BlockPos(0, 1, 0);
        mc.level.setBlock(head, Blocks.STONE.defaultBlockState(), 3);
        mc.player.snapTo(0.5, 0, 0.5, 0, 0);
        try {
            assertNotNull(ScreenEffectRenderer.getInWallBlockState(mc.player));
            module(NoClipModule.class).setEnabled(true);
            assertNull(ScreenEffectRenderer.getInWallBlockState(mc.player));
        } finally {
            module(NoClipModule.class).setEnabled(false);
            mc.level.setBlock(head, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void antiGhostBlockHoldsContinuedMiningUntilTheServerAcknowledges() {
        BlockPos pos = new BlockPos(2, 0, 0);
        mc.level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        try {
            module(AntiGhostBlockModule.class).setEnabled(true);
            assertFalse(mc.gameMode.destroyBlock(pos));
            assertFalse(mc.gameMode.continueDestroyBlock(pos, Direction.UP), "waiting for the server");
            mc.level.handleBlockChangedAck(Integer.MAX_VALUE);
            assertTrue(mc.gameMode.continueDestroyBlock(pos, Direction.UP), "acknowledged: mining goes on");
            module(AntiGhostBlockModule.class).setEnabled(false);
        } finally {
            module(AntiGhostBlockModule.class).setEnabled(false);
            mc.gameMode.stopDestroyBlock();
            mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
