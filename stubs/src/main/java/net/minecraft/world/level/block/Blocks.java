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
    public static final Block WATER = new LiquidBlock("water").withFluid(Fluids.WATER);
    public static final Block LAVA = new LiquidBlock("lava").withFluid(Fluids.LAVA);
    public static final Block FIRE = new FireBlock("fire").withTag(BlockTags.FIRE);
    public static final Block CACTUS = new Block("cactus", 0.4f, false, false, true, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_15, 0));
    public static final Block MAGMA_BLOCK = new Block("magma_block", 0.5f, false, false, true, true);
    public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", 0f, false, false, false, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_3, 0));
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
    public static final Block DEEPSLATE = new RotatedPillarBlock("deepslate", 6f);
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
    public static final Block SOUL_FIRE = new SoulFireBlock("soul_fire");
    public static final Block TALL_GRASS = new Block("tall_grass", 0f, false, true, false, false);

    public static final Block PACKED_ICE = new Block("packed_ice", 0.5f, false, false, true, true);

    static {
        STONE.withMapColor(net.minecraft.world.level.material.MapColor.STONE);
        DIRT.withMapColor(net.minecraft.world.level.material.MapColor.DIRT);
        GRASS_BLOCK.withMapColor(net.minecraft.world.level.material.MapColor.GRASS);
    }

    // --- blocks the render modules look for (spawner rooms, ores, kelp, portals, lights, placed and storage blocks) ---
    public static final Block COBBLESTONE = new Block("cobblestone", 6f, false, false, true, true);
    public static final Block MOSSY_COBBLESTONE = new Block("mossy_cobblestone", 6f, false, false, true, true);
    public static final Block RAIL = new Block("rail", 0.7f, false, false, false, false);
    public static final Block OAK_PLANKS = new Block("oak_planks", 3f, false, false, true, true);
    public static final Block OAK_FENCE = new Block("oak_fence", 3f, false, false, true, false);
    public static final Block OAK_STAIRS = new Block("oak_stairs", 3f, false, false, true, false);
    public static final Block OAK_SLAB = new Block("oak_slab", 3f, false, false, true, false);
    public static final Block OAK_DOOR = new DoorBlock("oak_door");
    public static final Block STONE_BRICKS = new Block("stone_bricks", 6f, false, false, true, true);
    public static final Block MOSSY_STONE_BRICKS = new Block("mossy_stone_bricks", 6f, false, false, true, true);
    public static final Block CRACKED_STONE_BRICKS = new Block("cracked_stone_bricks", 6f, false, false, true, true);
    public static final Block CHISELED_STONE_BRICKS = new Block("chiseled_stone_bricks", 6f, false, false, true, true);
    public static final Block STONE_BRICK_STAIRS = new Block("stone_brick_stairs", 6f, false, false, true, false);
    public static final Block BLACKSTONE = new Block("blackstone", 6f, false, false, true, true);
    public static final Block POLISHED_BLACKSTONE_BRICKS = new Block("polished_blackstone_bricks", 6f, false, false, true, true);
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = new Block("cracked_polished_blackstone_bricks", 6f, false, false, true, true);
    public static final Block ANCIENT_DEBRIS = new Block("ancient_debris", 1200f, false, false, true, true);
    public static final Block KELP = new KelpBlock("kelp");
    public static final Block KELP_PLANT = new Block("kelp_plant", 0f, false, false, false, false);
    public static final Block NETHER_PORTAL = new Block("nether_portal", 0f, false, false, false, false).withLight(11);
    public static final Block END_PORTAL = new Block("end_portal", 3600000f, false, false, false, false).withLight(15);
    public static final Block TORCH = new Block("torch", 0f, false, false, false, false).withLight(14);
    public static final Block WALL_TORCH = new Block("wall_torch", 0f, false, false, false, false).withLight(14);
    public static final Block SOUL_TORCH = new Block("soul_torch", 0f, false, false, false, false).withLight(10);
    public static final Block SOUL_WALL_TORCH = new Block("soul_wall_torch", 0f, false, false, false, false).withLight(10);
    public static final Block REDSTONE_TORCH = new RedstoneTorchBlock("redstone_torch").withLight(7);
    public static final Block REDSTONE_WALL_TORCH = new RedstoneWallTorchBlock("redstone_wall_torch").withLight(7);
    public static final Block COPPER_TORCH = new Block("copper_torch", 0f, false, false, false, false).withLight(14);
    public static final Block COPPER_WALL_TORCH = new Block("copper_wall_torch", 0f, false, false, false, false).withLight(14);
    public static final Block LANTERN = new Block("lantern", 3.5f, false, false, true, false).withLight(15);
    public static final Block SOUL_LANTERN = new Block("soul_lantern", 3.5f, false, false, true, false).withLight(10);
    public static final Block SEA_LANTERN = new Block("sea_lantern", 0.3f, false, false, true, true).withLight(15);
    public static final Block JACK_O_LANTERN = new Block("jack_o_lantern", 1f, false, false, true, true).withLight(15);
    public static final Block OCHRE_FROGLIGHT = new Block("ochre_froglight", 0.3f, false, false, true, true).withLight(15);
    public static final Block VERDANT_FROGLIGHT = new Block("verdant_froglight", 0.3f, false, false, true, true).withLight(15);
    public static final Block PEARLESCENT_FROGLIGHT = new Block("pearlescent_froglight", 0.3f, false, false, true, true).withLight(15);
    public static final Block SHROOMLIGHT = new Block("shroomlight", 1f, false, false, true, true).withLight(15);
    public static final Block REDSTONE_LAMP = new RedstoneLampBlock("redstone_lamp");
    public static final Block CRAFTING_TABLE = new Block("crafting_table", 2.5f, false, false, true, true);
    public static final Block FURNACE = new Block("furnace", 3.5f, false, false, true, true);
    public static final Block SMOKER = new Block("smoker", 3.5f, false, false, true, true);
    public static final Block BLAST_FURNACE = new Block("blast_furnace", 3.5f, false, false, true, true);
    public static final Block ANVIL = new Block("anvil", 1200f, false, false, true, false);
    public static final Block LOOM = new Block("loom", 2.5f, false, false, true, true);
    public static final Block GLASS = new Block("glass", 0.3f, false, false, true, false);
    public static final Block CHEST = new ChestBlock("chest");
    public static final Block BARREL = new BarrelBlock("barrel");
    public static final Block SHULKER_BOX = new ShulkerBoxBlock("shulker_box");
    public static final Block ENDER_CHEST = new EnderChestBlock("ender_chest");

    // --- growing plants, amethyst and base blocks (BetterSusChunkModule, BaseFinderModule and the ESP modules) ---
    public static final Block AMETHYST_BLOCK = new Block("amethyst_block", 1.5f, false, false, true, true);
    public static final Block BUDDING_AMETHYST = new Block("budding_amethyst", 1.5f, false, false, true, true);
    public static final Block AMETHYST_CLUSTER = new Block("amethyst_cluster", 1.5f, false, false, false, false).withLight(5).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING, net.minecraft.core.Direction.UP));
    public static final Block LARGE_AMETHYST_BUD = new Block("large_amethyst_bud", 1.5f, false, false, false, false).withLight(4).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING, net.minecraft.core.Direction.UP));
    public static final Block MEDIUM_AMETHYST_BUD = new Block("medium_amethyst_bud", 1.5f, false, false, false, false).withLight(2).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING, net.minecraft.core.Direction.UP));
    public static final Block SMALL_AMETHYST_BUD = new Block("small_amethyst_bud", 1.5f, false, false, false, false).withLight(1).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING, net.minecraft.core.Direction.UP));
    public static final Block ANDESITE = new Block("andesite", 6f, false, false, true, true);
    public static final Block DIORITE = new Block("diorite", 6f, false, false, true, true);
    public static final Block GRANITE = new Block("granite", 6f, false, false, true, true);
    public static final Block BAMBOO = new Block("bamboo", 1f, false, false, false, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.STAGE, 0));
    public static final Block BEACON = new Block("beacon", 3f, false, false, true, false).withLight(15);
    public static final Block BELL = new Block("bell", 5f, false, false, false, false);
    public static final Block BREWING_STAND = new Block("brewing_stand", 0.5f, false, false, false, false).withLight(1);
    public static final Block CAVE_VINES = new Block("cave_vines", 0f, false, false, false, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_25, 0));
    public static final Block WEEPING_VINES = new Block("weeping_vines", 0f, false, false, false, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_25, 0));
    public static final Block OPEN_EYEBLOSSOM = new Block("open_eyeblossom", 0f, false, false, false, false);
    public static final Block CLOSED_EYEBLOSSOM = new Block("closed_eyeblossom", 0f, false, false, false, false);
    public static final Block COCOA = new CocoaBlock("cocoa");
    public static final Block COMPARATOR = new Block("comparator", 0f, false, false, false, false);
    public static final Block REPEATER = new RepeaterBlock("repeater");
    public static final Block DROPPER = new DropperBlock("dropper");
    public static final Block CONDUIT = new Block("conduit", 3f, false, false, false, false).withLight(15);
    public static final Block CRAFTER = new Block("crafter", 3.5f, false, false, true, true);
    public static final Block CRYING_OBSIDIAN = new Block("crying_obsidian", 1200f, false, false, true, true).withLight(10);
    public static final Block DIAMOND_BLOCK = new Block("diamond_block", 6f, false, false, true, true);
    public static final Block NETHERITE_BLOCK = new Block("netherite_block", 1200f, false, false, true, true);
    public static final Block LODESTONE = new Block("lodestone", 3.5f, false, false, true, true);
    public static final Block DRAGON_EGG = new Block("dragon_egg", 9f, false, false, true, false).withLight(1);
    public static final Block ENCHANTING_TABLE = new Block("enchanting_table", 1200f, false, false, true, false).withLight(7);
    public static final Block GRINDSTONE = new Block("grindstone", 6f, false, false, true, false);
    public static final Block STONECUTTER = new Block("stonecutter", 3.5f, false, false, true, false);
    public static final Block HOPPER = new Block("hopper", 4.8f, false, false, true, false);
    public static final Block JUKEBOX = new Block("jukebox", 6f, false, false, true, true);
    public static final Block OBSERVER = new Block("observer", 3f, false, false, true, true);
    public static final Block MANGROVE_PROPAGULE = new MangrovePropaguleBlock("mangrove_propagule");
    public static final Block MELON_STEM = new StemBlock("melon_stem");
    public static final Block PUMPKIN_STEM = new StemBlock("pumpkin_stem");
    public static final Block NETHER_WART = new NetherWartBlock("nether_wart");
    public static final Block SNOW = new SnowLayerBlock("snow");
    public static final Block SUGAR_CANE = new Block("sugar_cane", 0f, false, false, false, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_15, 0));
    public static final Block TRAPPED_CHEST = new ChestBlock("trapped_chest");
    public static final Block VINE = new Block("vine", 0.2f, false, true, false, false).withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.NORTH, false, net.minecraft.world.level.block.state.properties.BlockStateProperties.EAST, false, net.minecraft.world.level.block.state.properties.BlockStateProperties.SOUTH, false, net.minecraft.world.level.block.state.properties.BlockStateProperties.WEST, false));
    public static final Block VOID_AIR = new Block("void_air", 0f, true, true, false, false);
    public static final Block WHEAT = new CropBlock("wheat");
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");

    // --- what the themes swap, cap with snow or rain leaves from ---
    public static final Block CHERRY_LEAVES = new LeavesBlock("cherry_leaves");
    public static final Block AZALEA_LEAVES = new LeavesBlock("azalea_leaves");
    public static final Block OAK_LOG = new Block("oak_log", 2f, false, false, true, true).withTag(BlockTags.LOGS);
    public static final Block CHERRY_LOG = new Block("cherry_log", 2f, false, false, true, true).withTag(BlockTags.LOGS);
    public static final Block SAND = new Block("sand", 0.5f, false, false, true, true);
    public static final Block RED_SAND = new Block("red_sand", 0.5f, false, false, true, true);
    public static final Block SUSPICIOUS_SAND = new Block("suspicious_sand", 0.25f, false, false, true, true);
    public static final Block MAGENTA_CONCRETE = new Block("magenta_concrete", 1.8f, false, false, true, true);
    public static final Block CYAN_CONCRETE = new Block("cyan_concrete", 1.8f, false, false, true, true);

    static {
        DIRT.withTag(BlockTags.DIRT);
        GRASS_BLOCK.withTag(BlockTags.DIRT);
        PODZOL.withTag(BlockTags.DIRT);
        MYCELIUM.withTag(BlockTags.DIRT);
        GRASS_BLOCK.withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.SNOWY, false));
        PODZOL.withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.SNOWY, false));
        MYCELIUM.withStates(java.util.Map.of(net.minecraft.world.level.block.state.properties.BlockStateProperties.SNOWY, false));
    }

    static {
        VINE.withTag(BlockTags.CLIMBABLE);
    }

    static {
        SHULKER_BOX.withTag(BlockTags.SHULKER_BOXES);
        ICE.withTag(BlockTags.SNOW_LAYER_CANNOT_SURVIVE_ON);
        PACKED_ICE.withTag(BlockTags.SNOW_LAYER_CANNOT_SURVIVE_ON);
        HONEY_BLOCK.withTag(BlockTags.SNOW_LAYER_CAN_SURVIVE_ON);
    }

    // --- blocks the combat modules name ---
    public static final Block CAMPFIRE = new Block("campfire", 2f, false, false, true, false);
    public static final Block POINTED_DRIPSTONE = new Block("pointed_dripstone", 3f, false, false, false, false);
    public static final Block TNT = new Block("tnt", 0f, false, false, true, true);

    // --- farming and mining blocks (utility modules) ---
    public static final Block PUMPKIN = new Block("pumpkin", 1f, false, false, true, true);
    public static final Block SOUL_SAND = new Block("soul_sand", 0.5f, false, false, true, true);
    public static final Block COARSE_DIRT = new Block("coarse_dirt", 0.5f, false, false, true, true);
    public static final Block END_ROD = new Block("end_rod", 0f, false, false, false, false);
    public static final Block OAK_SAPLING = new SaplingBlock("oak_sapling");

    // --- natural blocks (AntiXrayReveal) ---
    public static final Block NETHERRACK = new Block("netherrack", 0.4f, false, false, true, true);
    public static final Block END_STONE = new Block("end_stone", 9f, false, false, true, true);
    public static final Block SANDSTONE = new Block("sandstone", 0.8f, false, false, true, true);
    public static final Block CALCITE = new Block("calcite", 0.75f, false, false, true, true);
    public static final Block DRIPSTONE_BLOCK = new Block("dripstone_block", 1f, false, false, true, true);
    public static final Block COBBLED_DEEPSLATE = new Block("cobbled_deepslate", 6f, false, false, true, true);
    public static final Block MOSS_BLOCK = new Block("moss_block", 0.1f, false, false, true, true);
    public static final Block ROOTED_DIRT = new Block("rooted_dirt", 0.5f, false, false, true, true);
    public static final Block RAW_IRON_BLOCK = new Block("raw_iron_block", 6f, false, false, true, true);
    public static final Block RAW_COPPER_BLOCK = new Block("raw_copper_block", 6f, false, false, true, true);
    public static final Block BASALT = new RotatedPillarBlock("basalt", 4.2f);
    public static final Block SOUL_SOIL = new Block("soul_soil", 0.5f, false, false, true, true);
    public static final Block NETHER_BRICKS = new Block("nether_bricks", 6f, false, false, true, true);
    public static final Block SMOOTH_BASALT = new Block("smooth_basalt", 4.2f, false, false, true, true);
    public static final Block MUD = new Block("mud", 0.5f, false, false, true, true);
    public static final Block MUD_BRICKS = new Block("mud_bricks", 3f, false, false, true, true);

    // --- blocks that hold block entities (BlockEntityLeakTracker) ---
    public static final Block DISPENSER = new DispenserBlock("dispenser");
    public static final Block VAULT = new Block("vault", 50f, false, false, true, false);
    public static final Block TRIAL_SPAWNER = new Block("trial_spawner", 50f, false, false, true, false);
    public static final Block CHISELED_BOOKSHELF = new Block("chiseled_bookshelf", 1.5f, false, false, true, true);
    public static final Block MOVING_PISTON = new Block("moving_piston", -1f, false, false, false, false);
    public static final Block OAK_SIGN = new Block("oak_sign", 1f, false, false, false, false);
    public static final Block OAK_HANGING_SIGN = new Block("oak_hanging_sign", 1f, false, false, false, false);
    public static final Block SKELETON_SKULL = new Block("skeleton_skull", 1f, false, false, false, false);

    // --- the shared ore tags (FtHelperModule) ---
    static {
        for (Block ore : new Block[]{COAL_ORE, DEEPSLATE_COAL_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.COAL_ORES);
        for (Block ore : new Block[]{IRON_ORE, DEEPSLATE_IRON_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.IRON_ORES);
        for (Block ore : new Block[]{GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.GOLD_ORES);
        for (Block ore : new Block[]{COPPER_ORE, DEEPSLATE_COPPER_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.COPPER_ORES);
        for (Block ore : new Block[]{REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.REDSTONE_ORES);
        for (Block ore : new Block[]{LAPIS_ORE, DEEPSLATE_LAPIS_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.LAPIS_ORES);
        for (Block ore : new Block[]{DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.DIAMOND_ORES);
        for (Block ore : new Block[]{EMERALD_ORE, DEEPSLATE_EMERALD_ORE}) ore.withTag(net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags.EMERALD_ORES);
    }
}
