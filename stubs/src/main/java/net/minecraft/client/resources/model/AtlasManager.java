package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's AtlasManager, written from this project's calls alone: the texture atlases by id.
 */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public AtlasManager() {
        atlases.put(AtlasIds.BLOCKS, new TextureAtlas(AtlasIds.BLOCKS));
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) throw new IllegalArgumentException("no atlas " + id);
        return atlas;
    }
}
