package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BrewingStandBlockEntity, written from this project's calls alone: a brewing stand's block entity.
 */
public class BrewingStandBlockEntity extends BlockEntity {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
