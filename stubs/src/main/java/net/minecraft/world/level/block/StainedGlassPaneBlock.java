package net.minecraft.world.level.block;

/**
 * Stand-in for the game's StainedGlassPaneBlock, written from this project's calls alone.
 */
public class StainedGlassPaneBlock extends Block {
    public StainedGlassPaneBlock(String id) {
        super(id, 0.3f, false, false, true, false);
    }
}
