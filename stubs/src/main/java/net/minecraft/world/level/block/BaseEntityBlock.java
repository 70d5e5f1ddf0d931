package net.minecraft.world.level.block;

/**
 * Stand-in for the game's BaseEntityBlock, written from this project's calls alone (see stubs/README.md).
 */
public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(String id, float explosionResistance) {
        super(id, explosionResistance, false, false, true, true);
    }
}
