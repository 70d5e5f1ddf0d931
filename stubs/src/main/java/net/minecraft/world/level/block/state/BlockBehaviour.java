package net.minecraft.world.level.block.state;

/**
 * Stand-in for the game's BlockBehaviour, written from this project's calls alone.
 */
public abstract class BlockBehaviour {
    /** What every block state answers. */
    public abstract static class BlockStateBase {
        public abstract boolean isAir();
    }
}
