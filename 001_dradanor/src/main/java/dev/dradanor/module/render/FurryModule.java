/*
 * Replaces the local player's skin with a bundled texture and draws ears and a tail as flat-shaded
 * geometry on players. The constructor attaches one Feature to every class_1007 renderer. That
 * Feature's method_4199 picks a look for each render state: a peer's Worn record from
 * ClientSyncModule, or the module's own settings for your own entity. drawEars and drawTail build
 * the vertices inside queued callbacks, after the matching model part's transform is applied to
 * the matrix stack, so the shapes follow that part. Every face goes through quad, which shades it
 * and emits both windings.
 */
package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12079;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_591;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

/**
 * Swaps your skin for a fursona and adds ears and a tail, drawn from the head
 * and body transforms so they follow animations.
 */
public class FurryModule extends Module {

    /**
     * Built once and shared by apply and fursonaSkin. Both copy the incoming class_8685 but
     * replace this value and force class_7920.field_41122.
     */
    private static final class_12079.class_12081 SKIN = new class_12079.class_10726(
            class_2960.method_60655("dradanor", "furry_skin"),
            class_2960.method_60655("dradanor", "textures/furry_skin.png"));

    /** Light direction for the flat shading of the ears and tail. */
    private static final class_243 LIGHT = new class_243(0.2, -1.0, -0.5).method_1029();

    private final ColorSetting fur = add(new ColorSetting("Fur Color",
            "Colour of the ears and tail, to match the skin", 0xFFC6E0FA));
    private final ColorSetting belly = add(new ColorSetting("Inner Color",
            "Inside the ears and the tip of the tail", 0xFFEFEFF4));
    private final ColorSetting paws = add(new ColorSetting("Ear Tip Color",
            "The tips of the ears", 0xFF8DBBE8));
    private final BoolSetting skin = add(new BoolSetting("Skin",
            "Swap your skin for the fursona", true));
    private final BoolSetting ears = add(new BoolSetting("Ears",
            "Pointed ears on your head", true));
    private final BoolSetting tail = add(new BoolSetting("Tail",
            "A fluffy swaying tail", true));
    /**
     * The result of add(...).visibleWhen has to be cast back to NumberSetting. The slider is
     * hidden while Tail is off, and drawTail clamps the value to 0.5..2.5 again.
     */
    private final NumberSetting tailSize = (NumberSetting) add(new NumberSetting("Tail Size",
            "How big the tail is: longer and fluffier as it grows", 1.0, 0.5, 2.5, 0.05))
            .visibleWhen(tail::get);
    /**
     * Only read in hidesArmor for your own entity; a peer's shared Worn.hideArmor is used instead
     * of this.
     */
    private final BoolSetting hideArmor = add(new BoolSetting("Hide Armor",
            "Hide your armour so the fur shows", true));

    /** Segments of the ear outline; it has one point more than this. */
    private static final int EAR_POINTS = 18;
    /** Segments along the tail. */
    private static final int TAIL_SEGMENTS = 14;
    /** Sides of each tail ring. */
    private static final int TAIL_SIDES = 10;

