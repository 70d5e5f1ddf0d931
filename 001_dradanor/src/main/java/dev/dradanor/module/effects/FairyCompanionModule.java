/*
 * Renders a glowing winged sprite beside each player returned by wearers(true), easing toward a
 * bobbing home point next to and behind that player. One Fairy per entity id lives in fairies;
 * each 3D render measures the frame time, moves every fairy a time-based fraction of the way home,
 * records its trail and drops fairies whose player is no longer listed. Glows and trail sparkles
 * are drawn from the stored positions first. Wings follow as quads, each fairy in its own pushed
 * matrix that is translated relative to the camera, turned to follow the owner and scaled by Size.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

public class FairyCompanionModule extends PlayerFxModule {

    /**
     * Trail points kept per fairy; once exceeded the oldest is polled from the front.
     */
    private static final int TRAIL = 24;

    private final NumberSetting size = add(new NumberSetting("Size", "How big the fairy is", 1.3, 0.4, 3.0, 0.05));
    private final NumberSetting follow = add(new NumberSetting("Follow Speed", "How quickly it catches up with you", 2.5, 0.5, 8.0, 0.1));
    private final NumberSetting wander = add(new NumberSetting("Wander", "How much it flits round on its own", 1.0, 0.0, 3.0, 0.05));
    private final BoolSetting trail = add(new BoolSetting("Trail", "A sparkle trail behind it", true));

    private final Palette palette = palette(0xFFFF77C8, 0xFF9AE6FF);
    private final EnumSetting<PlayerFxModule.ShowOn> showOn = showOnSetting();

    /**
     * Per-player state: the current world position and its past positions, oldest first.
     */
    private static final class Fairy {
        class_243 pos;
        final ArrayDeque<class_243> trail = new ArrayDeque<>();

        Fairy(class_243 pos) {
            this.pos = pos;
        }
    }

    /**
     * Keyed by entity id; an entry is removed on any frame where that id is absent from the wearer
     * list.
     */
    private final Map<Integer, Fairy> fairies = new HashMap<>();
    /**
     * Zero means no earlier frame, so the first frame after enabling has a delta of 0 and moves
     * nothing.
     */
    private long lastFrame;

    public FairyCompanionModule() {
        super("Fairy Companion", "A glowing fairy follows you round");
    }

    @Override
    protected void onDisable() {
        fairies.clear();
        lastFrame = 0L;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1 so a long stall can't jump the fairy most of
        // the way home at once.
        float delta = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;

        List<class_1657> wearers = wearers(true);
        float tickDelta = tickDelta();
        double time = time();
        float s = size.getFloat();

        Set<Integer> present = new HashSet<>();
        for (class_1657 player : wearers) {
            present.add(player.method_5628());
            class_243 home = home(player, tickDelta, time);
            // A new fairy starts at its home point instead of flying in from elsewhere.
            Fairy fairy = fairies.computeIfAbsent(player.method_5628(), id -> new Fairy(home));
            if (fairy.pos.method_1025(home) > 400) fairy.pos = home; // re-sync after teleports
            // The weight 1 - exp(-Follow Speed * delta) makes progress depend on time, not frame
            // rate: at 2.5 and 1/60 s it is about 0.041, and two such frames compound to about
            // 0.080, the same as one 1/30 s frame.
            fairy.pos = fairy.pos.method_35590(home, 1 - Math.exp(-follow.get() * delta));

            class_243 last = fairy.trail.peekLast();
            // A point is appended only after the fairy has moved past a small threshold from the
            // last one, so a hovering fairy doesn't fill its trail with near-duplicates.
            if (last == null || last.method_1025(fairy.pos) > 0.003) fairy.trail.addLast(fairy.pos);
            while (fairy.trail.size() > TRAIL) fairy.trail.pollFirst();
        }
        // Drops fairies whose player was not listed this frame, together with their trails.
        fairies.keySet().retainAll(present);
        if (fairies.isEmpty()) return;

        class_4588 light = FxRender.textured(event, FxRender.GLOW, true, false);
        for (Fairy fairy : fairies.values()) {
            // Depends only on time, so every fairy pulses in step between 0.70 and 1.00.
            float pulse = 0.85f + 0.15f * (float) Math.sin(time * 6.0);
            FxRender.glow(event, light, fairy.pos, 0.45f * s * pulse, FxRender.fade(palette.at(0f), 0.55f));
            FxRender.glow(event, light, fairy.pos, 0.12f * s, FxRender.lighten(palette.at(0f), 0.7f));

            if (trail.get()) {
                int i = 0;
                for (class_243 point : fairy.trail) {
                    // The trail is oldest first, so age runs from 1 at the first point down to
                    // 1/size at the newest; the oldest point is fully transparent and drawn at 40%
                    // of the newest point's size.
                    float age = 1f - (i++ / (float) fairy.trail.size());
                    float twinkle = 0.5f + 0.5f * (float) Math.sin(time * 14.0 + i * 1.9);
                    FxRender.glow(event, light, point, 0.05f * s * (1f - age * 0.6f),
                            FxRender.fade(palette.at(age), (1f - age) * twinkle));
                }
            }
        }

        // Wings: two stacked segments per side, with a fast flap.
        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        class_4588 wings = FxRender.quads(event, false, false);
        float flap = (float) Math.sin(time * 28.0) * 35f;
        for (Map.Entry<Integer, Fairy> entry : fairies.entrySet()) {
            // The owner's angle fields are needed for the wing rotation, so the id is looked up in
            // the world again; a fairy whose id doesn't resolve to a player there keeps its glow
            // but gets no wings.
            if (!(mc.field_1687.method_8469(entry.getKey()) instanceof class_1657 owner)) continue;
            class_243 pos = entry.getValue().pos;
            matrices.method_22903();
            // Vertices are built relative to the camera, so the translation is the position minus
            // the camera position.
            matrices.method_46416((float) (pos.field_1352 - cam.field_1352), (float) (pos.field_1351 - cam.field_1351),
                    (float) (pos.field_1350 - cam.field_1350));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(
                    -class_3532.method_17821(tickDelta, owner.field_6259, owner.field_6241)));
            matrices.method_22905(s, s, s);
            // side -1 mirrors the x axis for one wing, so both wings share one flap, swinging 35°
            // either way about 30°.
            for (int side = -1; side <= 1; side += 2) {
                matrices.method_22903();
                matrices.method_22905(side, 1f, 1f);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(30f + flap));
                class_4587.class_4665 pose = matrices.method_23760();
                // A larger upper segment tilted 40° and a smaller lower one tilted -30°, taking
                // different palette points.
                wing(wings, pose, 0.02f, 0.03f, 0.16f, 0.07f, 40f, palette.at(0.2f));
                wing(wings, pose, 0.02f, -0.02f, 0.11f, 0.05f, -30f, palette.at(0.6f));
                matrices.method_22909();
            }
            // Every push is matched by a pop, so the shared matrix stack leaves the render as it
            // entered.
            matrices.method_22909();
        }
    }

    /**
     * The home point is feet position plus a side and back offset in the frame of the interpolated
     * angle, raised by method_17682 plus 0.1 with a ±0.12 bob; with Wander 1, w is 0.35, so side
     * sways over 0.30..1.00 and back over 0.00..0.70.
     */
    private class_243 home(class_1657 player, float tickDelta, double time) {
        double yaw = Math.toRadians(class_3532.method_17821(tickDelta, player.field_6220, player.field_6283));
        double sideX = Math.cos(yaw), sideZ = Math.sin(yaw);
        double backX = Math.sin(yaw), backZ = -Math.cos(yaw);
        double w = wander.get() * 0.35;
        // Adding the entity id to the phase puts different players' fairies out of step sideways;
        // the back and up motions stay in step.
        double side = 0.65 + Math.sin(time * 0.7 + player.method_5628()) * w;
        double back = 0.35 + Math.cos(time * 0.9) * w;
        double up = player.method_17682() + 0.1 + Math.sin(time * 1.9) * 0.12;
        class_243 feet = player.method_30950(tickDelta);
        return feet.method_1031(sideX * side + backX * back, up, sideZ * side + backZ * back);
    }

    /**
     * Fills an ellipse with 16 triangles fanned from its centre, which sits half a length along
     * the tilt direction from (x, y); its axes are length/2 along the tilt and width across it,
     * and the centre colour is lighter and more transparent than the rim.
     */
    private static void wing(class_4588 consumer, class_4587.class_4665 pose, float x, float y,
                             float length, float width, float tilt, int color) {
        double angle = Math.toRadians(tilt);
        float dx = (float) Math.cos(angle), dy = (float) Math.sin(angle);
        float cx = x + dx * length / 2f, cy = y + dy * length / 2f;
        int center = FxRender.fade(FxRender.lighten(color, 0.4f), 0.45f);
        int edge = FxRender.fade(color, 0.85f);
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2 * i / segments;
            double a2 = Math.PI * 2 * (i + 1) / segments;
            float ex1 = (float) Math.cos(a1) * length / 2f, ey1 = (float) Math.sin(a1) * width;
            float ex2 = (float) Math.cos(a2) * length / 2f, ey2 = (float) Math.sin(a2) * width;
            FxRender.triangle(consumer, pose, cx, cy, 0f, center,
                    cx + ex1 * dx - ey1 * dy, cy + ex1 * dy + ey1 * dx, 0f, edge,
                    cx + ex2 * dx - ey2 * dy, cy + ex2 * dy + ey2 * dx, 0f, edge);
        }
    }
}
