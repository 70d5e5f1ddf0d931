package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's BarrelBlock, written from this project's calls alone: a barrel, open while
 * someone looks inside.
 */
public class BarrelBlock extends Block implements EntityBlock {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public BarrelBlock(String id) {
        super(id, 2.5f, false, false, true, true);
        registerDefaultState(new BlockState(this, Map.of(OPEN, false)));
    }

    // --- its block entity (the storage ESP modules) ---
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, BlockState state) {
        return new net.minecraft.world.level.block.entity.BarrelBlockEntity(pos, state);
    }
}
