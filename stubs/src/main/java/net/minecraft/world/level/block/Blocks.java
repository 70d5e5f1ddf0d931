package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

/**
 * Stand-in for the game's Blocks, written from this project's calls alone (see stubs/README.md).
 * Arguments: id, explosion resistance, air, replaceable, collides (full cube), opaque full cube.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", 0f, true, true, false, false);
    public static final Block STONE = new Block("stone", 6f, false, false, true, true);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6f, false, false, true, true);
    public static final Block DIRT = new Block("dirt", 0.5f, false, false, true, true);
    public static final Block OBSIDIAN = new Block("obsidian", 1200f, false, false, true, true);
    public static final Block BEDROCK = new Block("bedrock", 3600000f, false, false, true, true);
    public static final Block WATER = new Block("water", 100f, false, true, false, false).withFluid(Fluids.WATER);
    public static final Block LAVA = new Block("lava", 100f, false, true, false, false).withFluid(Fluids.LAVA);
    public static final Block FIRE = new Block("fire", 0f, false, true, false, false).withTag(BlockTags.FIRE);
    public static final Block CACTUS = new Block("cactus", 0.4f, false, false, true, false);
    public static final Block MAGMA_BLOCK = new Block("magma_block", 0.5f, false, false, true, true);
    public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", 0f, false, false, false, false);
    public static final Block WITHER_ROSE = new Block("wither_rose", 0f, false, false, false, false);
    public static final Block POWDER_SNOW = new Block("powder_snow", 0.25f, false, false, false, false);
    public static final Block COBWEB = new Block("cobweb", 4f, false, false, false, false);

    private Blocks() {}

    public static final Block REDSTONE_BLOCK = new Block("redstone_block", 6f, false, false, true, true);

    public static final Block SPAWNER = new SpawnerBlock("spawner");

    public static final Block RESPAWN_ANCHOR = new RespawnAnchorBlock("respawn_anchor");
}
