package net.minecraft.world.level.block;

/**
 * Stand-in for the game's BedBlock, written from this project's calls alone (see stubs/README.md).
 * A bed: a low block that explodes when slept in outside the Overworld.
 */
public class BedBlock extends Block {
    public BedBlock(String id) {
        super(id, 0.2f, false, false, true, false);
    }
}
