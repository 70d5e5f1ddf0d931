package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Stand-in for the game's SubmitNodeCollector, written from this project's calls alone (see stubs/README.md).
 * Geometry submitted to it is written at once into one recording buffer per render type, so a frame's
 * drawing can be read back through {@link #drawn()}.
 */
public class SubmitNodeCollector {
    /** Writes geometry with the pose it was submitted under. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private final Map<RenderType, BufferBuilder> drawn = new LinkedHashMap<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), drawn.computeIfAbsent(type, t -> new BufferBuilder()));
    }

    public Map<RenderType, BufferBuilder> drawn() {
        return drawn;
    }

    // --- text drawn in the level (WorldBuffers.drawText) ---
    /** One line of text submitted, at (x, y) of its pose. */
    public record SubmittedText(org.joml.Matrix4f pose, float x, float y, String text, int color, boolean shadow,
            net.minecraft.client.gui.Font.DisplayMode displayMode, int backgroundColor, int light) {
    }

    private final java.util.List<SubmittedText> texts = new java.util.ArrayList<>();

    public void submitText(SubmittedText text) {
        texts.add(text);
    }

    public java.util.List<SubmittedText> texts() {
        return texts;
    }

    // --- models, model parts and items, kept in one collection (the mod's submit mixins) ---
    private final SubmitNodeCollection collection = new SubmitNodeCollection();

    public SubmitNodeCollection collection() {
        return collection;
    }

    public void submitModelPart(net.minecraft.client.model.geom.ModelPart part, PoseStack poseStack, RenderType type, int light,
                                int overlay, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {
        collection.submitModelPart(part, poseStack, type, light, overlay, sprite, false, false, -1, 0);
    }

    public void submitModelPartNoShadow(net.minecraft.client.model.geom.ModelPart part, PoseStack poseStack, RenderType type, int light,
                                        int overlay, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, boolean sheeted,
                                        boolean glint, int color, Object crumbling, int outline) {
        collection.submitModelPart(part, poseStack, type, light, overlay, sprite, sheeted, glint, color, outline);
    }
}
