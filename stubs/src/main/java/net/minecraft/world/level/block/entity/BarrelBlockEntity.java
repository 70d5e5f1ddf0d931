package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BarrelBlockEntity, written from this project's calls alone: a barrel's block entity.
 */
public class BarrelBlockEntity extends BlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
