/*
 * Draws a glowing ribbon behind the blade of each selected player by joining consecutive recorded
 * blade samples into quads, with an optional line along the tip and optional sparks. Each frame it
 * collects the entity ids of `wearers(true)` and keeps only the trails whose key maps to one of
 * them through `HeldBlades.playerOf`. It then drops samples older than Length and draws every
 * adjacent pair of the remaining samples. Sparks are collected during that pass and drawn
 * afterwards through a second, glow-textured consumer, which is only created when at least one
 * spark exists.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.HeldBlades;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * A luminous ribbon trailing the held blade, fading over a configurable
 * length of time.
 */
public class AstralTrailsModule extends PlayerFxModule {

    /**
     * Converted to nanoseconds as `keep`, so 0.35 becomes 350,000,000 ns, which is both the sample
     * cut-off and the fade span.
     */
    private final NumberSetting length = add(new NumberSetting("Length",
            "How long the ribbon lingers, in seconds", 0.35, 0.1, 1.2, 0.05));
    /**
     * The ribbon begins at `1 - band` of the way from hilt to tip, so 0.75 starts it 25% up the
     * blade.
     */
    private final NumberSetting band = add(new NumberSetting("Band",
            "How much of the blade the ribbon covers, from the tip down", 0.75, 0.2, 1.0, 0.05));
    private final NumberSetting brightness = add(new NumberSetting("Brightness",
            "How bright the ribbon is", 0.7, 0.2, 1.0, 0.05));
    /**
     * Multiplies Brightness only for segments whose later sample is flagged first-person.
     */
    private final NumberSetting firstPerson = add(new NumberSetting("First Person",
            "How bright it is on your own blade in first person, where it's right "
                    + "in front of you", 0.45, 0.0, 1.0, 0.05));
    private final BoolSetting swingsOnly = add(new BoolSetting("Swings Only",
            "Only trail swings, not every turn of your head", true));
    private final BoolSetting stardust = add(new BoolSetting("Stardust",
            "Sparks shed from the tip as it moves", true));
    private final BoolSetting edge = add(new BoolSetting("Edge Glow",
            "A glowing line along the tip's path", true));
    private final Palette palette = palette(0xFF9B7BFF, 0xFF6FF2FF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    public AstralTrailsModule() {
        super("Astral Trails", "Luminous ribbons following your sword, axe or mace as it's drawn");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        Map<Long, ArrayDeque<HeldBlades.Sample>> trails = HeldBlades.trails();
        if (trails.isEmpty() || mc.field_1687 == null) {
            return;
        }

        // A set gives a constant-time membership test for each trail key below.
        Set<Integer> who = new HashSet<>();
        for (class_1657 player : wearers(true)) {
            who.add(player.method_5628());
        }

        long now = System.nanoTime();
        double keep = length.get().doubleValue() * 1_000_000_000.0;
        class_243 cam = event.camera().field_63078;
        class_4587.class_4665 pose = event.matrices().method_23760();
        // Shared by the ribbon and edge quads, so both land in the same consumer.
        class_4588 ribbon = FxRender.quads(event, true, false);
        List<Spark> sparks = new ArrayList<>();

        float from = 1f - band.getFloat();
        double time = time();

        for (Map.Entry<Long, ArrayDeque<HeldBlades.Sample>> entry : trails.entrySet()) {
            // Trail keys are longs, so each one is mapped back to an entity id before the
            // membership check.
            if (!who.contains(HeldBlades.playerOf(entry.getKey()))) {
                continue;
            }
            // Keeps the deque's order, which the pair loop relies on to join neighbouring samples.
            List<HeldBlades.Sample> samples = new ArrayList<>();
            for (HeldBlades.Sample s : entry.getValue()) {
                if (now - s.nanos() <= keep) {
                    samples.add(s);
                }
            }
            // A segment needs two points, so trails with fewer live samples are skipped.
            if (samples.size() < 2) {
                continue;
            }

            for (int i = 1; i < samples.size(); i++) {
                HeldBlades.Sample a = samples.get(i - 1);
                HeldBlades.Sample b = samples.get(i);
                if (swingsOnly.get() && !(a.midSwing() && b.midSwing())) {
                    continue;
                }

                // Brightness is dimmed on first-person samples; opacity fades
                // quadratically with each sample's age
                float shine = brightness.getFloat()
                        * (b.firstPerson() ? firstPerson.getFloat() : 1f);
                // Age as a fraction of `keep`, inverted then squared: a sample 0.175 s old with
                // Length 0.35 gives 1 - 0.5 = 0.5, then 0.25. The filter above keeps the fraction
                // at or below 1.
                float fa = 1f - (float) ((now - a.nanos()) / keep);
                float fb = 1f - (float) ((now - b.nanos()) / keep);
                fa *= fa;
                fb *= fb;

                // Colour runs along the trail and drifts with time
                int ca = palette.at((float) (time * 0.25 + i * 0.015) % 1f);
                int cb = palette.at((float) (time * 0.25 + (i + 1) * 0.015) % 1f);

                class_243 a0 = lerp(a.hilt(), a.tip(), from);
                class_243 b0 = lerp(b.hilt(), b.tip(), from);

                // Vertices run band start a, band start b, tip b, tip a. The inner edge gets 12%
                // of the opacity and the tip edge gets full opacity with a lightened colour, so
                // the ribbon brightens toward the tip. Coordinates are made camera-relative
                // through `rel`.
                FxRender.quad(ribbon, pose,
                        rel(a0, cam, 0), rel(a0, cam, 1), rel(a0, cam, 2), FxRender.fade(ca, fa * shine * 0.12f),
                        rel(b0, cam, 0), rel(b0, cam, 1), rel(b0, cam, 2), FxRender.fade(cb, fb * shine * 0.12f),
                        rel(b.tip(), cam, 0), rel(b.tip(), cam, 1), rel(b.tip(), cam, 2),
                        FxRender.fade(FxRender.lighten(cb, 0.35f), fb * shine),
                        rel(a.tip(), cam, 0), rel(a.tip(), cam, 1), rel(a.tip(), cam, 2),
                        FxRender.fade(FxRender.lighten(ca, 0.35f), fa * shine));

                // A thin strip from 94% of the blade to the tip in colour -1, which as an ARGB int
                // is 0xFFFFFFFF (opaque white).
                if (edge.get()) {
                    class_243 ai = lerp(a.hilt(), a.tip(), 0.94);
                    class_243 bi = lerp(b.hilt(), b.tip(), 0.94);
                    FxRender.quad(ribbon, pose,
                            rel(ai, cam, 0), rel(ai, cam, 1), rel(ai, cam, 2), FxRender.fade(-1, fa * shine * 0.6f),
                            rel(bi, cam, 0), rel(bi, cam, 1), rel(bi, cam, 2), FxRender.fade(-1, fb * shine * 0.6f),
                            rel(b.tip(), cam, 0), rel(b.tip(), cam, 1), rel(b.tip(), cam, 2), FxRender.fade(-1, fb * shine),
                            rel(a.tip(), cam, 0), rel(a.tip(), cam, 1), rel(a.tip(), cam, 2), FxRender.fade(-1, fa * shine));
                }

                // Sparks come from every second segment only, and only when `method_1025` between
                // the two tips exceeds 0.0025.
                if (stardust.get() && i % 2 == 0
                        && a.tip().method_1025(b.tip()) > 0.0025) {
                    // Taking the fractional part of a scaled sine of the sample time plus the
                    // trail key gives a value in [0, 1) that stays the same for that sample every
                    // frame, so a spark does not jump around.
                    double seed = Math.sin(b.nanos() * 1.0e-6 + entry.getKey()) * 43758.5453;
                    seed -= Math.floor(seed);
                    float age = (float) ((now - b.nanos()) / keep);
                    // Placed 70–100% up the blade and lowered by a quarter of its age fraction, so
                    // a spark at the end of its span sits 0.25 lower.
                    class_243 at = lerp(b.hilt(), b.tip(), 0.7 + 0.3 * seed).method_1031(0, -age * 0.25, 0);
                    sparks.add(new Spark(at, fb * shine, cb));
                }
            }
        }

        // Skips creating the glow consumer when there is nothing to draw.
        if (sparks.isEmpty()) {
            return;
        }
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (Spark s : sparks) {
            // Size ranges from 0.05 at zero alpha up to 0.09 at full alpha.
            FxRender.glow(event, glow, s.at(), 0.05f + 0.04f * s.alpha(),
                    FxRender.fade(FxRender.lighten(s.color(), 0.5f), s.alpha()));
        }
    }

    private record Spark(class_243 at, float alpha, int color) {}

    /**
     * Interpolates component-wise, returning `a` at t = 0 and `b` at t = 1.
     */
    private static class_243 lerp(class_243 a, class_243 b, double t) {
        return new class_243(a.field_1352 + (b.field_1352 - a.field_1352) * t,
                a.field_1351 + (b.field_1351 - a.field_1351) * t,
                a.field_1350 + (b.field_1350 - a.field_1350) * t);
    }

    /**
     * Axis 0, 1 and 2 select `field_1352`, `field_1351` and `field_1350`, each minus the camera's
     * value.
     */
    private static float rel(class_243 p, class_243 cam, int axis) {
        return (float) (axis == 0 ? p.field_1352 - cam.field_1352
                : axis == 1 ? p.field_1351 - cam.field_1351 : p.field_1350 - cam.field_1350);
    }
}
