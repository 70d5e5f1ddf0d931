package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the game's BlockTags, written from this project's calls alone. Members are set on the blocks.
 */
public final class BlockTags {
    public static final TagKey<Block> FIRE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("fire"));

    private BlockTags() {}

    public static final TagKey<Block> CLIMBABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("climbable"));

    public static final TagKey<Block> WOODEN_BUTTONS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wooden_buttons"));

    // --- ServerLarpModule ---
    public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves"));
    public static final TagKey<Block> IMPERMEABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("impermeable"));
    public static final TagKey<Block> BANNERS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("banners"));

    // --- placed blocks (SusChunkFinderModule) ---
    public static final TagKey<Block> WOOL = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wool"));
    public static final TagKey<Block> ICE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("ice"));

    // --- the themes' ground and trees ---
    public static final TagKey<Block> DIRT = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("dirt"));
    public static final TagKey<Block> LOGS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("logs"));

    // --- placed and snow-bearing blocks (BaseFinderModule, BetterSusChunkModule) ---
    public static final TagKey<Block> ALL_SIGNS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("all_signs"));
    public static final TagKey<Block> BEDS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("beds"));
    public static final TagKey<Block> CAMPFIRES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("campfires"));
    public static final TagKey<Block> SHULKER_BOXES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("shulker_boxes"));
    public static final TagKey<Block> SNOW_LAYER_CANNOT_SURVIVE_ON = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("snow_layer_cannot_survive_on"));
    public static final TagKey<Block> SNOW_LAYER_CAN_SURVIVE_ON = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("snow_layer_can_survive_on"));

    // --- tags of naturally placed blocks (AntiXrayReveal) ---
    public static final TagKey<Block> PIGLIN_REPELLENTS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("piglin_repellents"));
    public static final TagKey<Block> STRIDER_WARM_BLOCKS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("strider_warm_blocks"));
    public static final TagKey<Block> CAULDRONS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("cauldrons"));
    public static final TagKey<Block> PORTALS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("portals"));
    public static final TagKey<Block> DRIPSTONE_REPLACEABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("dripstone_replaceable_blocks"));
}
