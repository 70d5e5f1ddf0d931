package dev.dradanor.util;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_4184;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Captures where held blades are drawn each frame and keeps a short trail of hilt and tip positions per
 * player arm.
 */
public final class HeldBlades {
    private HeldBlades() {}

    /** One captured blade position: hilt and tip in world space. */
    public record Sample(long nanos, class_243 hilt, class_243 tip, boolean midSwing, boolean firstPerson) {}

    /** Nanoseconds of recent samples to keep. */
    private static final long KEEP = 1_500_000_000L;

    private static final Map<Long, ArrayDeque<Sample>> trails = new HashMap<>();

    /** Whether a blade render has begun and still awaits its capture. */
    private static boolean active;
    private static boolean firstPerson;
    private static boolean left;
    /** Trail key of the current source: {@code playerId*2 + (left ? 1 : 0)}. */
    private static long key;

    private static final boolean WORLD_ORIENTED_HANDS = true;

    public static boolean blade(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return stack.method_31573(class_3489.field_42611) || stack.method_31573(class_3489.field_42612)
                || stack.method_31574(class_1802.field_49814) || stack.method_31574(class_1802.field_8547);
    }

    /** The stack being rendered in an entity's hand, with the player and arm it belongs to. */
    public record Hand(int playerId, class_1799 stack, boolean firstPerson, boolean left) {}

    private static Hand hand;

    public static Hand takeHand() {
        Hand h = hand;
        hand = null;
        return h;
    }

    /** Applies the held-blade transform to {@code matrices}, mirrored for the left hand. */
    public static void handheld(class_4587 matrices, boolean inFirstPerson, boolean leftHand) {
        float tx;
        float ty;
        float tz;
        float ry;
        float rz;
        float s;

        if (inFirstPerson) {
            tx = 1.13F;
            ty = 3.20F;
            tz = 1.13F;
            ry = -90F;
            rz = 25F;
            s = 0.68F;
        } else {
            tx = 0F;
            ty = 4F;
            tz = 0.5F;
            ry = -90F;
            rz = 55F;
            s = 0.85F;
        }

        if (leftHand) {
            tx = -tx;
            ry = -ry;
            rz = -rz;
        }

        matrices.method_46416(tx / 16F, ty / 16F, tz / 16F);
        rotate(matrices, new Quaternionf().rotationXYZ(0F,
                (float) Math.toRadians(ry),
                (float) Math.toRadians(rz)));
        matrices.method_22905(s, s, s);
        matrices.method_46416(-0.5F, -0.5F, -0.5F);
    }

    public static void rotate(class_4587 matrices, Quaternionf turn) {
        matrices.method_22907(turn);
    }

    public static void begin(int playerId, class_1306 arm, class_1799 stack, boolean inFirstPerson) {
        hand = (stack == null || stack.method_7960()) ? null
                : new Hand(playerId, stack, inFirstPerson, arm == class_1306.field_6182);
        active = blade(stack);
        if (!active) {
            return;
        }
        firstPerson = inFirstPerson;
        left = arm == class_1306.field_6182;
        key = playerId * 2L + (left ? 1 : 0);
    }

    public static void end() {
        active = false;
        hand = null;
    }

    /**
     * Records the world-space hilt and tip of the blade currently being rendered into its trail, then clears
     * the pending capture.
     */
    public static void capture(class_4587 matrices) {
        if (!active) {
            return;
        }
        active = false;

        Matrix4f m = new Matrix4f(matrices.method_23760().method_23761());

        // Same transform as handheld(), replayed on a copy of the pose matrix.
        float tx;
        float ty;
        float tz;
        float rx;
        float ry;
        float rz;
        float s;
        if (firstPerson) {
            tx = 1.13F; ty = 3.20F; tz = 1.13F;
            rx = 0F; ry = -90F; rz = 25F;
            s = 0.68F;
        } else {
            tx = 0F; ty = 4F; tz = 0.5F;
            rx = 0F; ry = -90F; rz = 55F;
            s = 0.85F;
        }
        if (left) {
            tx = -tx;
            ry = -ry;
            rz = -rz;
        }

        m.translate(tx / 16F, ty / 16F, tz / 16F);
        m.rotate(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(rx),
                (float) Math.toRadians(ry),
                (float) Math.toRadians(rz)));
        m.scale(s);

        m.translate(-0.5F, -0.5F, -0.5F);

        Vector3f hilt = m.transformPosition(new Vector3f(0.28125F, 0.28125F, 0.5F));
        Vector3f tip = m.transformPosition(new Vector3f(0.96875F, 0.96875F, 0.5F));

        // Camera-relative positions, moved into the world by the camera position.
        class_310 mc = class_310.method_1551();
        class_4184 camera = Mc.camera();

        class_243 h;
        class_243 t;
        class_243 cam = camera.method_71156();
        if (firstPerson) {
            double world = Math.toRadians(mc.field_1690.method_41808().method_41753());
            double hands = Math.toRadians(70.0);
            // Rescale from the 70 degree hand field of view to the world field of view.
            float k = (float) (Math.tan(hands / 2.0) / Math.tan(world / 2.0));
            float partial = mc.method_61966().method_60637(true);
            float yaw = mc.field_1724 == null ? 0F : mc.field_1724.method_5705(partial);
            float pitch = mc.field_1724 == null ? 0F : mc.field_1724.method_5695(partial);
            // Undo the view rotation, scale x/y by the field of view ratio, then rotate back.
            Quaternionf turn = new Quaternionf().rotationYXZ(
                    (float) Math.PI - (float) Math.toRadians(yaw),
                    -(float) Math.toRadians(pitch),
                    0F);
            Quaternionf back = new Quaternionf(turn).conjugate();
            back.transform(hilt);
            back.transform(tip);
            Vector3f hv = turn.transform(new Vector3f(hilt.x * k, hilt.y * k, hilt.z));
            Vector3f tv = turn.transform(new Vector3f(tip.x * k, tip.y * k, tip.z));
            h = cam.method_1031(hv.x, hv.y, hv.z);
            t = cam.method_1031(tv.x, tv.y, tv.z);
        } else {
            h = cam.method_1031(hilt.x, hilt.y, hilt.z);
            t = cam.method_1031(tip.x, tip.y, tip.z);
        }

        long now = System.nanoTime();
        ArrayDeque<Sample> trail = trails.computeIfAbsent(key, trailKey -> new ArrayDeque<>());

        // A sample taken less than 2 ms after the previous one replaces it.
        if (!trail.isEmpty() && now - trail.peekLast().nanos() < 2_000_000L) {
            trail.pollLast();
        }

        class_1297 entity = mc.field_1687 == null ? null
                : mc.field_1687.method_8469(playerOf(key));
        boolean midSwing = entity instanceof class_1309 living
                && living.method_6055(mc.method_61966().method_60637(true)) > 0F;
        trail.addLast(new Sample(now, h, t, midSwing, firstPerson));
    }

    /** Trails for every source seen recently, stale entries pruned. */
    public static Map<Long, ArrayDeque<Sample>> trails() {
        long now = System.nanoTime();
        Iterator<ArrayDeque<Sample>> it = trails.values().iterator();

        while (it.hasNext()) {
            ArrayDeque<Sample> trail = it.next();

            while (!trail.isEmpty() && now - trail.peekFirst().nanos() > KEEP) {
                trail.pollFirst();
            }
            if (trail.isEmpty()) {
                it.remove();
            }
        }
        return trails;
    }

    /** Player id encoded into a trail key. */
    public static int playerOf(long key) {
        return (int) (key >> 1);
    }
}
