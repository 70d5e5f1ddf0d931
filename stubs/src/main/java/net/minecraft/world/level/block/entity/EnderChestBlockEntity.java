package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's EnderChestBlockEntity, written from this project's calls alone: an ender chest's block entity.
 */
public class EnderChestBlockEntity extends BlockEntity {
    public EnderChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
