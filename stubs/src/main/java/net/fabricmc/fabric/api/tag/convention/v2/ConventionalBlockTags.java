package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for the Fabric API's ConventionalBlockTags, written from this project's calls alone: the shared
 * ore tags (the ore blocks are put in them by Blocks).
 */
public final class ConventionalBlockTags {
    public static final TagKey<Block> COAL_ORES = tag("coal_ores");
    public static final TagKey<Block> IRON_ORES = tag("iron_ores");
    public static final TagKey<Block> GOLD_ORES = tag("gold_ores");
    public static final TagKey<Block> COPPER_ORES = tag("copper_ores");
    public static final TagKey<Block> REDSTONE_ORES = tag("redstone_ores");
    public static final TagKey<Block> LAPIS_ORES = tag("lapis_ores");
    public static final TagKey<Block> DIAMOND_ORES = tag("diamond_ores");
    public static final TagKey<Block> EMERALD_ORES = tag("emerald_ores");

    private ConventionalBlockTags() {
    }

    private static TagKey<Block> tag(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", name));
    }
}
