package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's CropBlock, written from this project's calls alone: a crop that grows
 * through ages 0 to 7 and is ripe at the last.
 */
public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }

    public boolean isMature(BlockState state) {
        return state.getValue(AGE) >= 7;
    }

    // --- bone meal (AutoBoneMealModule) ---
    @Override
    public boolean isValidBonemealTarget(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, BlockState state) {
        return !isMature(state);
    }
}
