package net.minecraft.world.level.block;

/**
 * Stand-in for the game's Blocks, written from this project's calls alone (see stubs/README.md).
 */
public final class Blocks {
    public static final Block AIR = new Block("air", 0f, true, true, false);
    public static final Block STONE = new Block("stone", 6f, false, false, true);
    public static final Block DIRT = new Block("dirt", 0.5f, false, false, true);
    public static final Block OBSIDIAN = new Block("obsidian", 1200f, false, false, true);
    public static final Block BEDROCK = new Block("bedrock", 3600000f, false, false, true);

    private Blocks() {}
}
