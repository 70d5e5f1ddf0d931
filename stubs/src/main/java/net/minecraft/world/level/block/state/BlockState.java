package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the game's BlockState, written from this project's calls alone (see stubs/README.md).
 */
public class BlockState {
    // --- block (host) ---
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }
}
