package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * Stand-in for the game's ResourceKey (an id inside a registry), written from this project's calls alone.
 */
public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier name) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), name);
    }

    /** The key of a value inside the registry {@code registry} names. */
    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location(), location);
    }
}
