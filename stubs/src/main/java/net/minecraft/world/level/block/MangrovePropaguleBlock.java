package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's MangrovePropaguleBlock, written from this project's calls alone: a mangrove
 * seedling, standing or hanging under leaves, ripening through ages 0 to 4.
 */
public class MangrovePropaguleBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_4;
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;

    public MangrovePropaguleBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0, HANGING, false)));
    }
}
