package dev.dradanor.util;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/// Projects world positions to screen coordinates with its own view and projection
/// matrices, captured where the world render already has them.
public final class ProjectionUtil {
    private static final Matrix4f view = new Matrix4f();
    private static final Matrix4f projection = new Matrix4f();
    private static class_243 cameraPos = class_243.field_1353;

    private ProjectionUtil() {}

    /// Stores the world view and projection matrices and the camera position they
    /// were built for. Call when the matrices are captured.
    public static void update(Matrix4f viewMatrix, Matrix4f projectionMatrix,
                              class_243 camera) {
        view.set(viewMatrix);
        projection.set(projectionMatrix);
        cameraPos = camera;
    }

    public static Matrix4f view() { return view; }

    public static Matrix4f projection() { return projection; }

    public static class_243 camera() { return cameraPos; }

    /// Projects a world position to screen coordinates, with w as camera depth,
    /// or null when w is at most 0.05, so points behind or right at the camera
    /// do not flip across the screen.
    public static class_243 toScreen(class_243 pos) {
        Vector4f vector = new Vector4f(
                (float) (pos.field_1352 - cameraPos.field_1352), (float) (pos.field_1351 - cameraPos.field_1351),
                (float) (pos.field_1350 - cameraPos.field_1350), 1);
        view.transform(vector);
        projection.transform(vector);
        if (vector.w <= 0.05f) return null;
        class_310 mc = class_310.method_1551();
        double width = mc.method_22683().method_4486();
        double height = mc.method_22683().method_4502();
        double x = (vector.x / vector.w + 1) / 2 * width;
        double y = (1 - vector.y / vector.w) / 2 * height;
        return new class_243(x, y, vector.w);
    }
}
