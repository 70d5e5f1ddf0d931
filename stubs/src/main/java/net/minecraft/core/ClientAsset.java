package net.minecraft.core;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's ClientAsset, written from this project's calls alone: an asset of the client
 * known by its id, such as a texture.
 */
public interface ClientAsset {
    Identifier id();

    /** A texture asset: its id and the texture file it is read from. */
    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
    }
}
