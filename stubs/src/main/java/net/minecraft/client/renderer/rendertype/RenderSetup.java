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
        RenderSetupBuilder builder = new RenderSetupBuilder();
        builder.pipeline = pipeline;
        return builder;
    }

    public static final class RenderSetupBuilder {
        private final Map<String, TextureBinding> textures = new java.util.LinkedHashMap<>();

        public RenderSetupBuilder withTexture(String sampler, Identifier texture) {
            net.minecraft.client.renderer.texture.TextureManager.drawnWith(texture);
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
            RenderSetup setup = new RenderSetup(textures);
            setup.pipeline = pipeline;
            setup.outline = outline;
            return setup;
        }

        // --- the pipeline and outline kept; light map, overlay and texture transform are not modelled (VoidRender) ---
        private com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline;
        private OutlineProperty outline = OutlineProperty.NONE;

        public RenderSetupBuilder useLightmap() {
            return this;
        }

        public RenderSetupBuilder useOverlay() {
            return this;
        }

        public RenderSetupBuilder setTextureTransform(TextureTransform transform) {
            return this;
        }

        public RenderSetupBuilder setOutline(OutlineProperty outline) {
            this.outline = outline;
            return this;
        }
    }

    // --- the pipeline a setup draws with (null where none was given) and its outline part (VoidRender) ---
    private com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline;
    private OutlineProperty outline = OutlineProperty.NONE;

    public com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline() {
        return pipeline;
    }

    public OutlineProperty outline() {
        return outline;
    }

    /** Whether a type draws the outline itself, shows in outlines, or neither. */
    public enum OutlineProperty {
        NONE, IS_OUTLINE, AFFECTS_OUTLINE
    }
}
