package net.minecraft.world.level.block;

/**
 * Stand-in for the game's DropperBlock, written from this project's calls alone (see stubs/README.md).
 * Drops its items instead of using them.
 */
public class DropperBlock extends DispenserBlock {
    public DropperBlock(String id) {
        super(id);
    }
}
