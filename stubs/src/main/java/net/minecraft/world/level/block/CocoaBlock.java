package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's CocoaBlock, written from this project's calls alone: a cocoa pod that grows through ages 0 to 2 on a jungle log.
 */
public class CocoaBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    public CocoaBlock(String id) {
        super(id, 3f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }

    @Override
    public boolean isValidBonemealTarget(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, BlockState state) {
        return state.getValue(AGE) < 2;
    }
}
