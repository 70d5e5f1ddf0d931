package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * Angular lines slowly rotating around you.
 *
 * <p>Each ring is a regular polygon and every edge is broken into {@link #DASHES} dashes
 * whose brightness pulses in a wave that travels around the ring. Successive rings spin
 * opposite ways on different tilts, and each corner gets a short radial tick.
 */
public class LineGlyphsModule extends PlayerFxModule {

    private final NumberSetting rings = add(new NumberSetting("Glyphs", "How many shapes orbit you", 3, 1, 5, 1));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far out they sit", 0.9, 0.4, 2.5, 0.05));
    private final NumberSetting speed = add(new NumberSetting("Speed", "How fast they turn", 1.0, 0.0, 4.0, 0.05));
    private final NumberSetting width = add(new NumberSetting("Width", "Line thickness", 0.03, 0.01, 0.10, 0.005));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How strong they shine", 0.9, 0.1, 1.0, 0.05));
    private final Palette palette = palette(0xFFFF77C8, 0xFF8AD8FF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    // Side count for each ring, one entry per possible ring.
    private static final int[] SIDES = {3, 4, 6, 5, 8};
    private static final int DASHES = 3; // dashes per side

    public LineGlyphsModule() {
        super("Line Glyphs", "Show animated angular lines around you");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        java.util.List<class_1657> wearers = wearers(false);
        if (wearers.isEmpty()) return;
        float tickDelta = tickDelta();
        double time = time() * speed.get();
        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        class_4588 light = FxRender.quads(event, true, false);
        float w = width.getFloat();
        float alpha = opacity.getFloat();

        for (class_1657 player : wearers) {
            double x = class_3532.method_16436(tickDelta, player.field_6038, player.method_23317());
            double y = class_3532.method_16436(tickDelta, player.field_5971, player.method_23318()) + player.method_17682() * 0.55;
            double z = class_3532.method_16436(tickDelta, player.field_5989, player.method_23321());

            for (int k = 0; k < rings.getInt(); k++) {
                // SIDES has five entries, matching the Glyphs maximum of 5. A larger setting would
                // index past the end.
                int sides = SIDES[k];
                // Each ring sits 14% further out: radius 0.9 gives 0.9, 1.026, 1.152 and so on.
                float r = radius.getFloat() * (1.0f + 0.14f * k);

                // Spin and tilt are about the player's position, so push an object
                // transform: raw vertices would otherwise rotate about the matrix-stack
                // origin (the camera). Popped at the end of each ring.
                matrices.method_22903();
                matrices.method_46416((float) (x - cam.field_1352), (float) (y - cam.field_1351), (float) (z - cam.field_1350));
                // Even rings turn at 0.8 and odd rings at -0.6. The k * 1.3 phase keeps rings from
                // starting aligned.
                matrices.method_22907(class_7833.field_40716.rotation((float) (time * (k % 2 == 0 ? 0.8 : -0.6) + k * 1.3)));
                // The tilt steps 0.55 rad per ring from 0.35 and wobbles by up to 0.15.
                matrices.method_22907(class_7833.field_40714.rotation(0.35f + k * 0.55f + (float) Math.sin(time * 0.4 + k) * 0.15f));
                class_4587.class_4665 pose = matrices.method_23760();

                // The polygon also turns within its own plane, again in opposite directions for
                // odd and even rings.
                double turn = time * (k % 2 == 0 ? -1.1 : 0.9);
                for (int i = 0; i < sides; i++) {
                    double a1 = turn + Math.PI * 2 * i / sides;
                    double a2 = turn + Math.PI * 2 * (i + 1) / sides;
                    float x1 = (float) Math.cos(a1) * r, z1 = (float) Math.sin(a1) * r;
                    float x2 = (float) Math.cos(a2) * r, z2 = (float) Math.sin(a2) * r;

                    // Broken edge: each dash's opacity follows a moving sine wave,
                    // its colour comes from the palette.
                    for (int d = 0; d < DASHES; d++) {
                        // Each dash covers 0.12 to 0.88 of its third of the edge. With 3 dashes,
                        // dash 0 runs from 0.04 to about 0.293 of the side.
                        float t1 = (d + 0.12f) / DASHES, t2 = (d + 0.88f) / DASHES;
                        // The phase drops 0.9 rad per dash around the ring, so the bright crest
                        // travels along it.
                        float run = (float) (0.5 + 0.5 * Math.sin(time * 4.0 - (i * DASHES + d) * 0.9));
                        // Dash opacity ranges from 35% to 100% of the Opacity setting.
                        int color = FxRender.fade(palette.at((i + t1) / sides), alpha * (0.35f + 0.65f * run));
                        FxRender.strokeXZ(light, pose,
                                class_3532.method_16439(t1, x1, x2), class_3532.method_16439(t1, z1, z2),
                                class_3532.method_16439(t2, x1, x2), class_3532.method_16439(t2, z1, z2),
                                0, w, color, color);
                    }

                    // Radial tick at each corner, wider and fading outward, so the shape
                    // itself stays readable between the dashes.
                    float cx = (float) Math.cos(a1), cz = (float) Math.sin(a1);
                    int tick = FxRender.fade(palette.at((float) i / sides), alpha);
                    // The tick runs from the corner out to 1.12 times the radius and fades to zero
                    // alpha at its tip.
                    FxRender.strokeXZ(light, pose, cx * r, cz * r, cx * r * 1.12f, cz * r * 1.12f, 0, w * 1.4f, tick, FxRender.fade(tick, 0.0f));
                }
                // Every push above needs exactly this pop, or the next ring inherits this
                // transform.
                matrices.method_22909();
            }
        }
    }
}
