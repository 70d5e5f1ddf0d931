package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * Flapping wings attached to your back. Four styles, each flapping with a
 * shared wing-beat: feathered angel wings, membranous demon bat wings,
 * butterfly wings and small fairy wings.
 */
public class WingsModule extends PlayerFxModule {

    public enum Style { ANGEL, DEMON, BUTTERFLY, FAIRY }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style",
            "Angel, demon, butterfly or fairy wings", Style.ANGEL));
    private final NumberSetting size = add(new NumberSetting("Size", "How big the wings are", 1.0, 0.4, 2.5, 0.05));
    private final NumberSetting flapSpeed = add(new NumberSetting("Flap Speed", "How fast they flap", 1.0, 0.0, 4.0, 0.05));
    private final NumberSetting flapAmount = add(new NumberSetting("Flap Amount", "How far they swing as they flap", 1.0, 0.0, 2.0, 0.05));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How see-through the wings are", 0.9, 0.1, 1.0, 0.05));
    private final Palette palette = palette(0xFFFFFFFF, 0xFFFFB6E1);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    public WingsModule() {
        super("Wings", "Flapping wings on your back");
    }

    @Override
    public String getInfo() {
        return style.getDisplayName();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        float tick = tickDelta();
        class_243 cam = event.camera().field_63078;
        class_4587 ms = event.matrices();
        class_4588 vc = FxRender.quads(event, false, false);

        for (class_1657 p : wearers(false)) {
            // Faster, wider flapping in the air; nearly still while gliding.
            boolean airborne = !p.method_24828() && !p.method_6101() && !p.method_5799();
            // Gliding overrides the airborne check. A gliding wearer always gets a fixed, almost
            // closed beat, whatever airborne is.
            boolean gliding = p.method_6128();
            // The rate is 7.0 in the air against 2.2 otherwise, scaled by Flap Speed, so a Flap
            // Speed of 0 freezes the phase. The 0.7 × method_5628() term shifts each wearer's
            // phase so that several wearers need not beat in step.
            double t = time() * flapSpeed.get().doubleValue() * (airborne ? 7.0 : 2.2) + p.method_5628() * 0.7;
            // wing spans 0 to 1 in the air, 0 to 0.45 otherwise, and sits at 0.1 while gliding.
            float wing = gliding ? 0.1f : (0.5f + 0.5f * (float) Math.sin(t)) * (airborne ? 1f : 0.45f);
            // With Flap Amount 1 this gives 18° to 60° in the air, 18° to 36.9° on the ground and
            // 9.2° gliding. Flap Amount 2 reaches 102°.
            float angle = (gliding ? 5f : 18f) + wing * 42f * flapAmount.getFloat();

            // Balanced by the pop after the side loop, so each wearer starts from the event's
            // matrix.
            ms.method_22903();
            toBody(ms, p, cam.field_1352, cam.field_1351, cam.field_1350, tick);
            // The offset is applied before scaling, so the shoulder position stays fixed and Size
            // changes only the wings.
            ms.method_46416(0f, 1.32f, -0.17f);           // upper back / shoulders
            float sz = size.getFloat();
            ms.method_22905(sz, sz, sz);

            // side is -1, then 1, giving one pass per wing.
            for (int side = -1; side <= 1; side += 2) {
                // Each side pushes its own matrix so the mirror and rotations of the first wing do
                // not carry into the second.
                ms.method_22903();
                // An x scale of -1 reflects the wing, so both sides use the same positive angle
                // and still swing symmetrically.
                ms.method_22905(side, 1f, 1f);            // mirror the left wing
                ms.method_22907(class_7833.field_40716.rotationDegrees(angle));
                // The tilt follows the beat: -8° with the wing down, up to 6° at full beat.
                ms.method_22907(class_7833.field_40718.rotationDegrees(-8f + wing * 14f));
                class_4587.class_4665 e = ms.method_23760();
                switch (style.get()) {
                    case ANGEL -> angel(vc, e);
                    case DEMON -> demon(vc, e);
                    case BUTTERFLY -> butterfly(vc, e);
                    case FAIRY -> fairy(vc, e);
                }
                ms.method_22909();
            }
            ms.method_22909();
        }
    }

    /** Palette colour at t, with the master opacity applied. */
    private int color(float t, float intensity) {
        // intensity is multiplied by Opacity, so intensity 0.8 at the default 0.9 gives 0.72.
        return FxRender.fade(palette.at(t), intensity * opacity.getFloat());
    }

    // --- Shared wing shape -------------------------------------------------

    /** Sweep curve along a wing: x runs out to the tip, y arches up in the middle. */
    private static float armX(float s) {
        // s runs from 0 at the root to 1 at the tip, and x goes from 0.04 to 0.94.
        return 0.04f + 0.90f * s;
    }

    private static float armY(float s) {
        // y is 0 at the root, 0.41 at s = 0.5 and 0.42 at the tip. The sine adds the arch without
        // moving the ends.
        return 0.42f * s + 0.20f * (float) Math.sin(Math.PI * s);
    }

    // --- Angel: feathered, palette colours from inner to outer ------------

    private void angel(class_4588 vc, class_4587.class_4665 e) {
        // Big primaries fan from the wrist, secondaries beneath, short coverts.
        feathers(vc, e, 13, 0.25f, 1.00f, 0.42f, 0.78f, -0.05f, 0.95f, 0.11f, 0.95f);
        feathers(vc, e, 11, 0.00f, 0.80f, 0.30f, 0.44f, -0.25f, 0.40f, 0.10f, 1.00f);
        feathers(vc, e, 9, 0.00f, 0.90f, 0.14f, 0.20f, -0.20f, 0.50f, 0.09f, 1.00f);
    }

    /** Fan of tapered feathers laid across the wing bones. */
    private void feathers(class_4588 vc, class_4587.class_4665 e, int count,
                          float s0, float s1, float lenMin, float lenMax,
                          float a0, float a1, float width, float intensity) {
        for (int f = 0; f < count; f++) {
            // count must be at least 2. With 1, the division by count - 1 yields NaN positions.
            float s = s0 + (s1 - s0) * f / (count - 1);
            float bx = armX(s), by = armY(s);
            // Length eases from near lenMin up to exactly lenMax at the last feather. In the first
            // call (count 13) the first feather is about 0.46 long.
            float plen = lenMin + (lenMax - lenMin) * (float) Math.sin(Math.PI / 2.0 * (f + 1) / count);
            float ang = a0 + (a1 - a0) * f / (count - 1);
            // ang is measured from straight down: 0 gives (0, -1), and positive angles lean toward
            // +x.
            float dx = (float) Math.sin(ang), dy = -(float) Math.cos(ang);
            // This is the half-width vector, perpendicular to the feather direction.
            float px = -dy * width * 0.5f, py = dx * width * 0.5f;
            // The tip colour samples t + 0.3, so palette positions stay at or below 0.9 for s up
            // to 1.
            float t = s * 0.6f;                        // palette position along the wing
            int baseC = color(t, intensity), midC = FxRender.lighten(color(t + 0.2f, intensity), 0.15f);
            int tipC = FxRender.fade(FxRender.lighten(color(t + 0.3f, intensity), 0.3f), 0.85f);
            // Each feather splits at 72% of its length: a tapering quad up to there, then a
            // triangle to the point.
            float mx = bx + dx * plen * 0.72f, my = by + dy * plen * 0.72f;
            float tx = bx + dx * plen, ty = by + dy * plen;
            FxRender.quad(vc, e, bx - px, by - py, 0, baseC, bx + px, by + py, 0, baseC,
                    mx + px * 0.9f, my + py * 0.9f, 0, midC, mx - px * 0.9f, my - py * 0.9f, 0, midC);
            FxRender.triangle(vc, e, mx - px * 0.9f, my - py * 0.9f, 0, midC,
                    mx + px * 0.9f, my + py * 0.9f, 0, midC, tx, ty, 0, tipC);
        }
    }

    // --- Demon: bat wing, leather membrane cupping between the arms -------

    private void demon(class_4588 vc, class_4587.class_4665 e) {
        float wx = 0.38f, wy = 0.36f;                 // wrist joint
        // Finger tips around the outer edge of the wing.
        float[][] tips = {
                {0.98f, 0.50f}, {0.95f, 0.06f}, {0.74f, -0.36f}, {0.40f, -0.52f}, {0.06f, -0.36f}
        };
        int membrane = color(0.2f, 0.8f);
        int edge = color(0.7f, 0.65f);
        // Membrane: fan each finger-edge pair to the wrist, bulging outward.
        for (int i = 0; i < tips.length - 1; i++) {
            float ax = tips[i][0], ay = tips[i][1];
            float bx = tips[i + 1][0], by = tips[i + 1][1];
            float mx = (ax + bx) / 2f, my = (ay + by) / 2f;
            // The edge point is the midpoint of two tips moved 28% toward the wrist. Tips 0 and 1
            // give about (0.80, 0.30).
            float cxb = mx + (wx - mx) * 0.28f, cyb = my + (wy - my) * 0.28f;
            FxRender.triangle(vc, e, wx, wy, 0, membrane, ax, ay, 0, edge, cxb, cyb, 0, edge);
            FxRender.triangle(vc, e, wx, wy, 0, membrane, cxb, cyb, 0, edge, bx, by, 0, edge);
        }
        // This closes the wing between the root and the last tip, which the pair loop never
        // covers.
        FxRender.triangle(vc, e, 0, 0, 0, membrane, wx, wy, 0, membrane, tips[tips.length - 1][0], tips[tips.length - 1][1], 0, edge);
        // Bone structure: arm spar and one bold spine per finger.
        int bone = FxRender.darken(color(0.0f, 1f), 0.55f);
        FxRender.strokeXY(vc, e, 0f, 0f, wx, wy, 0.05f, bone, bone);
        for (float[] tip : tips) {
            FxRender.strokeXY(vc, e, wx, wy, tip[0], tip[1], 0.028f, bone, FxRender.fade(bone, 0.6f));
        }
        // Weaponised wrist barb.
        FxRender.triangle(vc, e, wx - 0.03f, wy, 0, bone, wx + 0.03f, wy, 0, bone, wx + 0.02f, wy + 0.12f, 0, bone);
    }

    // --- Butterfly: two symmetric, iridescent lobes ------------------------

    private void butterfly(class_4588 vc, class_4587.class_4665 e) {
        lobe(vc, e, 0.42f, 0.30f, 0.52f, 0.30f, 35f, 0.05f, true); // fore wing
        lobe(vc, e, 0.30f, -0.21f, 0.36f, 0.20f, -38f, 0.55f, true); // hind wing
    }

    // --- Fairy: small, delicate, tinted, with a faint vein -----------------

    private void fairy(class_4588 vc, class_4587.class_4665 e) {
        lobe(vc, e, 0.40f, 0.32f, 0.48f, 0.13f, 38f, 0.10f, false);
        lobe(vc, e, 0.30f, -0.12f, 0.34f, 0.10f, -25f, 0.60f, false);
    }

    /**
     * An ellipse centred at (cxO, cyO), rotated, filled with a radial
     * gradient (soft centre → vivid rim). Butterfly lobes get an eyespot and
     * a bold rim; fairy lobes a faint vein out from the root.
     */
    private void lobe(class_4588 vc, class_4587.class_4665 e,
                      float cxO, float cyO, float a, float b,
                      float rotDeg, float shade, boolean butterfly) {
        // 36 segments of 10° each.
        final int seg = 36;
        double r = Math.toRadians(rotDeg);
        float cr = (float) Math.cos(r), sr = (float) Math.sin(r);
        float alpha = butterfly ? 0.85f : 0.35f;
        int centre = butterfly ? color(shade, alpha) : FxRender.lighten(color(shade, alpha), 0.4f);
        int mid = color(shade + 0.35f, alpha);
        int rim = butterfly ? FxRender.darken(color(shade + 0.5f, 1f), 0.6f)
                : FxRender.lighten(color(shade + 0.5f, 0.95f), 0.3f);
        // The fill stops at 86% (butterfly) or 90% (fairy) of the radius, and the rest is the rim
        // band.
        float rimIn = butterfly ? 0.86f : 0.9f;
        for (int i = 0; i < seg; i++) {
            // Each fill quad repeats the centre vertex, so it draws as one triangular wedge of a
            // fan.
            double t0 = Math.PI * 2.0 * i / seg, t1 = Math.PI * 2.0 * (i + 1) / seg;
            float ex0 = (float) Math.cos(t0) * a, ey0 = (float) Math.sin(t0) * b;
            float ex1 = (float) Math.cos(t1) * a, ey1 = (float) Math.sin(t1) * b;
            // The ellipse point is rotated by rotDeg, then moved to the lobe centre.
            float x0 = cxO + ex0 * cr - ey0 * sr, y0 = cyO + ex0 * sr + ey0 * cr;
            float x1 = cxO + ex1 * cr - ey1 * sr, y1 = cyO + ex1 * sr + ey1 * cr;
            // Centre → rim fill, then a distinct outer band so the shape reads.
            FxRender.quad(vc, e, cxO, cyO, 0, centre, cxO, cyO, 0, centre,
                    cxO + (x1 - cxO) * rimIn, cyO + (y1 - cyO) * rimIn, 0, mid,
                    cxO + (x0 - cxO) * rimIn, cyO + (y0 - cyO) * rimIn, 0, mid);
            FxRender.quad(vc, e, cxO + (x0 - cxO) * rimIn, cyO + (y0 - cyO) * rimIn, 0, rim,
                    cxO + (x1 - cxO) * rimIn, cyO + (y1 - cyO) * rimIn, 0, rim,
                    x1, y1, 0, rim, x0, y0, 0, rim);
        }
        if (butterfly) {
            // Eyespot: white centre fading out to a dark ring.
            float ex = cxO + a * 0.5f * cr, ey = cyO + a * 0.5f * sr;
            // The eyespot radius is 32% of the minor axis, which is 0.096 on the fore wing.
            float re = b * 0.32f;
            // The white goes straight through Opacity rather than the palette, so the spot stays
            // white whatever the colours.
            int spot = FxRender.fade(0xFFFFFFFF, 0.8f * opacity.getFloat());
            int pupil = FxRender.darken(color(shade + 0.6f, 1f), 0.4f);
            for (int i = 0; i < 16; i++) {
                double t0 = Math.PI * 2.0 * i / 16.0, t1 = Math.PI * 2.0 * (i + 1) / 16.0;
                FxRender.quad(vc, e, ex, ey, 0, spot, ex, ey, 0, spot,
                        ex + (float) Math.cos(t1) * re, ey + (float) Math.sin(t1) * re, 0, pupil,
                        ex + (float) Math.cos(t0) * re, ey + (float) Math.sin(t0) * re, 0, pupil);
            }
        } else {
            // Delicate central vein.
            int vein = FxRender.lighten(color(shade, 0.9f), 0.5f);
            // The vein starts at the wing origin, the shoulder pivot, rather than the lobe centre,
            // and runs to 90% of the major axis.
            FxRender.strokeXY(vc, e, 0f, 0f, cxO + a * 0.9f * cr, cyO + a * 0.9f * sr, 0.012f, vein, FxRender.fade(vein, 0.2f));
        }
    }

}
