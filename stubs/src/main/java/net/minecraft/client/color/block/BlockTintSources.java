package net.minecraft.client.color.block;

/**
 * Stand-in for the game's BlockTintSources, written from this project's calls alone: ready-made block
 * tints. Birch and spruce leaves use fixed colours.
 */
public final class BlockTintSources {
    private BlockTintSources() {
    }

    /** The same colour for every state (the first lambda of the class). */
    public static BlockTintSource constant(int color) {
        return state -> color;
    }

    public static final BlockTintSource BIRCH_LEAVES = constant(0xFF80A755);
    public static final BlockTintSource SPRUCE_LEAVES = constant(0xFF619961);
}
