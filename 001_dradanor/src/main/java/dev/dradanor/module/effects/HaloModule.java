/*
 * Draws a tilted ring above each wearer's head, in two passes over the same wearer list. When Glow
 * is on, a soft halo is drawn first into its own buffer, then the solid core ring into a second
 * buffer on top. The draw helper places each wearer's transform (head position, lift, tilt) and
 * hands the resulting pose to a shape callback. That lets both passes share one placement routine.
 * The palette colours each ring along its circumference.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * A glowing ring over the head, tilted back and optionally bobbing.
 */
public class HaloModule extends PlayerFxModule {

    private static final int SEGMENTS = 48;

    private final NumberSetting size = add(new NumberSetting(
            "Size", "How wide the halo is", 0.28, 0.1, 0.8, 0.01));
    private final NumberSetting height = add(new NumberSetting(
            "Height", "How far over your head it floats", 0.20, 0.0, 0.8, 0.01));
    private final NumberSetting thickness = add(new NumberSetting(
            "Thickness", "How thick the ring is", 0.035, 0.01, 0.12, 0.005));
    private final NumberSetting tilt = add(new NumberSetting(
            "Tilt", "Tips the halo back, in degrees", 12, -45, 45, 1));
    private final BoolSetting bob = add(new BoolSetting(
            "Bob", "Float gently up and down", true));
    private final BoolSetting glow = add(new BoolSetting(
            "Glow", "A soft glow round the ring", true));

    private final Palette palette = palette(0xFFFFE27A, 0xFFFFFFFF);

    private final EnumSetting<ShowOn> showOn = showOnSetting();

    public HaloModule() {
        super("Halo", "A glowing halo over your head");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        List<class_1657> wearers = wearers(true);
        // With no wearers, nothing is drawn and no buffers are requested.
        if (wearers.isEmpty()) return;

        float r = size.getFloat();
        float half = thickness.getFloat() / 2f;

        // The glow is drawn first, then the ring over it.
        if (glow.get()) {
            var light = FxRender.quads(event, true, false);
            draw(event, wearers, pose -> {
                // The glow is two gradient bands meeting at the ring's radius, each five
                // half-thicknesses wide. Alpha rises from 0 to 0.5 up to the radius and falls back
                // to 0 beyond it. With defaults (0.28, half 0.0175) they span 0.1925–0.28 and
                // 0.28–0.3675.
                FxRender.ring(light, pose, r - half * 5, r, 0, SEGMENTS, (t, inner) ->
                    FxRender.fade(palette.at(t), inner ? 0f : 0.5f));
                FxRender.ring(light, pose, r, r + half * 5, 0, SEGMENTS, (t, inner) ->
                    FxRender.fade(palette.at(t), inner ? 0.5f : 0f));
            });
        }

        var core = FxRender.quads(event, false, false);
        // The core spans r ± half (0.2625–0.2975 by default), with its inner edge lightened by
        // half so the ring reads as lit from inside.
        draw(event, wearers, pose ->
            FxRender.ring(core, pose, r - half, r + half, 0, SEGMENTS, (t, inner) ->
                inner ? FxRender.lighten(palette.at(t), 0.5f) : palette.at(t)));
    }

    private void draw(Render3DEvent event, List<class_1657> wearers, Consumer<class_4587.class_4665> shape) {
        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();

        for (class_1657 player : wearers) {
            // Each wearer's transform is saved here and restored after the shape, so one player's
            // offset and tilt never carry into the next.
            matrices.method_22903();
            toHead(matrices, player, cam.field_1352, cam.field_1351, cam.field_1350, tickDelta);

            // Bob adds up to ±0.03 blocks on a sine of period π seconds, phased by the player's
            // method_5628 value so several wearers don't move in step.
            float lift = height.getFloat()
                    + (bob.get() ? (float) Math.sin(time() * 2 + player.method_5628()) * 0.03f : 0f);
            matrices.method_46416(0, lift, 0);
            // Negated so a positive Tilt (default 12) turns the ring by −12 degrees about this
            // axis.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-tilt.getFloat()));

            shape.accept(matrices.method_23760());

            matrices.method_22909();
        }
    }
}
