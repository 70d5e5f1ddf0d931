package net.minecraft.client.renderer.block;

/**
 * Stand-in for the game's BlockAndTintGetter, written from this project's calls alone: the blocks (and
 * their tints) a model is emitted against.
 */
public interface BlockAndTintGetter extends net.minecraft.world.level.BlockGetter {
}
