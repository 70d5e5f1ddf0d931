package net.minecraft.client.resources.model.geometry;

import java.util.List;

/**
 * Stand-in for the game's ItemQuads, written from this project's calls alone: an item model's quads,
 * all of them and split into solid and translucent ones.
 */
public record ItemQuads(List<BakedQuad> all, List<BakedQuad> solid, List<BakedQuad> translucent) {
    public boolean isEmpty() {
        return all.isEmpty();
    }
}
