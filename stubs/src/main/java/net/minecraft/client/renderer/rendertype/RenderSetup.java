package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's RenderSetup, written from this project's calls alone (see stubs/README.md).
 * The state a render type draws with: its textures by sampler name. No drawing here.
 */
public final class RenderSetup {
    private final Map<String, TextureBinding> textures;

    public RenderSetup(Map<String, TextureBinding> textures) {
        this.textures = Map.copyOf(textures);
    }

    /** The texture bound to a sampler name, or null. */
    public TextureBinding texture(String sampler) {
        return textures.get(sampler);
    }

    /** A texture bound to one sampler. */
    public record TextureBinding(Identifier location) {
    }
}
