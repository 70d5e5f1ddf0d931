package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's HopperBlockEntity, written from this project's calls alone: a hopper's block entity.
 */
public class HopperBlockEntity extends BlockEntity {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
