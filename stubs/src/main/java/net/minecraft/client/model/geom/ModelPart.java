package net.minecraft.client.model.geom;

/**
 * Stand-in for the game's ModelPart, written from this project's calls alone: the baked root of a model
 * layer (no geometry is kept here).
 */
public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }

    public ModelLayerLocation layer() {
        return layer;
    }

    /** The part's turn about x, y and z, in radians. */
    public float xRot;
    public float yRot;
    public float zRot;
}
