package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's SnowLayerBlock, written from this project's calls alone: 1 to 8 layers of snow.
 */
public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    public SnowLayerBlock(String id) {
        super(id, 0.1f, false, true, false, false);
        registerDefaultState(new BlockState(this, Map.of(LAYERS, 1)));
    }
}
