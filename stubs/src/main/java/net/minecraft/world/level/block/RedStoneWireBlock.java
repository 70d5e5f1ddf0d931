package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's RedStoneWireBlock, written from this project's calls alone (see stubs/README.md).
 * Carries a power level from 0 to 15.
 */
public class RedStoneWireBlock extends Block {
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);

    public RedStoneWireBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(POWER, 0)));
    }

    // --- redstone signals (LarpRedstone): the wire's power to its sides and the block below, none upwards ---
    @Override
    public int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return direction == net.minecraft.core.Direction.DOWN ? 0 : state.getValue(POWER);
    }

    @Override
    public int getDirectSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return getSignal(state, level, pos, direction);
    }
}
