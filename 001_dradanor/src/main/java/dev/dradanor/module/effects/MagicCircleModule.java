package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * A glowing circle on the ground beneath each player, with rune marks and a star.
 *
 * <p>Everything in the figure — the circles, the rune marks, the star — is drawn flat in
 * the XZ plane, so one matrix push carrying only the player's position puts the whole
 * thing in place. The star's lines are stroked quads between polygon vertices, so the
 * star is a line figure instead of a filled one.
 */
public class MagicCircleModule extends PlayerFxModule {

    public enum Shape { PENTAGRAM, HEXAGRAM, OCTAGRAM, TRIANGLE }

    private final EnumSetting<Shape> shape = add(new EnumSetting<>("Shape", "The star inside the circle", Shape.PENTAGRAM));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How wide the circle is", 1.2, 0.4, 4.0, 0.05));
    private static final int SEGMENTS = 64; // smooth circles, fixed cost
    private final NumberSetting speed = add(new NumberSetting("Speed", "How fast it turns", 1.0, 0.0, 4.0, 0.05));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How strong it shines", 0.85, 0.1, 1.0, 0.05));
    private final BoolSetting runes = add(new BoolSetting("Runes", "Rune marks between the rings", true));
    private final BoolSetting hideMoving = add(new BoolSetting("Hide When Moving",
            "Fade out while walking, so it only shows when you stand still", false));
    private final Palette palette = palette(0xFFFF77C8, 0xFFB98AFF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    /** Per-player visibility, eased so the circle fades in and out rather than popping. */
    private final java.util.Map<Integer, Float> shown = new java.util.HashMap<>();
    private long lastFrame;

    public MagicCircleModule() {
        super("Magic Circle", "A glowing summoning circle under your feet");
    }

    @Override
    protected void onDisable() {
        shown.clear();
        lastFrame = 0; // the first frame after re-enabling uses a zero step
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        java.util.List<class_1657> wearers = wearers(true);
        long now = System.nanoTime();
        // Frame step in seconds, capped at 0.1 so a stall cannot jump the fade. It is zero when
        // there is no previous frame.
        float delta = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1.0e9f);
        // The timestamp is updated before the empty check, so a gap with no wearers is not billed
        // to the next fade.
        lastFrame = now;
        if (wearers.isEmpty()) return;
        float tickDelta = tickDelta();
        double time = time() * speed.get();
        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        float r = radius.getFloat();
        // Opacity is the ceiling; a slow shared pulse modulates it.
        float pulse = 0.8f + 0.2f * (float) Math.sin(time() * 2.5);
        class_4588 light = FxRender.quads(event, true, false);

        for (class_1657 player : wearers) {
            boolean moving = player.method_18798().method_37268() > 0.003;
            float target = hideMoving.get() && moving ? 0 : 1;
            float visible = shown.getOrDefault(player.method_5628(), 0f);
            // visible moves toward target by at most delta * 3, so a full fade takes about a third
            // of a second and never overshoots.
            visible += Math.signum(target - visible) * Math.min(Math.abs(target - visible), delta * 3f);
            shown.put(player.method_5628(), visible);
            // Nearly invisible circles are skipped, but their eased value is still stored, so they
            // fade back in smoothly.
            if (visible <= 0.01f) continue;
            float alpha = opacity.getFloat() * pulse * visible;
            class_243 feet = player.method_30950(tickDelta);
            matrices.method_22903();
            // A hair above the ground to avoid z-fighting with the block surface.
            matrices.method_46416((float) (feet.field_1352 - cam.field_1352), (float) (feet.field_1351 - cam.field_1351) + 0.02f, (float) (feet.field_1350 - cam.field_1350));
            class_4587.class_4665 pose = matrices.method_23760();
            // Fill: a faint inner wash so the circle has mass, not just a rim.
            FxRender.ring(light, pose, 0, r, 0, SEGMENTS, (t, inner) -> FxRender.fade(palette.at(t), inner ? alpha * 0.18f : alpha * 0.05f));
            // Outer ring and inner ring.
            FxRender.ring(light, pose, r * 0.97f, r, 0, SEGMENTS, (t, inner) -> FxRender.fade(palette.at(t), alpha));
            // The inner ring reads the palette shifted by half, so it contrasts with the outer
            // ring at the same angle.
            FxRender.ring(light, pose, r * 0.78f, r * 0.80f, 0, SEGMENTS, (t, inner) -> FxRender.fade(palette.at(t + 0.5f), alpha));
            if (runes.get()) {
                int marks = 24;
                for (int i = 0; i < marks; i++) {
                    double a = time * 0.6 + Math.PI * 2 * i / marks;
                    float c = (float) Math.cos(a), s = (float) Math.sin(a);
                    // Alternating tick lengths plus a cross stroke on every third, so the
                    // ring reads as symbols rather than evenly spaced stubs.
                    float inner = r * (i % 2 == 0 ? 0.83f : 0.87f), outer = r * 0.94f;
                    int color = FxRender.fade(palette.at(i / (float) marks), alpha);
                    FxRender.strokeXZ(light, pose, c * inner, s * inner, c * outer, s * outer, 0, r * 0.025f, color, color);
                    if (i % 3 == 0) {
                        // The cross stroke lies along the tangent (-s, c), reaching w = 4% of the
                        // radius to each side of the tick's midpoint.
                        float mid = (inner + outer) / 2, w = r * 0.04f;
                        FxRender.strokeXZ(light, pose, c * mid - s * w, s * mid + c * w, c * mid + s * w, s * mid - c * w, 0, r * 0.02f, color, color);
                    }
                }
            }
            int corners = switch (shape.get()) { case PENTAGRAM -> 5; case HEXAGRAM -> 6; case OCTAGRAM -> 8; case TRIANGLE -> 3; };
            // With a step of 2, six corners draw two triangles and eight draw two squares. Five
            // corners draw the classic star. A step of 1 on three corners outlines the triangle.
            int skip = shape.is(Shape.TRIANGLE) ? 1 : 2; // connect every other point to form a star
            float star = r * 0.78f;
            double turn = -time * 0.4; // counter-rotating against the rune marks
            for (int i = 0; i < corners; i++) {
                double a1 = turn + Math.PI * 2 * i / corners;
                double a2 = turn + Math.PI * 2 * ((i + skip) % corners) / corners;
                float x1 = (float) Math.cos(a1) * star, z1 = (float) Math.sin(a1) * star;
                float x2 = (float) Math.cos(a2) * star, z2 = (float) Math.sin(a2) * star;
                // The two ends of a line take the palette colours of the corners they join.
                FxRender.strokeXZ(light, pose, x1, z1, x2, z2, 0, r * 0.03f, FxRender.fade(palette.at(i / (float) corners), alpha), FxRender.fade(palette.at((i + skip) / (float) corners), alpha));
            }
            // Small rings at each corner of the star.
            for (int i = 0; i < corners; i++) {
                double a = turn + Math.PI * 2 * i / corners;
                // This push nests inside the player's, so offsets are relative to the circle's
                // centre.
                matrices.method_22903();
                matrices.method_46416((float) Math.cos(a) * star, 0, (float) Math.sin(a) * star);
                float dot = r * 0.07f;
                // The colour is held in a local so the lambda can capture it.
                int color = palette.at(i / (float) corners);
                FxRender.ring(light, matrices.method_23760(), dot * 0.6f, dot, 0, 16, (t, inner) -> FxRender.fade(color, alpha));
                matrices.method_22909();
            }
            matrices.method_22909();
        }
        // Drops fade state for entity ids no longer in the world. This only runs when there were
        // wearers this frame.
        shown.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
    }
}
