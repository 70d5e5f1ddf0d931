package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's DecoratedPotBlockEntity, written from this project's calls alone: a decorated pot's block entity.
 */
public class DecoratedPotBlockEntity extends BlockEntity {
    public DecoratedPotBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
