package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's TrapDoorBlock, written from this project's calls alone (see stubs/README.md).
 */
public class TrapDoorBlock extends Block {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public TrapDoorBlock(String id) {
        super(id, 3f, false, false, true, false);
        registerDefaultState(new BlockState(this, Map.of(OPEN, false, POWERED, false)));
    }
}
