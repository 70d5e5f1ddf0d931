/*
 * Draws a see-through cone over each wearer's head, with colours that swirl round it over time and
 * an optional solid ring at the brim. Each frame makes two passes over the same wearers. The first
 * pass fills the cone into a quad buffer. The second pass, skipped when Outline is off, draws the
 * ring into a line buffer. Both passes place each head with toHead and the same small drop, so the
 * ring sits on the fill's edge.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public class ConeHatModule extends PlayerFxModule {
    /**
     * Slices round the circle; each covers 9 degrees, 360 / 40.
     */
    private static final int SEGMENTS = 40;

    private final NumberSetting radius = add(new NumberSetting("Radius", "How wide the brim is", 0.6, 0.2, 1.2, 0.01));
    private final NumberSetting height = add(new NumberSetting("Height", "How tall the point is", 0.3, 0.05, 0.8, 0.01));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How see-through it is", 0.5, 0.05, 1.0, 0.05));
    private final NumberSetting spin = add(new NumberSetting("Spin", "How fast the colours swirl round", 0.6, 0.0, 4.0, 0.05));
    private final BoolSetting outline = add(new BoolSetting("Outline", "A bright line round the brim", true));
    private final Palette palette = palette(-34872, -7685889);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    public ConeHatModule() {
        super("Cone Hat", "A see-through cone hat");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        List<class_1657> wearers = wearers(false);
        if (wearers.isEmpty()) return;

        float tickDelta = tickDelta();

        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        float r = radius.getFloat();
        float h = height.getFloat();
        float alpha = opacity.getFloat();
        // Offset added to every palette lookup that grows with time; Spin 0 holds the colours
        // still.
        float swirl = (float) (time() * spin.get() * 0.5);

        // filled cone: one triangle per segment, from the tip down to the brim
        class_4588 cone = FxRender.quads(event, false, false);
        for (class_1657 player : wearers) {
            // Paired with method_22909 at the end of the pass, so each wearer's transforms start
            // from the event's matrices and not from the previous wearer's.
            matrices.method_22903();
            toHead(matrices, player, cam.field_1352, cam.field_1351, cam.field_1350, tickDelta);
            // Drops the brim 0.02 below the head anchor; the outline pass repeats this so ring and
            // fill line up.
            matrices.method_46416(0.0f, -0.02f, 0.0f);

            class_4587.class_4665 pose = matrices.method_23760();
            // The tip is lighter and more opaque than the brim: Opacity 0.5 gives 0.7, and Opacity
            // 0.8 would give 1.12, which Math.min caps at 1.
            int apex = FxRender.fade(FxRender.lighten(palette.at(swirl), 0.4f), Math.min(1.0f, alpha * 1.4f));

            for (int i = 0; i < SEGMENTS; i++) {
                // t runs 0 to 1 round the brim. Slice 10 has t1 0.25, angle pi/2 and brim point
                // (0, 0, r), and the last slice ends at t2 1, back at the start.
                float t1 = i / (float) SEGMENTS;
                float t2 = (i + 1) / (float) SEGMENTS;
                double a1 = t1 * Math.PI * 2;
                double a2 = t2 * Math.PI * 2;
                FxRender.triangle(cone, pose,
                    0, h, 0, apex,
                    (float) Math.cos(a1) * r, 0.0f, (float) Math.sin(a1) * r, FxRender.fade(palette.at(t1 + swirl), alpha),
                    (float) Math.cos(a2) * r, 0.0f, (float) Math.sin(a2) * r, FxRender.fade(palette.at(t2 + swirl), alpha));
            }

            matrices.method_22909();
        }

        if (!outline.get()) return;

        // opaque ring round the brim
        class_4588 lines = FxRender.lines(event);
        for (class_1657 player : wearers) {
            matrices.method_22903();
            toHead(matrices, player, cam.field_1352, cam.field_1351, cam.field_1350, tickDelta);
            matrices.method_46416(0.0f, -0.02f, 0.0f);

            class_4587.class_4665 pose = matrices.method_23760();

            for (int i = 0; i < SEGMENTS; i++) {
                float t1 = i / (float) SEGMENTS;
                float t2 = (i + 1) / (float) SEGMENTS;
                double a1 = t1 * Math.PI * 2;
                double a2 = t2 * Math.PI * 2;

                FxRender.line(lines, pose,
                    (float) Math.cos(a1) * r, 0.0f, (float) Math.sin(a1) * r,
                    (float) Math.cos(a2) * r, 0.0f, (float) Math.sin(a2) * r,
                    FxRender.opaque(palette.at(t1 + swirl)), 2.0f);
            }

            matrices.method_22909();
        }
    }
}