    public FurryModule() {
        super("Furry", "Turns you into a furry with a fursona skin, ears and a tail :3",
                Category.COSMETIC);

        // The callback fires for every living-entity renderer, but the instanceof test limits it
        // so only class_1007 renderers get a Feature.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (renderer instanceof class_1007<?> player) {
                helper.register(new Feature(asContext(player)));
            }
        });
    }

    /**
     * Generics are erased, so this cast is never checked at runtime and always succeeds; it only
     * gives Feature's constructor the type it declares.
     */
    @SuppressWarnings("unchecked")
    private static class_3883<class_10055, class_591> asContext(class_1007<?> renderer) {
        // The wildcard renderer's type arguments are unknown here, so cast through Object.
        return (class_3883<class_10055, class_591>) (Object) renderer;
    }

    /** Replaces the skin texture for your own player. */
    public class_8685 apply(class_8685 textures, String name) {
        // Returns the textures unchanged while the module is off, while Skin is unchecked, or when
        // there is no local player. The null check also guards the profile lookup below.
        if (!isEnabled() || !skin.get() || mc.field_1724 == null) return textures;
        // Only your own name, by session or by profile, gets the fursona.
        if (!name.equalsIgnoreCase(mc.method_1548().method_1676())
                && !name.equalsIgnoreCase(mc.field_1724.method_7334().name())) return textures;
        // Keeps comp_1627, comp_1628 and comp_1630 from the incoming textures and forces
        // class_7920.field_41122, so only the skin and that value change.
        return new class_8685(SKIN, textures.comp_1627(), textures.comp_1628(),
                class_7920.field_41122, textures.comp_1630());
    }

    /** Whether a player's armour should be hidden. */
    public boolean hidesArmor(class_10055 state) {
        // A peer's shared choice decides even while this module is off. Otherwise only your own
        // entity is affected, matched by field_53528 against the local player's method_5628, and
        // only with the module on and Hide Armor set.
        Worn peer = peer(state);
        if (peer != null) return peer.hideArmor();
        return isEnabled() && hideArmor.get() && mc.field_1724 != null
            && state.field_53528 == mc.field_1724.method_5628();
    }

    /** Whether your own ears and tail should be drawn on this player. */
    private boolean shows(class_10055 state) {
        // A state with field_53333 set never gets your look; the rest matches your own entity the
        // same way hidesArmor does.
        return isEnabled() && !state.field_53333 && mc.field_1724 != null
            && state.field_53528 == mc.field_1724.method_5628();
    }

    /** What a fursona wears, your own or a synced peer's. */
    public record Worn(int fur, int belly, int paws, boolean skin, boolean ears,
                       boolean tail, float tailSize, boolean hideArmor) {}

    /** Your fursona to share; null while the module is off. */
    public Worn shareWorn() {
        // Builds a new Worn from the settings on every call; null means there is nothing to share.
        return isEnabled() ? own() : null;
    }

    /** Your own fursona from the settings. */
    private Worn own() {
        // Reads every setting at call time, so each draw picks up setting changes without any
        // cache.
        return new Worn(fur.get(), belly.get(), paws.get(), skin.get(),
                ears.get(), tail.get(), tailSize.get().floatValue(), hideArmor.get());
    }

    /** A synced fursona worn by another player; null: not sharing, or it's you. */
    private Worn peer(class_10055 state) {
        // Your own entity never looks up a peer, so its look always comes from own(). For anyone
        // else, ClientSyncModule.furryOf decides, and a null from it leaves nothing to draw from a
        // peer.
        return mc.field_1724 != null && state.field_53528 != mc.field_1724.method_5628()
            ? DradaNor.getModules().get(ClientSyncModule.class).furryOf(state.field_53528) : null;
    }

    /** The fursona skin, regardless of the settings. */
    public static class_8685 fursonaSkin(class_8685 textures) {
        // Same record as apply builds, but with none of apply's checks.
        return new class_8685(SKIN, textures.comp_1627(), textures.comp_1628(),
                class_7920.field_41122, textures.comp_1630());
    }

    /**
     * An inner class so it can call peer, shows and own on the enclosing module.
     */
    private class Feature extends class_3887<class_10055, class_591> {
        Feature(class_3883<class_10055, class_591> context) {
            super(context);
        }

        @Override
        public void method_4199(class_4587 matrices, class_11659 queue, int light,
                                class_10055 state, float headYaw, float headPitch) {
            // Your own fursona follows your settings; a peer's shows what they
            // share, even while this module is off.
            Worn worn = peer(state);
            // The peer lookup comes first so that a shared look shows even with the module
            // disabled. Only when there is no peer does shows gate your own look. A peer whose
            // state has field_53333 set draws nothing.
            if (worn == null) {
                if (!shows(state)) return;
                worn = own();
            } else if (state.field_53333) return;

            // Copied into a local because worn is reassigned above, and the lambdas below need an
            // effectively final value.
            Worn look = worn;
            if (look.ears()) {
                // Push, apply field_3398's transform, queue, then pop. Without the pop, that
                // transform would stay on the stack and also apply to the tail.
                matrices.method_22903();
                method_17165().field_3398.method_22703(matrices);
                queue.method_73483(matrices, class_12249.method_76023(),
                        (entry, consumer) -> drawEars(entry, consumer, look));
                matrices.method_22909();
            }

            if (look.tail()) {
                // Read into locals so the queued lambda captures plain floats taken now.
                float age = state.field_53328;
                float walk = state.field_53451;
                matrices.method_22903();
                method_17165().field_3391.method_22703(matrices);
                queue.method_73483(matrices, class_12249.method_76023(),
                        (entry, consumer) -> drawTail(entry, consumer, age, walk, look));
                matrices.method_22909();
            }
        }
    }

    /**
     * The ears as flat shapes: a front and a back face joined at the rim, an
     * inner patch and a coloured tip.
     */
    private void drawEars(class_4587.class_4665 entry, class_4588 consumer, Worn look) {
        // A round base narrowing to a rounded tip.
        var outline = earOutline(0.10, 0.25, 0.045);
        // Smaller in every dimension than the rim outline (half-width 0.060 against 0.10, height
        // 0.17 against 0.25), so the inner patch stays inside the ear.
        var pinna = earOutline(0.060, 0.17, 0.03);
        // side is -1 and then +1. This mirrors both centre and lean, so the ears sit at x = ±0.17,
        // and lean * up pushes each further from x = 0 as it rises.
        for (int side = -1; side <= 1; side += 2) {
            double center = side * 0.17;
            // place subtracts height from base, so each ear extends from -0.455 toward more
            // negative y.
            double base = -0.455;
            double lean = side * 0.18;
            // The front and back faces are 0.08 apart in z; the rim quads below span that
            // thickness.
            double front = -0.035;
            double back = 0.045;
            class_243[] f = place(outline, center, base, lean, front, 0.0);
            class_243[] b = place(outline, center, base, lean, back, 0.0);
            class_243 frontMiddle = new class_243(center, base, front);
            class_243 backMiddle = new class_243(center, base, back);
            // Each face is a fan from its middle point. The back fan takes i + 1 before i, so its
            // winding is the reverse of the front's. The quads join matching rim points of the two
            // faces.
            for (int i = 0; i < f.length - 1; i++) {
                triangle(consumer, entry, frontMiddle, f[i], f[i + 1], look.fur());
                triangle(consumer, entry, backMiddle, b[i + 1], b[i], look.fur());
                quad(consumer, entry, f[i], b[i], b[i + 1], f[i + 1], look.fur());
            }
            // Closes the straight base edge between the last point (-halfWidth, 0) and the first
            // (halfWidth, 0), which the loop does not join.
            quad(consumer, entry, f[f.length - 1], b[b.length - 1], b[0], f[0], look.fur());
            // The inner patch sits just in front of the ear.
            class_243[] in = place(pinna, center, base, lean, front - 0.002, 0.012);
            // Moved by the same 0.012 lift as the patch outline, so the fan's centre stays inside
            // the patch.
            class_243 insideMiddle = new class_243(center, base - 0.012, front - 0.002);
            for (int i = 0; i < in.length - 1; i++) {
                triangle(consumer, entry, insideMiddle, in[i], in[i + 1], look.belly());
            }
            // The tip cap covers the outline between capFrom and capTo.
            class_243[] cap = place(outline, center, base, lean, front - 0.003, 0.0);
            // With EAR_POINTS 18, capTo is 13, so the fan covers points 5 to 13. Point 13 is the
            // mirror of point 5 at the same height, so their midpoint lies on the ear's centre
            // line.
            int capFrom = 5;
            int capTo = EAR_POINTS - capFrom;
            class_243 capMiddle = lerp(cap[capFrom], cap[capTo], 0.5);
            for (int i = capFrom; i < capTo; i++) {
                triangle(consumer, entry, capMiddle, cap[i], cap[i + 1], look.paws());
            }
        }
    }

    /** Outline points of one ear, from the base up over the tip and back, mirrored across x = 0. */
    private static double[][] earOutline(double halfWidth, double height, double tip) {
        // EAR_POINTS + 1 points let index EAR_POINTS close the outline. With 18 points, half is 6:
        // indices 0..6 follow the curve, 7..11 the arc, and 12..18 mirror 6..0. Because i counts
        // upward, each mirrored entry is already filled when it is read.
        double[][] points = new double[EAR_POINTS + 1][];
        int half = EAR_POINTS / 3;
        for (int i = 0; i <= EAR_POINTS; i++) {
            if (i <= half) {
                // Base to fattest point: a quadratic Bezier that bulges between the
                // anchors, so the flare is rounded, never a flat corner.
                double t = i / (double) half;
                // At t = 0 the point is (halfWidth, 0); at t = 1 it is (tip, height - tip). For
                // the rim at t = 0.5: x = 0.025 + 0.04 + 0.01125 = 0.07625, y = 0.0775 + 0.05125 =
                // 0.12875.
                double x = (1 - t) * (1 - t) * halfWidth + 2 * (1 - t) * t * halfWidth * 0.8
                    + t * t * tip;
                double y = 2 * (1 - t) * t * height * 0.62 + t * t * (height - tip);
                points[i] = new double[] {x, y};
            } else if (i >= EAR_POINTS - half) {
                // Mirror-flip the opposite edge so both sides stay the same shape.
                double[] mirror = points[EAR_POINTS - i];
                points[i] = new double[] {-mirror[0], mirror[1]};
            } else {
                // A half circle rounds the tip.
                double t = (i - half) / (double) (EAR_POINTS - 2 * half);
                // For i = 7..11 the angle runs from π/6 to 5π/6. Angle 0 would be point 6, at
                // (tip, height - tip), and angle π its mirror, point 12, so the arc joins both
                // curves without a gap.
                double angle = Math.PI * t;
                points[i] = new double[] {tip * Math.cos(angle), height - tip + tip * Math.sin(angle)};
            }
        }
        return points;
    }

    /** Places an outline at an ear's spot, leaning sideways with height. */
    private static class_243[] place(double[][] outline, double center, double base, double lean,
                                     double z, double lift) {
        class_243[] placed = new class_243[outline.length];
        for (int i = 0; i < outline.length; i++) {
            // lift is added before leaning, so the sideways shift grows with height: with lean
            // 0.18, a point 0.25 up moves 0.045 across.
            double up = outline[i][1] + lift;
            placed[i] = new class_243(center + outline[i][0] + lean * up, base - up, z);
        }
        return placed;
    }

    /**
     * The tail as a tube along a swaying curve, thickest in the middle with a
     * small puff toward the tip.
     */
    private void drawTail(class_4587.class_4665 entry, class_4588 consumer, float age,
                          float walk, Worn look) {
        // Amplitude is 0.06 standing and rises by 0.08 per unit of walk. The factor 0.12 sets the
        // speed: one full sway takes 2π / 0.12, about 52 units of age.
        float sway = (float) Math.sin(age * 0.12) * (0.06f + walk * 0.08f);
        double size = class_3532.method_15363(look.tailSize(), 0.5f, 2.5f);
        // The tail's root in body space.
        class_243 root = new class_243(0, 0.64, 0.12);
        // One entry per joint, 15 in all, so segment i runs from joint i to joint i + 1.
        class_243[] path = new class_243[TAIL_SEGMENTS + 1];
        float[] radius = new float[TAIL_SEGMENTS + 1];
        for (int i = 0; i <= TAIL_SEGMENTS; i++) {
            double t = i / (double) TAIL_SEGMENTS;
            // The path drops and reaches back, with the sway growing toward the
            // tip. Each point is then scaled away from the root, so one setting
            // lengthens and thickens it.
            class_243 point = new class_243(sway * t * t * 2, 0.64 - 0.5 * Math.pow(t, 1.4),
                0.12 + 0.36 * t - 0.12 * t * t);
            // Offset from root times size, then added back. With size 2 the tip lands at root + 2
            // × (2·sway, -0.5, 0.24).
            path[i] = root.method_1019(point.method_1020(root).method_1021(size));
            // Thickest in the middle, with a small puff near the tip.
            radius[i] = (float) ((0.05 + 0.04 * Math.sin(t * Math.PI)
                + (t > 0.75 ? 0.012 * Math.sin(((t - 0.75) / 0.25) * Math.PI) : 0)) * size);
        }
        for (int i = 0; i < TAIL_SEGMENTS; i++) {
            // 14 × 0.75 is 10.5, so segments 11 to 13 take the inner colour, matching the cone at
            // the end.
            int segmentColor = i >= TAIL_SEGMENTS * 0.75 ? look.belly() : look.fur();
            ring(consumer, entry, path, radius, i, segmentColor);
        }
        // The fluff tip closes with a cone around the curve's end tangent.
        class_243 end = path[TAIL_SEGMENTS];
        // The cone's point lies one end-radius beyond the last joint, along the direction of the
        // last segment.
        class_243 direction = end.method_1020(path[TAIL_SEGMENTS - 1]).method_1029();
        class_243 cap = end.method_1019(direction.method_1021(radius[TAIL_SEGMENTS]));
        class_243[] last = ringPoints(path, radius, TAIL_SEGMENTS);
        for (int s = 0; s < TAIL_SIDES; s++) {
            triangle(consumer, entry, last[s], last[(s + 1) % TAIL_SIDES], cap, look.belly());
        }
    }

    /** One segment: a ring at each end joined into a tube of quads. */
    private void ring(class_4588 consumer, class_4587.class_4665 entry, class_243[] path,
                      float[] radius, int i, int segmentColor) {
        // Each segment rebuilds both of its rings. The same inputs give the same points, so
        // adjacent segments share identical edges and the tube has no seams.
        class_243[] a = ringPoints(path, radius, i);
        class_243[] b = ringPoints(path, radius, i + 1);
        for (int s = 0; s < TAIL_SIDES; s++) {
            // n wraps from the last side back to 0, closing the ring.
            int n = (s + 1) % TAIL_SIDES;
            quad(consumer, entry, a[s], a[n], b[n], b[s], segmentColor);
        }
    }

    /** TAIL_SIDES rim points around one joint, perpendicular to the curve there. */
    private static class_243[] ringPoints(class_243[] path, float[] radius, int i) {
        // Difference between the neighbouring joints. At either end the clamped index makes it a
        // one-sided difference.
        class_243 tangent = path[Math.min(path.length - 1, i + 1)]
            .method_1020(path[Math.max(0, i - 1)]).method_1029();
        // u and v are unit vectors perpendicular to the tangent and to each other; together they
        // span the plane of the ring.
        class_243 u = tangent.method_1036(new class_243(1, 0, 0)).method_1029();
        class_243 v = tangent.method_1036(u).method_1029();
        class_243[] points = new class_243[TAIL_SIDES];
        for (int s = 0; s < TAIL_SIDES; s++) {
            double angle = 2 * Math.PI * s / TAIL_SIDES;
            points[s] = path[i].method_1019(u.method_1021(Math.cos(angle) * radius[i]))
                .method_1019(v.method_1021(Math.sin(angle) * radius[i]));
        }
        return points;
    }

    private static void triangle(class_4588 consumer, class_4587.class_4665 entry,
                                 class_243 a, class_243 b, class_243 c, int color) {
        // Repeats c as the fourth vertex, so a triangle goes through quad. quad's first normal,
        // from a, b and c, is the triangle's own.
        quad(consumer, entry, a, b, c, c, color);
    }

    /**
     * Emits the quad in both windings so it shows from either side, shaded by
     * how it faces the light.
     */
    private static void quad(class_4588 consumer, class_4587.class_4665 entry,
                             class_243 a, class_243 b, class_243 c, class_243 d, int color) {
        // If the cross product's squared length is below 1e-12 (a, b and c nearly in line), the
        // normal is taken from a, c and d instead.
        class_243 normal = b.method_1020(a).method_1036(c.method_1020(a));
        if (normal.method_1027() < 1.0e-12) normal = c.method_1020(a).method_1036(d.method_1020(a));
        // The absolute value lights both sides the same. Brightness runs from 0.62 when the face
        // is edge-on to the light up to 1.0 when it faces LIGHT directly.
        float light = (float) (0.62 + 0.38 * Math.abs(normal.method_1029().method_1026(LIGHT)));
        int shaded = shade(color, light);
        // Emits a to d, then d back to a; the second pass reverses the winding, which is what lets
        // the face show from either side.
        vertex(consumer, entry, a, shaded);
        vertex(consumer, entry, b, shaded);
        vertex(consumer, entry, c, shaded);
        vertex(consumer, entry, d, shaded);
        vertex(consumer, entry, d, shaded);
        vertex(consumer, entry, c, shaded);
        vertex(consumer, entry, b, shaded);
        vertex(consumer, entry, a, shaded);
    }

    private static void vertex(class_4588 consumer, class_4587.class_4665 entry,
                               class_243 point, int color) {
        consumer.method_56824(entry, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
            .method_39415(color);
    }

    private static class_243 lerp(class_243 a, class_243 b, double t) {
        return a.method_1019(b.method_1020(a).method_1021(t));
    }

    /** Scales the colour's brightness and makes it opaque. */
    private static int shade(int color, float factor) {
        // The input alpha is ignored. Each channel is scaled and capped at 255: 0xC6 (198) × 0.62
        // gives 122.
        int r = Math.min(255, (int) (((color >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((color >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((color & 0xFF) * factor));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
