package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BlockGetter, written from this project's calls alone.
 */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
