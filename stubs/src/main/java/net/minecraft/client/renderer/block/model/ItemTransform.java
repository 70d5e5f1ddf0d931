package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Stand-in for the game's ItemTransform, written from this project's calls alone (see stubs/README.md).
 * How an item model is turned, moved and scaled in one display context.
 */
public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));


    /** Moves, turns (degrees, x then y then z) and scales the pose; a left hand mirrors it across x. */
    public void apply(boolean leftHand, com.mojang.blaze3d.vertex.PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) return;
        float mirror = leftHand ? -1 : 1;
        org.joml.Quaternionf turn = new org.joml.Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x()),
            (float) Math.toRadians(rotation.y() * mirror), (float) Math.toRadians(rotation.z() * mirror));
        pose.pose().translate(translation.x() * mirror, translation.y(), translation.z()).rotate(turn).scale(scale.x(), scale.y(), scale.z());
        pose.normal().rotate(turn);
    }
}
