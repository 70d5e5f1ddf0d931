/*
 * Keeps a short list of click pulses that two per-frame hooks share. onFrame compares each
 * button's state with the previous frame and adds one Pulse per new press, placed on the block
 * face, on the entity or, if enabled, in the air. onRender3D drops expired pulses and draws each
 * remaining one as two soft rings plus an early flash, positioned relative to the camera.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.HeldBlades;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Quaternionf;

/**
 * A ring of light blooms from wherever you click, whether that's a block, an entity or,
 * optionally, the air: a pulse of colour snapping out and softly fading.
 * Left and right clicks can be turned on separately.
 */
public class ClickPulseModule extends FxModule {

    /**
     * Segment count passed to every ring drawn here, so all three rings share the same smoothness.
     */
    private static final int SEGMENTS = 40;

    private final BoolSetting left = add(new BoolSetting(
            "Left Click", "Pulse when you attack or mine", true));
    private final BoolSetting right = add(new BoolSetting(
            "Right Click", "Pulse when you use or place", true));
    private final BoolSetting air = add(new BoolSetting(
            "In The Air", "Pulse in front of you when you click at nothing", false));
    private final NumberSetting size = add(new NumberSetting(
            "Size", "How far the pulse spreads", 0.6, 0.2, 2.0, 0.05));
    private final NumberSetting duration = add(new NumberSetting(
            "Duration", "Seconds each pulse lasts", 0.45, 0.15, 1.5, 0.05));
    private final Palette palette = palette(0xFFFF77C8, 0xFF8AB8FF);

    /**
     * pos is in world space. A null face means no block face was hit, so the ring is turned to
     * face the camera. secondary marks a right-click pulse.
     */
    private record Pulse(class_243 pos, class_2350 face, long start, boolean secondary) {}

    private final List<Pulse> pulses = new ArrayList<>();
    /**
     * Last frame's button states, so a held button pulses once per press rather than every frame.
     */
    private boolean wasAttack;
    private boolean wasUse;

    public ClickPulseModule() {
        super("Click Pulse", "A ring of light pulses out where you click", Category.EFFECTS);
    }

    @Override
    protected void onDisable() {
        pulses.clear();
    }

    @Override
    public void onFrame() {
        // Clearing both flags here means a button still held when play resumes counts as a fresh
        // press on the next frame.
        if (mc.field_1724 == null || Mc.screen() != null) {
            wasUse = false;
            wasAttack = false;
            return;
        }
        boolean attack = mc.field_1690.field_1886.method_1434();
        boolean use = mc.field_1690.field_1904.method_1434();
        // Fires only on the false-to-true transition, and only if that side's setting is on.
        if (attack && !wasAttack && left.get()) pulse(false);
        if (use && !wasUse && right.get()) pulse(true);
        wasAttack = attack;
        wasUse = use;
    }

    private void pulse(boolean secondary) {
        class_239 hit = mc.field_1765;
        long now = System.nanoTime();
        if (hit instanceof class_3965 block && hit.method_17783() == class_239.class_240.field_1332) {
            // Nudge out along the face so it sits on the surface whatever the block is.
            class_243 at = block.method_17784().method_1031(
                    block.method_17780().method_10148() * 0.01,
                    block.method_17780().method_10164() * 0.01,
                    block.method_17780().method_10165() * 0.01);
            // The face is kept so rendering can lay the ring along that surface.
            pulses.add(new Pulse(at, block.method_17780(), now, secondary));
        } else if (hit instanceof class_3966 entity) {
            // Entity hits use the hit location with no face, so the ring faces the camera.
            pulses.add(new Pulse(entity.method_17784(), null, now, secondary));
        } else if (air.get()) {
            // With no target, the pulse goes 2.0 units along the vector from method_5828, starting
            // at method_33571's position.
            pulses.add(new Pulse(mc.field_1724.method_33571().method_1019(mc.field_1724.method_5828(1f).method_1021(2.0)), null, now, secondary));
        }
        // New pulses go on the end, so removing index 0 drops the oldest and keeps at most 32.
        if (pulses.size() > 32) pulses.remove(0);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // duration is read live, so changing the setting also changes how long existing pulses
        // last.
        pulses.removeIf(p -> (now - p.start) / 1.0E9 > duration.get());
        if (pulses.isEmpty()) return;

        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();
        class_4588 light = FxRender.quads(event, true, false);
        for (Pulse p : pulses) {
            // Example: with duration 0.45 and an age of 0.225 s, progress is 0.5, eased is 0.875,
            // outer is 0.6 × 0.90625 ≈ 0.544, inner ≈ 0.381 and alpha is 0.45.
            float progress = (float) (((now - p.start) / 1.0E9) / duration.get());
            float eased = 1 - (float) Math.pow(1 - progress, 3); // ease out
            float outer = size.getFloat() * (0.25F + 0.75F * eased); // grows then settles
            float inner = outer * 0.7F;
            float mid = (inner + outer) / 2;
            float alpha = (1 - progress) * 0.9F;
            // This push is matched by the pop at the end of the loop, so each pulse's transform
            // stays separate from the others.
            matrices.method_22903();
            matrices.method_46416((float) (p.pos.field_1352 - cam.field_1352), (float) (p.pos.field_1351 - cam.field_1351), (float) (p.pos.field_1350 - cam.field_1350));
            // Opposite faces share a rotation, and one pair needs none.
            Quaternionf turn = p.face == null
                    ? new Quaternionf(event.camera().field_63081).rotateX(
                    (float) Math.PI / 2)
                    : switch (p.face) {
                        case field_11036, field_11033 -> new Quaternionf();
                        case field_11034, field_11039 -> new Quaternionf().rotationZ((float) Math.PI / 2);
                        case field_11043, field_11035 -> new Quaternionf().rotationX((float) Math.PI / 2);
                    };
            HeldBlades.rotate(matrices, turn);
            // Right-click pulses start half way round the palette.
            float shift = p.secondary ? 0.5F : 0;
            // The inner band is transparent where in is true and at alpha otherwise, while the
            // outer band is the reverse. Together they make a band that is brightest at mid. The
            // modulo wraps palette positions, so 0.7 + 0.5 gives 0.2.
            FxRender.ring(light, matrices.method_23760(), inner, mid, 0, SEGMENTS,
                    (t, in) -> FxRender.fade(palette.at((t + shift) % 1f), in ? 0 : alpha));
            FxRender.ring(light, matrices.method_23760(), mid, outer, 0, SEGMENTS,
                    (t, in) -> FxRender.fade(palette.at((t + shift) % 1f), in ? alpha : 0));
            // A bright core that flashes early in the pulse.
            if (progress < 0.35f) {
                // Drops linearly from 0.6 at the start to 0 at progress 0.35.
                float flash = (1 - progress / 0.35F) * 0.6F;
                FxRender.ring(light, matrices.method_23760(), 0, inner * 0.6f, 0, SEGMENTS,
                        (t, in) -> FxRender.fade(FxRender.lighten(palette.at(t), 0.5F), in ? flash : 0));
            }
            matrices.method_22909();
        }
    }
}
