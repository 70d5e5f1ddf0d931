package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for the game's FaceAttachedHorizontalDirectionalBlock, written from this project's calls alone (see stubs/README.md).
 * Hangs on a face of its support (floor, wall or ceiling), facing a horizontal direction.
 */
public abstract class FaceAttachedHorizontalDirectionalBlock extends Block {
    public static final EnumProperty<AttachFace> FACE = EnumProperty.create("face", AttachFace.class);
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    protected FaceAttachedHorizontalDirectionalBlock(String id) {
        super(id, 0.5f, false, false, false, false);
    }

    // --- redstone signals (LarpRedstone) ---
    /** The direction from the block this one is fixed to towards this one. */
    protected static net.minecraft.core.Direction attachedFrom(net.minecraft.world.level.block.state.BlockState state) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> net.minecraft.core.Direction.UP;
            case CEILING -> net.minecraft.core.Direction.DOWN;
            case WALL -> state.getValue(FACING);
        };
    }
}
