package net.minecraft.world.level.block;

/**
 * Stand-in for the game's ShulkerBoxBlock, written from this project's calls alone (see stubs/README.md).
 */
public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(String id) {
        super(id, 2f, false, false, true, false);
    }
}
