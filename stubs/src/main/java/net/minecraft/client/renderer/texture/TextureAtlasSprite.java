package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's TextureAtlasSprite, written from this project's calls alone: a named
 * sprite of an atlas.
 */
public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier contents() {
        return name;
    }

    // --- where the sprite lies on its atlas (ThemeBlocks): texture coordinates 0..1 of the whole atlas ---
    private float u0, u1 = 1, v0, v1 = 1;

    public TextureAtlasSprite(Identifier name, float u0, float v0, float u1, float v1) {
        this(name);
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The atlas u of a point a fraction (0..1) of the way across the sprite. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }
}
