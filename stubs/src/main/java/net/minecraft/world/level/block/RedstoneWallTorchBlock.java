package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for the game's RedstoneWallTorchBlock, written from this project's calls alone (see stubs/README.md).
 * A redstone torch on the side of a block, facing away from it.
 */
public class RedstoneWallTorchBlock extends RedstoneTorchBlock {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public RedstoneWallTorchBlock(String id) {
        super(id);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, LIT, true)));
    }

    // --- redstone signals (LarpRedstone) ---
    @Override
    protected net.minecraft.core.Direction supportedFrom(BlockState state) {
        return state.getValue(FACING);
    }
}
