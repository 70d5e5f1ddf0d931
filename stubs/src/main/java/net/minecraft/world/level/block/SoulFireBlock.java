package net.minecraft.world.level.block;

/**
 * Stand-in for the game's SoulFireBlock, written from this project's calls alone (see stubs/README.md).
 * Soul fire: no collision, replaced by what is placed into it.
 */
public class SoulFireBlock extends Block {
    public SoulFireBlock(String id) {
        super(id, 0f, false, true, false, false);
    }
}
