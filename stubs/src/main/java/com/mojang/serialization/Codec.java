package com.mojang.serialization;

/**
 * Stand-in for DataFixerUpper's Codec, written from this project's calls alone: writes a value in any
 * format and reads it back.
 */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
