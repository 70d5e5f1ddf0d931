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
}
