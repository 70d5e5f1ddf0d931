package net.minecraft.world.level.block;

/**
 * Stand-in for the game's BasePressurePlateBlock, written from this project's calls alone (see stubs/README.md).
 */
public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(String id) {
        super(id, 0.5f, false, false, false, false);
    }

    // --- redstone signals (LarpRedstone): the plate's level on every side, direct into the block below ---
    /** The plate's signal level in this state. */
    protected int getSignalForState(net.minecraft.world.level.block.state.BlockState state) {
        return 0;
    }

    @Override
    public int getSignal(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return getSignalForState(state);
    }

    @Override
    public int getDirectSignal(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return direction == net.minecraft.core.Direction.UP ? getSignalForState(state) : 0;
    }
}
