package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the game's BlockItem, written from this project's calls alone (see stubs/README.md).
 * An item that places its block.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
