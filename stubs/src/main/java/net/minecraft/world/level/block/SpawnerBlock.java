package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's SpawnerBlock, written from this project's calls alone: the mob spawner, whose
 * block entity holds the mob it spawns.
 */
public class SpawnerBlock extends Block implements EntityBlock {
    public SpawnerBlock(String id) {
        super(id, 5f, false, false, true, false);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpawnerBlockEntity(pos, state);
    }
}
