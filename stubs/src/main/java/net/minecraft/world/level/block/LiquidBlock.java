package net.minecraft.world.level.block;

/**
 * Stand-in for the game's LiquidBlock, written from this project's calls alone: water or lava as a
 * block, which nothing collides with.
 */
public class LiquidBlock extends Block {
    public LiquidBlock(String id) {
        super(id, 100f, false, true, false, false);
    }
}
