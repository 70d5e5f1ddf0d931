package net.minecraft.world.level.block;

/**
 * Stand-in for the game's FireBlock, written from this project's calls alone (see stubs/README.md).
 * Fire: no collision, replaced by what is placed into it.
 */
public class FireBlock extends Block {
    public FireBlock(String id) {
        super(id, 0f, false, true, false, false);
    }
}
