package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's PistonMovingBlockEntity, written from this project's calls alone: a block a
 * piston is moving, while it moves.
 */
public class PistonMovingBlockEntity extends BlockEntity {
    public PistonMovingBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
