package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for the game's DiodeBlock, written from this project's calls alone (see stubs/README.md).
 * A repeater or comparator: facing a horizontal direction, powered or not.
 */
public abstract class DiodeBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    protected DiodeBlock(String id) {
        super(id, 0f, false, false, false, false);
    }
}
