package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's BlockTintSource, written from this project's calls alone: the tint of a block.
 */
@FunctionalInterface
public interface BlockTintSource {
    int color(BlockState state);
}
