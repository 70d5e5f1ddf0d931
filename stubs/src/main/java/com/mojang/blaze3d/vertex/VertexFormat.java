package com.mojang.blaze3d.vertex;

/**
 * Stand-in for the game's VertexFormat, written from this project's calls alone: the layout of a vertex, known
 * here by its name.
 */
public record VertexFormat(String name) {
}
