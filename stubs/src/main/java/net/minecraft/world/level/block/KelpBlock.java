package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Stand-in for the game's KelpBlock, written from this project's calls alone: the top of a kelp column,
 * with its age.
 */
public class KelpBlock extends Block {
    public KelpBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(BlockStateProperties.AGE_25, 0)));
    }
}
