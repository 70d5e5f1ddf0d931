package net.minecraft.world.level.block;

/**
 * Stand-in for the game's Blocks, written from this project's calls alone (see stubs/README.md).
 */
public final class Blocks {
    // --- the flat level's blocks (host) ---
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block GRASS_BLOCK = new Block();
}
