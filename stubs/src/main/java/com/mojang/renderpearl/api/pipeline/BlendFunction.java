package com.mojang.renderpearl.api.pipeline;

/**
 * Stand-in for the game's BlendFunction, written from this project's calls alone (see stubs/README.md): how
 * drawn colors mix with what is there (no GPU state here).
 */
public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction LIGHTNING = new BlendFunction("lightning");
}
