package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's WeightedPressurePlateBlock, written from this project's calls alone (see stubs/README.md).
 * Its power grows with the number of things standing on it.
 */
public class WeightedPressurePlateBlock extends BasePressurePlateBlock {
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);

    public WeightedPressurePlateBlock(String id) {
        super(id);
        registerDefaultState(new BlockState(this, Map.of(POWER, 0)));
    }

    // --- redstone signals (LarpRedstone) ---
    @Override
    protected int getSignalForState(BlockState state) {
        return state.getValue(POWER);
    }
}
