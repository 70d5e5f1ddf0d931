package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game's HolderGetter, written from this project's calls alone: looks registered
 * values up by key.
 */
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
