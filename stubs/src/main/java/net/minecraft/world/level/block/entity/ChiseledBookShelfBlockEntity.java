package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's ChiseledBookShelfBlockEntity, written from this project's calls alone: a chiseled bookshelf's block entity.
 */
public class ChiseledBookShelfBlockEntity extends BlockEntity {
    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
