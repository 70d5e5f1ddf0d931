package com.mojang.serialization;

/**
 * Stand-in for DataFixerUpper's DynamicOps, written from this project's calls alone: one way of
 * writing data (JSON, NBT), able to hand a value to another.
 */
public interface DynamicOps<T> {
    /** The value rewritten in the other format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
