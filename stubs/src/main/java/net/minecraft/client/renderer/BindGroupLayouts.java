package net.minecraft.client.renderer;

/**
 * Stand-in for the game's BindGroupLayouts, written from this project's calls alone: the sets of samplers and
 * buffers a pipeline binds, known here by their names.
 */
public record BindGroupLayouts(String name) {
    /** Entity textures and their overlay and light maps. */
    public static final BindGroupLayouts SAMPLER1 = new BindGroupLayouts("sampler1");
}
