package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for the game's RedstoneLampBlock, written from this project's calls alone (see stubs/README.md).
 */
public class RedstoneLampBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public RedstoneLampBlock(String id) {
        super(id, 0.3f, false, false, true, true);
        registerDefaultState(new BlockState(this, Map.of(LIT, false)));
    }
}
