package com.mojang.renderpearl.api.pipeline;

/**
 * Stand-in for the game's RenderPipeline, written from this project's calls alone: a named way of drawing
 * (no GPU state here).
 */
public record RenderPipeline(String name, com.mojang.blaze3d.vertex.VertexFormat vertexFormat) {
    // --- a pipeline's vertex layout (VoidRender); null where no caller names one ---
    public RenderPipeline(String name) {
        this(name, null);
    }

    // --- built pipelines (FxRender, RenderUtil, Pipelines): named by their location ---
    /** Where the pipeline is registered: its name as an id (minecraft: when the name has no namespace). */
    public net.minecraft.resources.Identifier getLocation() {
        return net.minecraft.resources.Identifier.tryParse(name);
    }

    /** A builder starting from the given snippets' settings. */
    public static Builder builder(Snippet... snippets) {
        return new Builder(snippets);
    }

    /** Shared settings that pipelines start from. */
    public record Snippet(String name, com.mojang.blaze3d.vertex.VertexFormat vertexFormat) {
        public Snippet(String name) {
            this(name, null);
        }
    }

    /** Collects a pipeline's settings; {@link #build()} makes the pipeline, named by its location. */
    public static final class Builder {
        private final Snippet[] snippets;
        private net.minecraft.resources.Identifier location;
        private boolean cull = true;
        private boolean depthWrite = true;
        private com.mojang.blaze3d.platform.DepthTestFunction depthTest = com.mojang.blaze3d.platform.DepthTestFunction.LEQUAL_DEPTH_TEST;
        private BlendFunction blend;

        private Builder(Snippet... snippets) {
            this.snippets = snippets;
        }

        public Builder withLocation(net.minecraft.resources.Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            this.depthWrite = depthWrite;
            return this;
        }

        public Builder withDepthTestFunction(com.mojang.blaze3d.platform.DepthTestFunction depthTest) {
            this.depthTest = depthTest;
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
            return this;
        }

        // --- shader, bindings and colour target (VoidRender): GPU settings, not modelled ---
        public Builder withFragmentShader(net.minecraft.resources.Identifier shader) {
            return this;
        }

        public Builder withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts layout) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        /** The pipeline; a builder with no location takes its first snippet's name. */
        public RenderPipeline build() {
            return new RenderPipeline(location != null ? location.toString() : snippets.length > 0 ? snippets[0].name() : "pipeline",
                    snippets.length > 0 ? snippets[0].vertexFormat() : null);
        }
    }
}
