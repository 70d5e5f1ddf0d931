package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's ButtonBlock, written from this project's calls alone (see stubs/README.md).
 */
public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public ButtonBlock(String id) {
        super(id);
        registerDefaultState(new BlockState(this, Map.of(FACE, AttachFace.WALL, FACING, Direction.NORTH, POWERED, false)));
    }
}
