package net.minecraft.client.renderer.item;

import java.util.Arrays;
import java.util.function.Supplier;
import net.minecraft.client.renderer.block.model.ItemTransform;
import org.joml.Vector3fc;

/**
 * Stand-in for the game's ItemStackRenderState, written from this project's calls alone (see stubs/README.md).
 * What an item looks like for one frame: a reused array of layers, of which the first
 * activeLayerCount are in use.
 */
public class ItemStackRenderState {
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};

    public void clear() {
        for (int i = 0; i < activeLayerCount; i++) layers[i].clear();
        activeLayerCount = 0;
    }

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            layers = Arrays.copyOf(layers, layers.length * 2);
            for (int i = activeLayerCount; i < layers.length; i++) layers[i] = new LayerRenderState();
        }
        return layers[activeLayerCount++];
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public class LayerRenderState {
        private ItemTransform transform = ItemTransform.NO_TRANSFORM;
        private Supplier<Vector3fc[]> extents;

        public void clear() {
            transform = ItemTransform.NO_TRANSFORM;
            extents = null;
        }

        public void setTransform(ItemTransform transform) {
            this.transform = transform;
        }

    }

    // --- submitting the item: its quads with its foil (the mod's item submit mixins) ---
    public enum FoilType { NONE, STANDARD, SPECIAL }

    public net.minecraft.client.resources.model.geometry.ItemQuads quads =
            new net.minecraft.client.resources.model.geometry.ItemQuads(java.util.List.of(), java.util.List.of(), java.util.List.of());
    public FoilType foil = FoilType.NONE;

    public void submit(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector,
                       int light, int overlay, int outline) {
        if (isEmpty()) return;
        collector.collection().submitItem(poseStack, net.minecraft.world.item.ItemDisplayContext.NONE, light, overlay, outline,
                new int[0], quads, foil);
    }

    // --- whether the model is lit as a block (a block's model) or flat (an item sprite) (HandModelModule) ---
    private boolean usesBlockLight;

    public boolean usesBlockLight() {
        return usesBlockLight;
    }

    public void setUsesBlockLight(boolean usesBlockLight) {
        this.usesBlockLight = usesBlockLight;
    }
}
