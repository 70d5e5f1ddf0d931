package net.minecraft.core;

/**
 * Stand-in for the game's Holder, written from this project's calls alone: a reference to a value.
 */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** Whether this is the value held under that key (a direct holder has no key). */
    default boolean is(net.minecraft.resources.ResourceKey<T> key) {
        return this instanceof Reference<T> reference && reference.key().equals(key);
    }

    /** A value held under its registry key. */
    record Reference<T>(net.minecraft.resources.ResourceKey<T> key, T value) implements Holder<T> {
    }

    /** Whether this is held under a key with that id (AutoArmorModule). */
    default boolean is(net.minecraft.resources.Identifier id) {
        return this instanceof Reference<T> reference && reference.key().location().equals(id);
    }
}
