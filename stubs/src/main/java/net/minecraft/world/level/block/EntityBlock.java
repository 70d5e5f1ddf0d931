package net.minecraft.world.level.block;

/**
 * Stand-in for the game's EntityBlock, written from this project's calls alone (see stubs/README.md): a
 * block that has a block entity.
 */
public interface EntityBlock {
}
