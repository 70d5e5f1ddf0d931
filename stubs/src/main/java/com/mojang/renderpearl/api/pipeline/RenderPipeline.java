package com.mojang.renderpearl.api.pipeline;

/**
 * Stand-in for the game's RenderPipeline, written from this project's calls alone: a named way of drawing
 * (no GPU state here).
 */
public record RenderPipeline(String name) {
}
