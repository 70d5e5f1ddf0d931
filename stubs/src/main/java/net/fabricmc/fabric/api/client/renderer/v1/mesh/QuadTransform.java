package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/**
 * Stand-in for the Fabric API's QuadTransform, written from this project's calls alone: changes a quad as
 * it is emitted; false drops it.
 */
@FunctionalInterface
public interface QuadTransform {
    boolean transform(MutableQuadView quad);
}
