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

    // --- blocks ServerLarpModule and FakeEconomy name ---
    public static final Block BOOKSHELF = new Block("bookshelf", 1.5f, false, false, true, true);
    public static final Block CLAY = new Block("clay", 0.6f, false, false, true, true);
    public static final Block COAL_ORE = new Block("coal_ore", 3f, false, false, true, true);
    public static final Block COPPER_ORE = new Block("copper_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE = new Block("deepslate", 6f, false, false, true, true);
    public static final Block DEEPSLATE_COAL_ORE = new Block("deepslate_coal_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_COPPER_ORE = new Block("deepslate_copper_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_DIAMOND_ORE = new Block("deepslate_diamond_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_EMERALD_ORE = new Block("deepslate_emerald_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_GOLD_ORE = new Block("deepslate_gold_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_IRON_ORE = new Block("deepslate_iron_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_LAPIS_ORE = new Block("deepslate_lapis_ore", 3f, false, false, true, true);
    public static final Block DEEPSLATE_REDSTONE_ORE = new Block("deepslate_redstone_ore", 3f, false, false, true, true);
    public static final Block DIAMOND_ORE = new Block("diamond_ore", 3f, false, false, true, true);
    public static final Block DIRT_PATH = new Block("dirt_path", 0.65f, false, false, true, false);
    public static final Block EMERALD_ORE = new Block("emerald_ore", 3f, false, false, true, true);
    public static final Block FARMLAND = new Block("farmland", 0.6f, false, false, true, false);
    public static final Block FERN = new Block("fern", 0f, false, true, false, false);
    public static final Block GILDED_BLACKSTONE = new Block("gilded_blackstone", 6f, false, false, true, true);
    public static final Block GLASS_PANE = new Block("glass_pane", 0.3f, false, false, true, false);
    public static final Block GLOWSTONE = new Block("glowstone", 0.3f, false, false, true, true);
    public static final Block GOLD_ORE = new Block("gold_ore", 3f, false, false, true, true);
    public static final Block GRAVEL = new Block("gravel", 0.6f, false, false, true, true);
    public static final Block HONEY_BLOCK = new Block("honey_block", 0f, false, false, true, false);
    public static final Block ICE = new Block("ice", 0.5f, false, false, true, false);
    public static final Block IRON_ORE = new Block("iron_ore", 3f, false, false, true, true);
    public static final Block LAPIS_ORE = new Block("lapis_ore", 3f, false, false, true, true);
    public static final Block LARGE_FERN = new Block("large_fern", 0f, false, true, false, false);
    public static final Block MELON = new Block("melon", 1f, false, false, true, true);
    public static final Block MYCELIUM = new Block("mycelium", 0.6f, false, false, true, true);
    public static final Block NETHER_GOLD_ORE = new Block("nether_gold_ore", 3f, false, false, true, true);
    public static final Block NETHER_QUARTZ_ORE = new Block("nether_quartz_ore", 3f, false, false, true, true);
    public static final Block PODZOL = new Block("podzol", 0.5f, false, false, true, true);
    public static final Block REDSTONE_ORE = new Block("redstone_ore", 3f, false, false, true, true);
    public static final Block SHORT_GRASS = new Block("short_grass", 0f, false, true, false, false);
    public static final Block SLIME_BLOCK = new Block("slime_block", 0f, false, false, true, false);
    public static final Block SNOW_BLOCK = new Block("snow_block", 0.2f, false, false, true, true);
    public static final Block SOUL_FIRE = new Block("soul_fire", 0f, false, true, false, false);
    public static final Block TALL_GRASS = new Block("tall_grass", 0f, false, true, false, false);
}
