package dev.dradanor.util;

import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_310;

public final class MoveUtil {
    private static final class_310 mc = class_310.method_1551();

    private MoveUtil() {}

    /// Whether the movement keys are held at all.
    public static boolean isMoving() {
        return mc.field_1724.field_3913.method_3128().method_35587() > 0f;
    }

    /// Horizontal movement along the held keys at the given horizontal speed.
    /// Zero when no key is held, because a zero key vector would otherwise
    /// normalize to NaN.
    public static class_243 strafe(double speed) {
        class_241 input = mc.field_1724.field_3913.method_3128();
        if (input.method_35587() == 0f) return class_243.field_1353;
        double yaw = Math.toRadians(mc.field_1724.method_36454());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        double x = input.field_1343 * cos - input.field_1342 * sin;
        double z = input.field_1342 * cos + input.field_1343 * sin;
        double length = Math.sqrt(x * x + z * z);
        return new class_243(x / length * speed, 0, z / length * speed);
    }

    /// Vertical movement from the jump and sneak keys.
    public static double vertical(double speed) {
        double y = 0;
        if (mc.field_1690.field_1903.method_1434()) y += speed;
        if (mc.field_1690.field_1832.method_1434()) y -= speed;
        return y;
    }

    /// The horizontal component of the current velocity.
    public static double horizontalSpeed() {
        return mc.field_1724.method_18798().method_37267();
    }
}
