package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's CrafterBlockEntity, written from this project's calls alone: a crafter's block entity.
 */
public class CrafterBlockEntity extends BlockEntity {
    public CrafterBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
