package net.minecraft.world.level.block;

/**
 * Stand-in for the game's EnderChestBlock, written from this project's calls alone.
 */
public class EnderChestBlock extends Block implements EntityBlock {
    public EnderChestBlock(String id) {
        super(id, 600f, false, false, true, false);
    }

    // --- its block entity (the storage ESP modules) ---
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new net.minecraft.world.level.block.entity.EnderChestBlockEntity(pos, state);
    }
}
