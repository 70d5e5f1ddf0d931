package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's ButtonBlock, written from this project's calls alone (see stubs/README.md).
 */
public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public ButtonBlock(String id) {
        super(id);
        registerDefaultState(new BlockState(this, Map.of(FACE, AttachFace.WALL, FACING, Direction.NORTH, POWERED, false)));
    }

    // --- redstone signals (LarpRedstone): full on every side while powered, direct into the block it is fixed to ---
    @Override
    public int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    public int getDirectSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(POWERED) && direction == attachedFrom(state) ? 15 : 0;
    }
}
