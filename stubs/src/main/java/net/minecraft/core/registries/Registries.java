package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Stand-in for the game's Registries (keys of the registries), written from this project's calls alone.
 */
public final class Registries {
    public static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("block"));
    public static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("fluid"));

    public static final ResourceKey<Registry<net.minecraft.world.item.enchantment.Enchantment>> ENCHANTMENT =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("enchantment"));

    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> ITEM =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("item"));

    public static final ResourceKey<Registry<net.minecraft.world.level.Level>> DIMENSION =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));

    private Registries() {}

    public static final ResourceKey<Registry<net.minecraft.world.level.dimension.DimensionType>> DIMENSION_TYPE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension_type"));
}
