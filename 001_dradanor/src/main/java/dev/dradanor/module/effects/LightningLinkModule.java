package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/**
 * A bolt from you to whoever you're fighting. It re-forks several times a second, so it
 * crackles instead of sitting on the body like a tracking beam.
 *
 * <p>{@link #jag} scatters points sideways off a straight line, with an amount that dies
 * to zero at both ends, so both endpoints land exactly where they were asked to. Each
 * bolt is one polyline drawn twice: three times as wide in dim palette colours, then at
 * its own width in a bright colour, using plain quads rather than a line primitive.
 */
public class LightningLinkModule extends TargetFxModule {

    private static final int SEGMENTS = 14; // resolution of one bolt

    private final NumberSetting jaggedness = add(new NumberSetting("Jaggedness", "How far the bolt zigzags", 0.35, 0.0, 1.5, 0.05));
    private final NumberSetting flicker = add(new NumberSetting("Flicker", "How many times a second it re-forks", 14.0, 2.0, 40.0, 1.0));
    private final NumberSetting thickness = add(new NumberSetting("Thickness", "How thick the bolt is", 0.06, 0.01, 0.25, 0.005));
    private final NumberSetting branches = add(new NumberSetting("Branches", "Little forks splitting off the bolt", 2.0, 0.0, 6.0, 1.0));
    private final BoolSetting flare = add(new BoolSetting("Flare", "A flash of light where it strikes", true));
    private final Palette palette = palette(0xFFFF77C8, 0xFFB98AFF);
    private final BoolSetting throughWalls = targetSettings();

    /** One polyline to draw, with its width and opacity. */
    private record Bolt(List<Vector3f> points, float width, float alpha) {
    }

    public LightningLinkModule() {
        super("Lightning Link", "A crackling bolt from you to whoever you're fighting");
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        Map<class_1309, Float> targets = fadedTargets();
        if (targets.isEmpty()) return;
        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        Vector3f from = origin(event, tickDelta);
        // Re-fork on a timer, not every frame.
        long bucket = (long) (time() * flicker.get());
        java.util.List<Bolt> bolts = new java.util.ArrayList<>();
        java.util.List<Vector3f> strikes = new java.util.ArrayList<>();
        java.util.List<Float> strikeAlphas = new java.util.ArrayList<>();
        for (Map.Entry<class_1309, Float> entry : targets.entrySet()) {
            class_1309 target = entry.getKey();
            float fade = ease(entry.getValue());
            // Aims at 55% of the target's height. Offsetting by the camera position makes it
            // camera-relative, matching origin().
            class_243 aim = target.method_30950(tickDelta).method_1031(0.0, target.method_17682() * 0.55, 0.0); // the core, not the feet
            Vector3f to = new Vector3f((float) (aim.field_1352 - cam.field_1352), (float) (aim.field_1351 - cam.field_1351), (float) (aim.field_1350 - cam.field_1350));
            // Seeded by target and fork-time: one target forks differently from the next,
            // and a single bolt is stable for its whole flicker cycle.
            java.util.Random random = new java.util.Random(bucket * 31L + target.method_5628());
            List<Vector3f> main = jag(from, to, SEGMENTS, jaggedness.getFloat(), random);
            bolts.add(new Bolt(main, thickness.getFloat(), fade));
            // Forks split off mid-run and trail off short and dim.
            for (int b = 0; b < branches.getInt(); b++) {
                // Forks root at points 2 to 11 of the 15, never at an end. SEGMENTS must stay
                // above 4, or nextInt gets a non-positive bound.
                Vector3f root = main.get(2 + random.nextInt(SEGMENTS - 4));
                // The fork runs along the bolt's direction, scaled 0.8 to 1.8. A gaussian spread
                // of 0.8 per axis is then added, so it usually ends about one to two blocks away.
                Vector3f onward = new Vector3f(to).sub(from).normalize().mul(0.8f + random.nextFloat())
                        .add((float) random.nextGaussian() * 0.8f, (float) random.nextGaussian() * 0.8f, (float) random.nextGaussian() * 0.8f);
                // Forks get 5 segments, half the jaggedness, 0.55 of the width and 0.7 of the
                // fade.
                bolts.add(new Bolt(jag(root, new Vector3f(root).add(onward), 5, jaggedness.getFloat() * 0.5f, random),
                        thickness.getFloat() * 0.55f, fade * 0.7f));
            }
            strikes.add(to);
            strikeAlphas.add(fade);
        }
        class_4587.class_4665 pose = event.matrices().method_23760();
        class_4588 light = FxRender.quads(event, true, throughWalls.get());
        // Two passes per bolt: a wide dim palette line, then a thin bright core over it.
        for (Bolt bolt : bolts) {
            // The halo is three times the bolt's width at 45% alpha, shading from the palette
            // start to its middle along the bolt.
            strip(light, pose, bolt.points, bolt.width * 3.0f, FxRender.fade(palette.at(0), bolt.alpha * 0.45f), FxRender.fade(palette.at(0.5f), bolt.alpha * 0.45f));
            strip(light, pose, bolt.points, bolt.width, FxRender.fade(0xFFFFFFFF, bolt.alpha), FxRender.fade(FxRender.lighten(palette.at(0.5f), 0.6f), bolt.alpha));
        }
        if (!flare.get()) return;
        class_4588 glows = FxRender.textured(event, FxRender.GLOW, true, throughWalls.get());
        // The pulse swings between 0.4 and 1.0, so each flare's size swings between 0.24 and 0.6.
        float pulse = 0.7f + 0.3f * (float) Math.sin(time() * 30.0);
        for (int i = 0; i < strikes.size(); i++) {
            Vector3f strike = strikes.get(i);
            FxRender.billboard(event, glows, strike.x, strike.y, strike.z, 0.6f * pulse, 0, FxRender.fade(palette.at(0.5f), strikeAlphas.get(i) * 0.7f));
        }
    }

