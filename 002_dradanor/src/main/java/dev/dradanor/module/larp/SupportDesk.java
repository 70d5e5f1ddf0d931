package dev.dradanor.module.larp;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.FxRender;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/**
 * The support desk prop of the support desk emote: a desk with a monitor whose screen blinks a cursor
 * and a keyboard.
 */
public final class SupportDesk {
    private SupportDesk() {}

    private static final int DESK = 0xFFE6E6E2;
    private static final int LEG = 0xFF505258;
    private static final int BEZEL = 0xFF15161A;
    private static final int SCREEN = 0xFF2D5FB8;
    private static final int KEYS = 0xFF2B2C30;

    /** The desk at {@code at} facing {@code yaw}, {@code seconds} into the emote (the cursor blinks twice a second). */
    public static void draw(Render3DEvent event, Vec3 at, float yaw, float seconds) {
        Vec3 cam = event.camera().pos;
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().last(),
                new Quaternionf().rotateY((float) Math.toRadians(-yaw)),
                (float) (at.x - cam.x), (float) (at.y - cam.y), (float) (at.z - cam.z));
        b.box(-0.9f, 0.72f, 0.45f, 0.9f, 0.76f, 1.2f, DESK);
        b.box(-0.85f, 0, 0.5f, -0.8f, 0.72f, 1.15f, LEG);
        b.box(0.8f, 0, 0.5f, 0.85f, 0.72f, 1.15f, LEG);
        // the monitor on its stand
        b.box(-0.04f, 0.76f, 1.0f, 0.04f, 0.95f, 1.04f, LEG);
        b.box(-0.36f, 0.95f, 0.98f, 0.36f, 1.36f, 1.02f, BEZEL);
        // the keyboard
        b.box(-0.25f, 0.76f, 0.6f, 0.25f, 0.78f, 0.76f, KEYS);
        b.lit(1).flat(new float[]{0.34f, 0.97f, 0.975f}, new float[]{-0.34f, 0.97f, 0.975f},
                new float[]{-0.34f, 1.34f, 0.975f}, new float[]{0.34f, 1.34f, 0.975f}, SCREEN);
        if (((int) (seconds * 4)) % 2 == 0) {
            b.flat(new float[]{0.25f, 1.26f, 0.97f}, new float[]{0.23f, 1.26f, 0.97f},
                    new float[]{0.23f, 1.3f, 0.97f}, new float[]{0.25f, 1.3f, 0.97f}, 0xFFFFFFFF);
        }
    }
}
