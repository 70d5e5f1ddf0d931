package dev.dradanor.module.larp;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.FxRender;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/**
 * Cash as a prop: the money counter's table with its stacks of notes, for the money counter emote.
 */
public final class Cash {
    private Cash() {}

    private static final int TABLE = 0xFF3B2A1E;
    private static final int NOTE = 0xFF6FA46A;
    private static final int BAND = 0xFFE8E2C8;
    private static final int COUNTER = 0xFF2A2C31;

    /**
     * The counting table at {@code at} facing {@code yaw}: the stacks grow as {@code seconds} go by, one
     * every second, up to ten; the counter's feed shows the note in flight.
     */
    public static void drawCounterScene(Render3DEvent event, Vec3 at, float yaw, float seconds) {
        Vec3 cam = event.camera().pos;
        ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event), event.matrices().last(),
                new Quaternionf().rotateY((float) Math.toRadians(-yaw)),
                (float) (at.x - cam.x), (float) (at.y - cam.y), (float) (at.z - cam.z));
        // the table, in front of the emoter
        b.box(-0.8f, 0.72f, 0.45f, 0.8f, 0.78f, 1.15f, TABLE);
        b.box(-0.75f, 0, 0.5f, -0.69f, 0.72f, 0.56f, TABLE);
        b.box(0.69f, 0, 0.5f, 0.75f, 0.72f, 0.56f, TABLE);
        b.box(-0.75f, 0, 1.04f, -0.69f, 0.72f, 1.1f, TABLE);
        b.box(0.69f, 0, 1.04f, 0.75f, 0.72f, 1.1f, TABLE);
        // the counting machine
        b.box(-0.14f, 0.78f, 0.62f, 0.14f, 0.98f, 0.86f, COUNTER);
        int stacks = Math.min(10, (int) Math.max(0, seconds));
        for (int i = 0; i < stacks; i++) {
            float x = 0.25f + (i % 5) * 0.1f - 0.9f * (i / 5);
            b.box(x, 0.78f, 0.7f, x + 0.07f, 0.82f, 0.86f, NOTE);
            b.box(x - 0.002f, 0.79f, 0.77f, x + 0.072f, 0.81f, 0.79f, BAND);
        }
        // the note being counted, sliding out of the feed
        float t = seconds - (float) Math.floor(seconds);
        b.box(-0.035f, 0.98f, 0.66f + 0.15f * t, 0.035f, 0.985f, 0.82f + 0.15f * t, NOTE);
    }
}
