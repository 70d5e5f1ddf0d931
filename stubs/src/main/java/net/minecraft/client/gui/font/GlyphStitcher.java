package net.minecraft.client.gui.font;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's GlyphStitcher, written from this project's calls alone: the atlas pages of
 * one font; a page is added when the glyphs no longer fit.
 */
public class GlyphStitcher {
    private final Identifier id;
    private final List<FontTexture> textures = new ArrayList<>();

    public GlyphStitcher(Identifier id) {
        this.id = id;
    }

    public List<FontTexture> textures() {
        return textures;
    }

    /** Adds a fresh atlas page for the font. */
    public void updateEnvironment() {
        FontTexture texture = new FontTexture(id + "/" + textures.size());
        textures.add(texture);
    }
}
