package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Stand-in for the game's Material, written from this project's calls alone: a texture of an atlas.
 * {@link Baked} is the sprite it was found as.
 */
public final class Material {
    private Material() {}

    public record Baked(TextureAtlasSprite sprite) {}
}
