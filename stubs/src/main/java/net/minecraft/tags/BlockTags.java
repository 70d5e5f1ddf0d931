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
}
