package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/**
 * Stand-in for the game's VertexConsumer, written from this project's calls alone (see stubs/README.md).
 * Each call after {@link #addVertex(float, float, float)} fills in that vertex. The pose forms are
 * default methods that transform and pass on, so an implementation only writes the plain ones.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f()).normalize();
        return setNormal(n.x, n.y, n.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, Vector3f normal) {
        return setNormal(pose, normal.x, normal.y, normal.z);
    }
}
