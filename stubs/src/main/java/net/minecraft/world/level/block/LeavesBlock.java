package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

/**
 * Stand-in for the game's LeavesBlock, written from this project's calls alone: a leaf block, in the
 * leaves tag, that lets light and motion checks pass through its gaps (not an opaque cube).
 */
public class LeavesBlock extends Block {
    public LeavesBlock(String id) {
        super(id, 0.2f, false, false, true, false);
        withTag(BlockTags.LEAVES);
    }
}
