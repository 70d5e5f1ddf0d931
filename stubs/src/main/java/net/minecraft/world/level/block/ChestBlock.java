package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for the game's ChestBlock, written from this project's calls alone: a chest facing a way,
 * alone or one half of a double chest.
 */
public class ChestBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);

    public ChestBlock(String id) {
        super(id, 2.5f, false, false, true, false);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE)));
    }

    /** Where the other half of a double chest is: to the facing's left for a left half, else to its right. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    // --- its block entity (the storage ESP modules) ---
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, BlockState state) {
        return new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, state);
    }
}
