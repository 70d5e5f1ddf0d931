package net.minecraft.world.level.block;

/**
 * Stand-in for the game's BasePressurePlateBlock, written from this project's calls alone (see stubs/README.md).
 */
public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(String id) {
        super(id, 0.5f, false, false, false, false);
    }
}
