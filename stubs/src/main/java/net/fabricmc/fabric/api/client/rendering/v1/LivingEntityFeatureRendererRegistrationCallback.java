package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;

/**
 * Stand-in for the Fabric API's LivingEntityFeatureRendererRegistrationCallback, written from this
 * project's calls alone: when a living entity's renderer is made, listeners may add layers to it.
 */
@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(listeners -> (type, renderer, helper, context) -> {
        for (LivingEntityFeatureRendererRegistrationCallback listener : listeners) {
            listener.registerRenderers(type, renderer, helper, context);
        }
    });

    /** @param context what the game hands renderers as they are made (unused by the stand-in: null) */
    void registerRenderers(EntityType<?> entityType, RenderLayerParent<?, ?> entityRenderer, RegistrationHelper helper, Object context);

    /** Adds layers to the renderer being made. */
    @FunctionalInterface
    interface RegistrationHelper {
        void register(RenderLayer<?, ?> layer);
    }
}
