package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * A glowing slash hanging in the air when a player swings: a wide band of light swept in an arc in
 * front of them, brightest at the leading edge and fading as the tail reaches back.
 */
public class SwingTrailModule extends PlayerFxModule {
    // The pieces each slash is drawn in, and half its swing angle in degrees.
    private static final int SEGMENTS = 20;
    private static final float SWEEP = 75f;

    private final NumberSetting duration = add(new NumberSetting("Duration", "Seconds each slash lasts", 0.3, 0.1, 1.0, 0.01));
    private final NumberSetting reach = add(new NumberSetting("Reach", "How far out the slash reaches", 1.5, 0.6, 3.0, 0.05));
    private final NumberSetting width = add(new NumberSetting("Width", "How wide the slash band is", 0.9, 0.1, 1.5, 0.05));
    private final NumberSetting tilt = add(new NumberSetting("Tilt", "How diagonal the slash is, in degrees", 40, -90, 90, 5));
    private final NumberSetting length = add(new NumberSetting("Trail Length", "How far round the fading tail reaches, in degrees", 80, 20, 150, 5));
    private final BoolSetting glow = add(new BoolSetting("Glow", "Add the slash as light, so it shines", true));
    private final Palette palette = palette(0xFFFF77C8, 0xFFFFFFFF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    // The time each slash began, keyed by the swinger.
    private final Map<Integer, Long> starts = new HashMap<>();
    // The last swing progress we saw from each one, to notice a new swing starting.
    private final Map<Integer, Float> lastProgress = new HashMap<>();

    public SwingTrailModule() {
        super("Swing Trail", "A glowing slash when you swing");
    }

    @Override
    protected void onDisable() {
        starts.clear();
        lastProgress.clear();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        float tickDelta = tickDelta();

        // A new slash is swing progress leaving zero, or dropping well back from where it was.
        List<class_1657> wearers = wearers(true);
        for (var player : wearers) {
            float progress = player.method_6055(tickDelta);
            float before = lastProgress.getOrDefault(player.method_5628(), 0f);
            // A new slash starts when progress leaves zero, or falls by more than 0.15. For
            // example, going from 0.8 to 0.1 counts as a swing restarting.
            if (progress > 0 && (before == 0 || progress + 0.15f < before)) starts.put(player.method_5628(), now);
            lastProgress.put(player.method_5628(), progress);
        }
        // Slashes are forgotten once they are older than the duration.
        starts.values().removeIf(s -> (now - s) / 1e9 > duration.get());
        if (starts.isEmpty()) return;

        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        class_4588 s = FxRender.quads(event, glow.get(), false);

        for (var player : wearers) {
            Long start = starts.get(player.method_5628());
            if (start == null) continue;
            float t = (float) (((now - start) / 1e9) / duration.get());

            // The head flicks out over the first 60%, then the whole slash fades over the rest.
            float head = 1 - (float) Math.pow(1 - Math.min(1, t / 0.6f), 3);
            float fade = 1 - Math.max(0, (t - 0.6f) / 0.4f);

            // The head sweeps from +SWEEP to -SWEEP, and the tail trails behind it, capped at the start.
            float headAngle = SWEEP - head * SWEEP * 2;
            // For example, with the head at 0 and length 80, the tail is capped at 75.
            float tailAngle = Math.min(SWEEP, headAngle + length.getFloat());

            // The main arm decides which side the slash sits on.
            int side = player.method_6068() == class_1306.field_6183 ? -1 : 1;

            matrices.method_22903();
            class_243 feet = player.method_30950(tickDelta);
            matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
                    (float) (feet.field_1351 - cam.field_1351) + player.method_18381(player.method_18376()),
                    (float) (feet.field_1350 - cam.field_1350));
            // Face the way the body faces, tilt with the pitch, then slide out to the arm's side.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-class_3532.method_17821(tickDelta,
                    player.field_6259, player.field_6241)));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(player.method_5695(tickDelta)));
            // Shifted 0.3 toward the arm's side, 0.4 down and 0.1 forward.
            matrices.method_46416(side * 0.3f, -0.4f, 0.1f);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(-side * tilt.getFloat()));

            var pose = matrices.method_23760();
            // The inner edge never goes below 0.05, so the band can't turn inside out. For
            // example, reach 0.6 with width 1.5 gives 0.05.
            float outer = reach.getFloat(), inner = Math.max(0.05f, outer - width.getFloat());
            for (int i = 0; i < SEGMENTS; i++) {
                float f1 = i / (float) SEGMENTS, f2 = (i + 1) / (float) SEGMENTS;
                double a1 = Math.toRadians(tailAngle + (headAngle - tailAngle) * f1);
                double a2 = Math.toRadians(tailAngle + (headAngle - tailAngle) * f2);
                // Where a segment is in the sweep: the rear end is nearly clear and the head blazes.
                float al1 = f1 * fade, al2 = f2 * fade;
                // Only the first half of the palette is used along the slash.
                int c1 = palette.at(f1 * 0.5f), c2 = palette.at(f2 * 0.5f);
                // The arc lies in the plane x = 0, with y up and z forward.
                float y1 = (float) Math.sin(a1), z1 = (float) Math.cos(a1);
                float y2 = (float) Math.sin(a2), z2 = (float) Math.cos(a2);
                FxRender.quad(s, pose,
                        0, y1 * inner, z1 * inner, FxRender.fade(c1, al1 * 0.15f),
                        0, y2 * inner, z2 * inner, FxRender.fade(c2, al2 * 0.15f),
                        0, y2 * outer, z2 * outer, FxRender.fade(FxRender.lighten(c2, 0.6f), al2),
                        0, y1 * outer, z1 * outer, FxRender.fade(FxRender.lighten(c1, 0.6f), al1));
            }
            matrices.method_22909();
        }
    }
}
