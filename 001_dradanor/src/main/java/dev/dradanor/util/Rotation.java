package dev.dradanor.util;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * A yaw/pitch rotation in Minecraft's convention. Yaw {@code 0} faces south; increasing yaw
 * turns west. Negative pitch looks up.
 */
public record Rotation(float yaw, float pitch) {
    /** The exact rotation needed to look from {@code from} at {@code to}. */
    public static Rotation between(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        return new Rotation(class_3532.method_15393(yaw), class_3532.method_15363(pitch, -90.0f, 90.0f));
    }

    /** Unit look direction of this rotation in world space (inverse of {@link #between}). */
    public class_243 toVector() {
        float yawRad = (float) Math.toRadians(-yaw) - (float) Math.PI;
        float pitchRad = (float) Math.toRadians(-pitch);
        float cosPitch = -class_3532.method_15362(pitchRad);
        return new class_243(
            class_3532.method_15374(yawRad) * cosPitch,
            class_3532.method_15374(pitchRad),
            class_3532.method_15362(yawRad) * cosPitch
        );
    }

    /** Angular distance to {@code other} in degrees. */
    public float distanceTo(Rotation other) {
        float dyaw = class_3532.method_15393(other.yaw - this.yaw);
        float dpitch = other.pitch - this.pitch;
        return (float) Math.sqrt(dyaw * dyaw + dpitch * dpitch);
    }

    /**
     * Moves toward {@code target} by at most {@code maxYawStep}/{@code maxPitchStep} degrees per
     * axis.
     */
    public Rotation stepTowards(Rotation target, float maxYawStep, float maxPitchStep) {
        float dyaw = class_3532.method_15363(class_3532.method_15393(target.yaw - this.yaw), -maxYawStep, maxYawStep);
        float dpitch = class_3532.method_15363(target.pitch - this.pitch, -maxPitchStep, maxPitchStep);
        return new Rotation(
            this.yaw + dyaw,
            class_3532.method_15363(this.pitch + dpitch, -90.0f, 90.0f)
        );
    }

    /**
     * Snaps this rotation onto the mouse-sensitivity grid so the yaw/pitch delta from
     * {@code previous} lands on a multiple of the player's gcd (f³·8·0.15).
     */
    public Rotation applyGcd(Rotation previous, double sensitivity) {
        double f = sensitivity * 0.6d + 0.2d;
        double gcd = f * f * f * 8.0d * 0.15d;
        float dyaw = class_3532.method_15393(this.yaw - previous.yaw);
        float dpitch = this.pitch - previous.pitch;
        float yaw = previous.yaw + (float) (Math.round(dyaw / gcd) * gcd);
        float pitch = previous.pitch + (float) (Math.round(dpitch / gcd) * gcd);
        return new Rotation(yaw, class_3532.method_15363(pitch, -90.0f, 90.0f));
    }
}
