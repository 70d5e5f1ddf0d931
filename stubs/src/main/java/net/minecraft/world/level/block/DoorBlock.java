package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for the game's DoorBlock, written from this project's calls alone (see stubs/README.md).
 * Two blocks tall: each half holds its half, open and powered.
 */
public class DoorBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public DoorBlock(String id) {
        super(id, 3f, false, false, true, false);
        registerDefaultState(new BlockState(this, Map.of(HALF, DoubleBlockHalf.LOWER, OPEN, false, POWERED, false)));
    }

    // --- the door's kind, for its sounds (LarpRedstone) ---
    /** Iron for the iron door, wood (oak) for every other door. */
    public net.minecraft.world.level.block.state.properties.BlockSetType getBlockSetType() {
        return id().startsWith("iron")
            ? net.minecraft.world.level.block.state.properties.BlockSetType.IRON
            : net.minecraft.world.level.block.state.properties.BlockSetType.OAK;
    }
}
