package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game's BuiltinDimensionTypes, written from this project's calls alone: the keys of the
 * three dimension kinds.
 */
public final class BuiltinDimensionTypes {
    public static final ResourceKey<DimensionType> OVERWORLD = key("overworld");
    public static final ResourceKey<DimensionType> NETHER = key("the_nether");
    public static final ResourceKey<DimensionType> END = key("the_end");

    private BuiltinDimensionTypes() {
    }

    private static ResourceKey<DimensionType> key(String name) {
        return ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.withDefaultNamespace(name));
    }
}
