package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's TextureAtlas, written from this project's calls alone: the sprites of one atlas.
 * A sprite exists for each of the game's blocks ({@code minecraft:block/<id>}) and for each texture found
 * on the class path ({@code assets/<namespace>/textures/<path>.png}); each gets the next slot of a 64 by 64
 * grid. Any other name gives the missing sprite.
 */
public class TextureAtlas {
    private static final int GRID = 64;
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private final TextureAtlasSprite missing;

    public TextureAtlas(Identifier location) {
        this.location = location;
        this.missing = slot(Identifier.withDefaultNamespace("missingno"));
    }

    public Identifier location() {
        return location;
    }

    public synchronized TextureAtlasSprite getSprite(Identifier name) {
        TextureAtlasSprite sprite = sprites.get(name);
        if (sprite != null) return sprite;
        if (exists(name)) return slot(name);
        net.minecraft.server.packs.resources.ResourceProvider.reportMissing("texture", name, null);
        return missing;
    }

    public TextureAtlasSprite missingSprite() {
        return missing;
    }

    private static boolean exists(Identifier name) {
        String path = name.getPath();
        if (name.getNamespace().equals("minecraft") && path.startsWith("block/")
                && BuiltInRegistries.BLOCK.containsKey(Identifier.withDefaultNamespace(path.substring(6)))) return true;
        return TextureAtlas.class.getResource("/assets/" + name.getNamespace() + "/textures/" + path + ".png") != null;
    }

    private TextureAtlasSprite slot(Identifier name) {
        int i = sprites.size();
        float size = 1f / GRID;
        float u = i % GRID * size, v = i / GRID * size;
        TextureAtlasSprite sprite = new TextureAtlasSprite(name, u, v, u + size, v + size);
        sprites.put(name, sprite);
        return sprite;
    }
}
