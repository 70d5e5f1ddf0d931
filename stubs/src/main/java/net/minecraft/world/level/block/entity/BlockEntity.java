package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BlockEntity, written from this project's calls alone: the extra data kept for
 * a block at one position.
 */
public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private final BlockState blockState;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    // --- ServerLarpModule ---
    public BlockPos getBlockPos() {
        return worldPosition;
    }
}
