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

    // --- building a setup for a pipeline (FxRender, RenderUtil); only the textures are kept ---
    public static RenderSetupBuilder builder(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return new RenderSetupBuilder();
    }

    public static final class RenderSetupBuilder {
        private final Map<String, TextureBinding> textures = new java.util.LinkedHashMap<>();

        public RenderSetupBuilder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, new TextureBinding(texture));
            return this;
        }

        public RenderSetupBuilder sortOnUpload() {
            return this;
        }

        public RenderSetupBuilder setLayeringTransform(LayeringTransform transform) {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(textures);
        }
    }
}
