package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.core.Direction;

/**
 * Stand-in for the Fabric API's MutableQuadView, written from this project's calls alone: one quad being
 * emitted, whose corners (0 to 3) can be read and whose texture coordinates, colours and shading can be set.
 */
public interface MutableQuadView {
    float x(int vertex);

    float y(int vertex);

    float z(int vertex);

    MutableQuadView uv(int vertex, float u, float v);

    /** The corner's colour, ARGB. */
    MutableQuadView color(int vertex, int color);

    /** Shades the whole quad as a face pointing that way would be. */
    MutableQuadView shadeDirectionOverride(Direction direction);
}
