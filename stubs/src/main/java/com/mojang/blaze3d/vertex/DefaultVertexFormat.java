package com.mojang.blaze3d.vertex;

/**
 * Stand-in for the game's DefaultVertexFormat, written from this project's calls alone: the vertex layouts the
 * game's pipelines use.
 */
public final class DefaultVertexFormat {
    /** Position, colour, texture, overlay, light and normal: what entity models are drawn with. */
    public static final VertexFormat ENTITY = new VertexFormat("entity");

    private DefaultVertexFormat() {
    }
}
