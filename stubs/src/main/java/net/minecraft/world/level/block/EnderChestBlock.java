package net.minecraft.world.level.block;

/**
 * Stand-in for the game's EnderChestBlock, written from this project's calls alone.
 */
public class EnderChestBlock extends Block {
    public EnderChestBlock(String id) {
        super(id, 600f, false, false, true, false);
    }
}
