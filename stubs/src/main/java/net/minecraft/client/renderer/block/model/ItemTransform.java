package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Stand-in for the game's ItemTransform, written from this project's calls alone (see stubs/README.md).
 * How an item model is turned, moved and scaled in one display context.
 */
public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
}
