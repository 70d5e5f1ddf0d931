/*
 * Registers a render pipeline built from the entity snippet with the dradanor void fragment
 * shader. It then builds and caches render types that draw a given texture through that pipeline.
 * textureOf works the other way: it pulls the Sampler0 texture out of an existing entity render
 * type, so the result can be passed to type.
 */
package dev.dradanor.util;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.dradanor.mixin.RenderSetupAccessor;
import dev.dradanor.mixin.RenderTypeAccessor;
import dev.dradanor.mixin.TextureBindingAccessor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;

public final class VoidRender {
    private VoidRender() {}

    private static final String SHADER = "core/void_entity_sso";

    /**
     * Registered during static initialisation, the first time this class is used. Culling is off,
     * so back faces are drawn as well.
     */
    public static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("dradanor", "pipeline/void_entity"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("dradanor", SHADER))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withCull(false)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build());

    /**
     * A two-level cache keyed first by texture transform and then by texture. The same pair always
     * returns the same RenderType instance.
     */
    private static final Map<TextureTransform, Map<Identifier, RenderType>> TYPES = new ConcurrentHashMap<>();

    /**
     * Values are Optionals because ConcurrentHashMap cannot store null. This way, render types
     * with no texture are cached as well and never searched again.
     */
    private static final Map<RenderType, Optional<Identifier>> TEXTURES = new ConcurrentHashMap<>();

    public static RenderType type(Identifier texture, TextureTransform look) {
        return TYPES.computeIfAbsent(look, l -> new ConcurrentHashMap<>()).computeIfAbsent(texture, t -> RenderType.create(
                "dradanor_void",
                RenderSetup.builder(PIPELINE)
                        .withTexture("Sampler0", t)
                        .useLightmap()
                        .useOverlay()
                        .setTextureTransform(look)
                        .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                        .createRenderSetup()));
    }

    public static Identifier textureOf(RenderType type) {
        // Returns null when no texture could be found.
        return TEXTURES.computeIfAbsent(type, VoidRender::findTexture).orElse(null);
    }

    private static Optional<Identifier> findTexture(RenderType type) {
        try {
            // Outline types and this class's own pipeline are excluded, so a void type is never
            // mapped back to a texture.
            if (type.isOutline() || type.pipeline() == PIPELINE) return Optional.empty();
            if (type.format() != DefaultVertexFormat.ENTITY) return Optional.empty();
            // The cast goes through Object because the accessor interfaces are added by mixins at
            // runtime, which the compiler cannot see.
            RenderSetupAccessor setup = (RenderSetupAccessor) (Object) ((RenderTypeAccessor) type).dradanor$getState();
            Object binding = setup.dradanor$getTextures().get("Sampler0");
            if (binding == null) return Optional.empty();
            return Optional.ofNullable(((TextureBindingAccessor) binding).dradanor$getLocation());
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }
}
