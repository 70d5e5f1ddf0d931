package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Stand-in for the game's RenderLayerParent, written from this project's calls alone: a renderer that
 * its layers draw on top of, with the model they follow.
 */
public interface RenderLayerParent<S extends EntityRenderState, M extends Model> {
    M getModel();
}
