package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's RepeaterBlock, written from this project's calls alone (see stubs/README.md).
 * Its delay is 1 to 4 redstone ticks.
 */
public class RepeaterBlock extends DiodeBlock {
    public static final IntegerProperty DELAY = IntegerProperty.create("delay", 1, 4);

    public RepeaterBlock(String id) {
        super(id);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, POWERED, false, DELAY, 1)));
    }
}
