package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.FilterMode;
import net.minecraft.client.gui.font.TextRenderable;

/**
 * Stand-in for the game's GlyphRenderState, written from this project's calls alone: one glyph on the
 * GUI and the sampler its atlas is read with.
 */
public class GlyphRenderState {
    private final TextRenderable renderable;

    public GlyphRenderState(TextRenderable renderable) {
        this.renderable = renderable;
    }

    /** Glyphs are read unfiltered (nearest texel). */
    public GpuSampler textureSetup() {
        return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }
}