    /** Where the bolt leaves from, in camera-local space: a fixed offset in first person, the chest otherwise. */
    private static Vector3f origin(Render3DEvent event, float tickDelta) {
        // In this branch the origin is a fixed offset in camera space, turned by the camera's
        // rotation. Otherwise it is the local player at 60% of height.
        if (mc.field_1690.method_31044().method_31034()) {
            // Camera-local anchor, rotated with the camera.
            return new Vector3f(0.35f, -0.4f, -1.1f).rotate(event.camera().field_63081);
        }
        class_243 cam = event.camera().field_63078;
        class_243 chest = mc.field_1724.method_30950(tickDelta).method_1031(0.0, mc.field_1724.method_17682() * 0.6, 0.0);
        return new Vector3f((float) (chest.field_1352 - cam.field_1352), (float) (chest.field_1351 - cam.field_1351), (float) (chest.field_1350 - cam.field_1350));
    }

    /**
     * A polyline from a to b displaced sideways by a gaussian jitter that tapers to zero
     * at both endpoints. The displacement is laid along two axes perpendicular to the
     * run, so the bolt jitters in every direction rather than folding flat.
     */
    private static java.util.List<Vector3f> jag(Vector3f a, Vector3f b, int segments, float amount, java.util.Random random) {
        Vector3f direction = new Vector3f(b).sub(a);
        float length = direction.length();
        direction.normalize();
        // The cross product with straight up is zero for a vertical run, hence the fallback below.
        Vector3f u = new Vector3f(direction).cross(0, 1, 0);
        if (u.lengthSquared() < 1.0e-4f) u.set(1, 0, 0); // run is vertical: pick another axis
        u.normalize();
        // u and v are both unit length and perpendicular to the run, so push is a standard
        // deviation in blocks.
        Vector3f v = new Vector3f(direction).cross(u).normalize();
        java.util.List<Vector3f> points = new java.util.ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            float s = i / (float) segments;
            Vector3f point = new Vector3f(direction).mul(length * s).add(a);
            // The first and last points are never displaced, so they sit on a and b up to float
            // rounding.
            if (i > 0 && i < segments) {
                // sin taper pins both ends to the straight line; short bolts jag less.
                float push = amount * (float) Math.sin(Math.PI * s) * Math.min(1.0f, length / 4.0f);
                point.add(new Vector3f(u).mul((float) random.nextGaussian() * push))
                        .add(new Vector3f(v).mul((float) random.nextGaussian() * push));
            }
            points.add(point);
        }
        return points;
    }

    /** A camera-facing ribbon along the polyline, with its own colour at each end so it can fade. */
    private static void strip(class_4588 consumer, class_4587.class_4665 pose, java.util.List<Vector3f> points, float width, int startColor, int endColor) {
        // A polyline with fewer than two points draws nothing.
        for (int i = 0; i < points.size() - 1; i++) {
            Vector3f a = points.get(i), b = points.get(i + 1);
            // Everything is camera-relative, so the side vector is perpendicular to both the
            // segment and the line of sight, and the ribbon faces the eye.
            Vector3f side = new Vector3f(b).sub(a).cross(a);
            if (side.lengthSquared() < 1.0e-8f) continue; // looking straight down the segment
            // The half-width scales by distance / 3, clamped to 0.2 to 1. At 1.5 blocks the ribbon
            // is half as wide, and from 3 blocks on it is full width.
            side.normalize().mul(width / 2.0f * Math.max(0.2f, Math.min(1.0f, a.length() / 3.0f))); // thinner close to the camera
            // Colours are picked by point index, so one gradient spans the whole polyline rather
            // than each segment.
            int c1 = FxRender.mix(startColor, endColor, i / (float) (points.size() - 1));
            int c2 = FxRender.mix(startColor, endColor, (i + 1) / (float) (points.size() - 1));
            FxRender.quad(consumer, pose,
                    a.x - side.x, a.y - side.y, a.z - side.z, c1,
                    b.x - side.x, b.y - side.y, b.z - side.z, c2,
                    b.x + side.x, b.y + side.y, b.z + side.z, c2,
                    a.x + side.x, a.y + side.y, a.z + side.z, c1);
        }
    }
}
