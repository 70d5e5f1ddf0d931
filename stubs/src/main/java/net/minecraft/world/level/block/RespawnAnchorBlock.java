package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for the game's RespawnAnchorBlock, written from this project's calls alone (see stubs/README.md).
 */
public class RespawnAnchorBlock extends Block {
    public static final IntegerProperty CHARGE = IntegerProperty.create("charges", 0, 4);

    public RespawnAnchorBlock(String id) {
        super(id, 1200f, false, false, true, true);
        registerDefaultState(new BlockState(this, Map.of(CHARGE, 0)));
    }
}
