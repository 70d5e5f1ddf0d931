package net.minecraft.client.renderer.rendertype;

import java.util.function.Supplier;
import org.joml.Matrix4f;

/**
 * Stand-in for the game's TextureTransform, written from this project's calls alone (see stubs/README.md):
 * a named matrix, asked for each time a render type using it draws.
 */
public class TextureTransform {
    private final String name;
    private final Supplier<Matrix4f> matrix;

    public TextureTransform(String name, Supplier<Matrix4f> matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String name() {
        return name;
    }

    /** The matrix as it is now. */
    public Matrix4f getMatrix() {
        return matrix.get();
    }
}
