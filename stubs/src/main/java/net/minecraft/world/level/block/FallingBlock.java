package net.minecraft.world.level.block;

/**
 * Stand-in for the game's FallingBlock, written from this project's calls alone (see stubs/README.md).
 */
public abstract class FallingBlock extends Block {
    protected FallingBlock(String id, float explosionResistance) {
        super(id, explosionResistance, false, false, true, true);
    }
}
