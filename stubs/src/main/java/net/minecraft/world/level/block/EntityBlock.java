package net.minecraft.world.level.block;

/**
 * Stand-in for the game's EntityBlock, written from this project's calls alone (see stubs/README.md): a
 * block that has a block entity.
 */
public interface EntityBlock {
    /** A new block entity for this block at pos, or null when the block keeps none. */
    default net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        return null;
    }
}
