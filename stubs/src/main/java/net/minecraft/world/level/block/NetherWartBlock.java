package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's NetherWartBlock, written from this project's calls alone: a nether wart that grows through ages 0 to 3 on soul sand (bone meal does not work on it).
 */
public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public NetherWartBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }
}
