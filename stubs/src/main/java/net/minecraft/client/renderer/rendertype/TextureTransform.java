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

    // --- the matrix asked for as a render type using it draws (SubmitNodeCollection's glints) ---
    public Matrix4f matrix() {
        return matrix.get();
    }

    // --- the enchantment glint's sliding pattern (CustomGlintMixin) ---
    public static final TextureTransform GLINT_TEXTURING = new TextureTransform("glint_texturing", () -> setupGlintTexturing(8.0F));
    public static final TextureTransform ENTITY_GLINT_TEXTURING = new TextureTransform("entity_glint_texturing", () -> setupGlintTexturing(0.5F));

    /** The glint pattern at {@code scale}, slid along by the clock and turned a little. */
    private static Matrix4f setupGlintTexturing(float scale) {
        long time = net.minecraft.util.Util.getMillis() * 8L;
        float u = (time % 110000L) / 110000.0F;
        float v = (time % 30000L) / 30000.0F;
        return new Matrix4f().translation(-u, v, 0.0F).rotateZ(0.17453292F).scale(scale);
    }
}
