package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game's RegistryAccess, written from this project's calls alone: the registries
 * a level knows, here the built-in block registry and the enchantments.
 */
public class RegistryAccess {
    /** The lookup of the registry under this key; throws when the level has no such registry. */
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        if (key.equals(Registries.ENCHANTMENT)) return k -> Optional.ofNullable((Holder.Reference<T>) ENCHANTMENTS.get(k));
        if (!key.equals(Registries.BLOCK)) throw new IllegalStateException("Missing registry: " + key.location());
        Registry<T> registry = (Registry<T>) (Registry<?>) BuiltInRegistries.BLOCK;
        return k -> registry.getOptional(k.location()).map(value -> new Holder.Reference<>(k, value));
    }

    // --- the enchantments (ServerLarpModule's /enchant, the host's :give): each of Enchantments, held once under its key ---
    private static final java.util.Map<ResourceKey<?>, Holder.Reference<?>> ENCHANTMENTS = new java.util.HashMap<>();

    static {
        for (java.lang.reflect.Field f : net.minecraft.world.item.enchantment.Enchantments.class.getFields()) {
            try {
                @SuppressWarnings("unchecked")
                var k = (ResourceKey<net.minecraft.world.item.enchantment.Enchantment>) f.get(null);
                ENCHANTMENTS.put(k, new Holder.Reference<>(k, new net.minecraft.world.item.enchantment.Enchantment()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // --- serializing with registries (ServerLarpModule): ids here are plain, so the format is used as it is ---
    public <T> com.mojang.serialization.DynamicOps<T> getOps(com.mojang.serialization.DynamicOps<T> ops) {
        return ops;
    }
}
