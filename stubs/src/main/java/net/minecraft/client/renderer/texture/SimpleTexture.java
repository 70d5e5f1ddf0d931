package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's SimpleTexture, written from this project's calls alone (see stubs/README.md):
 * the texture of a resource, by its id. No picture is read here (there is no GPU).
 */
public class SimpleTexture extends AbstractTexture {
    private final Identifier location;

    public SimpleTexture(Identifier location) {
        this.location = location;
    }
}
