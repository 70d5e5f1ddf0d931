package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's AbstractFurnaceBlockEntity, written from this project's calls alone: the block entity of a furnace, smoker or blast furnace.
 */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
