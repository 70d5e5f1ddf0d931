package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game's RegistryAccess, written from this project's calls alone: the registries
 * a level knows, here the built-in block registry.
 */
public class RegistryAccess {
    /** The lookup of the registry under this key; throws when the level has no such registry. */
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        if (!key.equals(Registries.BLOCK)) throw new IllegalStateException("Missing registry: " + key.location());
        Registry<T> registry = (Registry<T>) (Registry<?>) BuiltInRegistries.BLOCK;
        return k -> registry.getOptional(k.location()).map(value -> new Holder.Reference<>(k, value));
    }

    // --- serializing with registries (ServerLarpModule): ids here are plain, so the format is used as it is ---
    public <T> com.mojang.serialization.DynamicOps<T> getOps(com.mojang.serialization.DynamicOps<T> ops) {
        return ops;
    }
}
