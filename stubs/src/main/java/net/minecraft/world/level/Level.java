package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's Level, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Level {
    // --- blocks (host): a position with no block holds air ---
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** @param flags the game's update flags; the stand-in has no neighbours to update */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos) != null;
        return !state.equals(blocks.put(pos, state));
    }
}
