package net.minecraft.client.renderer.rendertype;

/**
 * Stand-in for the game's RenderType, written from this project's calls alone (see stubs/README.md).
 * A named way of drawing, with the setup it draws with. No drawing here.
 */
public class RenderType {
    private final String name;
    private final RenderSetup state;

    protected RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType create(String name, RenderSetup state) {        return new RenderType(name, state);
    }

    @Override
    public String toString() {
        return name;
    }


    // --- the setup's pipeline, its vertex layout and whether this is an outline type (VoidRender) ---
    public com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline() {
        return state.pipeline();
    }

    public com.mojang.blaze3d.vertex.VertexFormat format() {
        return state.pipeline() == null ? null : state.pipeline().vertexFormat();
    }

    public boolean isOutline() {
        return state.outline() == RenderSetup.OutlineProperty.IS_OUTLINE;
    }

    // --- the texture it draws (Sampler0; null: none), as the host prints it ---
    public net.minecraft.resources.Identifier texture() {
        RenderSetup.TextureBinding binding = state == null ? null : state.texture("Sampler0");
        return binding == null ? null : binding.location();
    }
}
