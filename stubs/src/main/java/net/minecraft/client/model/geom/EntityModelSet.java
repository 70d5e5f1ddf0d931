package net.minecraft.client.model.geom;

/**
 * Stand-in for the game's EntityModelSet, written from this project's calls alone: bakes a model layer
 * into its root part.
 */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        return new ModelPart(layer);
    }
}
