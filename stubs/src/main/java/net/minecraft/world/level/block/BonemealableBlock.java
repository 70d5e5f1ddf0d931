package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BonemealableBlock, written from this project's calls alone: a plant bone meal
 * makes grow.
 */
public interface BonemealableBlock {
    /** Whether bone meal on the plant in this state would make it grow. */
    boolean isValidBonemealTarget(BlockGetter level, BlockPos pos, BlockState state);
}
