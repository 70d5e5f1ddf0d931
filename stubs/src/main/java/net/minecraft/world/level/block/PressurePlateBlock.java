package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's PressurePlateBlock, written from this project's calls alone (see stubs/README.md).
 */
public class PressurePlateBlock extends BasePressurePlateBlock {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public PressurePlateBlock(String id) {
        super(id);
        registerDefaultState(new BlockState(this, Map.of(POWERED, false)));
    }

    // --- redstone signals (LarpRedstone) ---
    @Override
    protected int getSignalForState(BlockState state) {
        return state.getValue(POWERED) ? 15 : 0;
    }
}
