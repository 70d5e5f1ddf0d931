package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's StemBlock, written from this project's calls alone: a melon or pumpkin stem that grows through ages 0 to 7.
 */
public class StemBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public StemBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }

    @Override
    public boolean isValidBonemealTarget(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, BlockState state) {
        return state.getValue(AGE) < 7;
    }
}
