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

    /** The part's pivot, in model pixels (1/16 block). */
    public float x;
    public float y;
    public float z;

    /** Moves the pose to the part's pivot and turns it by the part's rotation. */
    public void translateAndRotate(com.mojang.blaze3d.vertex.PoseStack poseStack) {
        poseStack.translate(x / 16.0f, y / 16.0f, z / 16.0f);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1f || yScale != 1f || zScale != 1f) poseStack.scale(xScale, yScale, zScale);
    }

    // --- whether the part is drawn (PlayerModelMixin) ---
    public boolean visible = true;


    // --- the part's stretch along x, y and z (PlayerModelModule) ---
    public float xScale = 1f;
    public float yScale = 1f;
    public float zScale = 1f;
}
