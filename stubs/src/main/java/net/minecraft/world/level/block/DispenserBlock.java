package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for the game's DispenserBlock, written from this project's calls alone (see stubs/README.md).
 * Faces any direction; triggered while powered.
 */
public class DispenserBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final BooleanProperty TRIGGERED = BooleanProperty.create("triggered");

    public DispenserBlock(String id) {
        super(id, 3.5f, false, false, true, true);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, TRIGGERED, false)));
    }
}
