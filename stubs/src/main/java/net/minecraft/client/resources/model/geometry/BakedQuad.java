package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/**
 * Stand-in for the game's BakedQuad, written from this project's calls alone: four corners, their
 * packed texture coordinates, the face and what it is drawn with.
 */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction,
                        MaterialInfo materialInfo) {
    /** The sprite, layer, render types, tint and light a quad is drawn with. */
    public record MaterialInfo(TextureAtlasSprite sprite, Object layer, RenderType itemRenderType,
                               RenderType itemGlintRenderType, RenderType itemGlintSpecialRenderType, int tintIndex,
                               Direction shadeDirectionOverride, int lightEmission) {
    }
}
