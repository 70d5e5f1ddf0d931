package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/**
 * Stand-in for the Fabric API's QuadEmitter, written from this project's calls alone: takes quads one at
 * a time, runs the pushed transforms over each (innermost last pushed first) and records those kept.
 */
public class QuadEmitter implements MutableQuadView {
    /** A quad as emitted: corners x, y, z; u, v; colours (ARGB); the shading direction, or null. */
    public record Emitted(float[] xyz, float[] uv, int[] colors, Direction shade, BakedQuad from) {}

    private final Deque<QuadTransform> transforms = new ArrayDeque<>();
    private final List<Emitted> emitted = new ArrayList<>();
    private float[] xyz = new float[12];
    private float[] uv = new float[8];
    private int[] colors = new int[4];
    private Direction shade;
    private BakedQuad from;

    public void pushTransform(QuadTransform transform) {
        transforms.push(transform);
    }

    public void popTransform() {
        transforms.pop();
    }

    /** Loads a baked quad as the quad to emit, white, shaded as its material says. */
    public QuadEmitter fromBakedQuad(BakedQuad quad) {
        Vector3fc[] p = {quad.position0(), quad.position1(), quad.position2(), quad.position3()};
        long[] packed = {quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3()};
        xyz = new float[12];
        uv = new float[8];
        colors = new int[]{-1, -1, -1, -1};
        for (int i = 0; i < 4; i++) {
            xyz[i * 3] = p[i].x();
            xyz[i * 3 + 1] = p[i].y();
            xyz[i * 3 + 2] = p[i].z();
            uv[i * 2] = UVPair.unpackU(packed[i]);
            uv[i * 2 + 1] = UVPair.unpackV(packed[i]);
        }
        shade = quad.materialInfo().shadeDirectionOverride();
        from = quad;
        return this;
    }

    /** Runs the transforms over the loaded quad and records it unless one drops it. */
    public QuadEmitter emit() {
        for (QuadTransform transform : transforms) {
            if (!transform.transform(this)) return this;
        }
        emitted.add(new Emitted(xyz.clone(), uv.clone(), colors.clone(), shade, from));
        return this;
    }

    public List<Emitted> emitted() {
        return emitted;
    }

    @Override
    public float x(int vertex) {
        return xyz[vertex * 3];
    }

    @Override
    public float y(int vertex) {
        return xyz[vertex * 3 + 1];
    }

    @Override
    public float z(int vertex) {
        return xyz[vertex * 3 + 2];
    }

    @Override
    public MutableQuadView uv(int vertex, float u, float v) {
        uv[vertex * 2] = u;
        uv[vertex * 2 + 1] = v;
        return this;
    }

    @Override
    public MutableQuadView color(int vertex, int color) {
        colors[vertex] = color;
        return this;
    }

    @Override
    public MutableQuadView shadeDirectionOverride(Direction direction) {
        shade = direction;
        return this;
    }
}
