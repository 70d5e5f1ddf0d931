package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Stand-in for the game's RotatedPillarBlock, written from this project's calls alone: a full block that
 * lies along an axis (upright by default).
 */
public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(String id, float explosionResistance) {
        super(id, explosionResistance, false, false, true, true);
        registerDefaultState(new BlockState(this, Map.of(BlockStateProperties.AXIS, Direction.Axis.Y)));
    }
}
