package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's RedstoneTorchBlock, written from this project's calls alone (see stubs/README.md).
 */
public class RedstoneTorchBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public RedstoneTorchBlock(String id) {
        super(id, 0f, false, false, false, false);
        registerDefaultState(new BlockState(this, Map.of(LIT, true)));
    }

    // --- redstone signals (LarpRedstone): full while lit, except into the block it stands on; direct upwards ---
    /** The direction from the block this torch stands on towards the torch. */
    protected net.minecraft.core.Direction supportedFrom(BlockState state) {
        return net.minecraft.core.Direction.UP;
    }

    @Override
    public int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(LIT) && direction != supportedFrom(state) ? 15 : 0;
    }

    @Override
    public int getDirectSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(LIT) && direction == net.minecraft.core.Direction.DOWN ? 15 : 0;
    }
}
