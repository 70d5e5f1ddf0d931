package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's Block, written from this project's calls alone (see stubs/README.md).
 */
public class Block {
    // --- default state (host) ---
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
