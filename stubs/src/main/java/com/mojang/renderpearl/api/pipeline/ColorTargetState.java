package com.mojang.renderpearl.api.pipeline;

/**
 * Stand-in for the game's ColorTargetState, written from this project's calls alone: how a pipeline writes its
 * colour target, known here by its name.
 */
public record ColorTargetState(String name) {
    public static final ColorTargetState DEFAULT = new ColorTargetState("default");
}
