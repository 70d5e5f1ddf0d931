/*
 * Draws a five-layer aura around players, made of flames, wisps, runes, footprints and embers.
 * Four of the layers are worked out fresh each frame from time() and each player's interpolated
 * position. Footprints are the only layer that keeps state: onTick records prints into per-entity
 * deques while a wearer walks on the ground, and onRender3D reads those deques back, fading each
 * print by its age. Rendering fills one untextured quad buffer with footprints, flames and runes,
 * then a glow-textured buffer with wisps, embers and the flame foot glow.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.FxRender;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * Five independent layers of spirit fire that can be mixed and matched or
 * switched off one by one: flames lick up off the body, wisps leave tails,
 * runes are palette-coloured inscriptions on a tilted orbit, footprints are
 * two-part prints laid where you walked, and embers rise, flicker and fade.
 */
public class SpectralAuraModule extends PlayerFxModule {
    /**
     * Picks the branch taken in flameColor; VOID also raises flame root alpha from 0.55 to 0.8 of
     * the intensity and suppresses the glow at the feet.
     */
    public enum FlameStyle { SOUL, ARCANE, VOID }

    // eight compact glyphs, each stroke given as x1, y1, x2, y2 in a -1..1 box;
    // varying orientation and weight keeps them from reading as one
    // repeated pattern
    static final float[][] RUNES = {
            {0, -1, 0, 1, 0, 0.2f, 0.7f, 0.8f, 0, -0.2f, -0.7f, -0.8f},
            {-0.6f, -1, -0.6f, 1, -0.6f, 1, 0.6f, 0.3f, 0.6f, 0.3f, -0.6f, -0.2f},
            {0, -1, 0, 1, -0.7f, 0.5f, 0.7f, 0.5f, -0.7f, -0.3f, 0.7f, -0.3f},
            {-0.7f, -1, 0, 1, 0, 1, 0.7f, -1, -0.4f, -0.2f, 0.4f, -0.2f},
            {-0.6f, 1, 0.6f, 1, 0, 1, 0, -1, -0.6f, -1, 0.6f, -1},
            {-0.7f, -1, 0.7f, 1, 0.7f, -1, -0.7f, 1, 0, -1, 0, 1},
            {0, 1, 0.7f, 0, 0.7f, 0, 0, -1, 0, -1, -0.7f, 0, -0.7f, 0, 0, 1},
            {-0.6f, -1, -0.6f, 1, 0.6f, -1, 0.6f, 1, -0.6f, 0.2f, 0.6f, -0.2f},
    };

    // every tunable belongs to a layer: the parent toggle gates its visibility,
    // so turning a layer off hides its whole section
    private <T, S extends Setting<T>> S under(BoolSetting layer, S setting) {
        // The setting is registered before its visibility is attached, and the predicate is a
        // method reference to the toggle's get, so it reflects whatever the toggle holds when
        // evaluated.
        add(setting);
        return setting.visibleWhen(layer::get);
    }

    private final BoolSetting flames = add(new BoolSetting("Soul Flames",
            "Spectral flames licking up off your body", true));
    private final EnumSetting<FlameStyle> flameStyle = under(flames,
            new EnumSetting<>("Flame Style", "Soul: pale blue-white fire. Arcane: in your palette. Void: dark smoke with a bright rim", FlameStyle.ARCANE));
    private final NumberSetting flameHeight = under(flames,
            new NumberSetting("Flame Height", "How high the flames reach, times your height", 0.8, 0.2, 1.6, 0.05));
    private final NumberSetting flameIntensity = under(flames,
            new NumberSetting("Flame Intensity", "How bright they burn", 0.55, 0.1, 1.0, 0.05));

    private final BoolSetting wisps = add(new BoolSetting("Spirit Wisps",
            "Ghostly wisps circling you, trailing comet tails", true));
    private final NumberSetting wispCount = under(wisps,
            new NumberSetting("Wisps", "How many wisps", 4, 1, 10, 1));
    private final NumberSetting wispSpeed = under(wisps,
            new NumberSetting("Wisp Speed", "How fast they circle", 1.0, 0.2, 4.0, 0.05));
    private final NumberSetting wispRadius = under(wisps,
            new NumberSetting("Wisp Radius", "How far out they fly", 0.9, 0.4, 2.5, 0.05));
    /**
     * Counts tail points behind the head; wisps draws tail + 1 glows per wisp, so the default 14
     * gives 15.
     */
    private final NumberSetting wispTail = under(wisps,
            new NumberSetting("Wisp Tail", "How long each tail is", 14, 2, 40, 1));

    private final BoolSetting runes = add(new BoolSetting("Rune Orbit",
            "Glowing runes orbiting your waist on a tilted ring", false));
    /**
     * The counts can exceed the eight glyphs in RUNES, so at 16 each glyph appears twice around
     * the ring.
     */
    private final NumberSetting runeCount = under(runes,
            new NumberSetting("Runes", "How many runes", 8, 3, 16, 1));
    private final NumberSetting runeRadius = under(runes,
            new NumberSetting("Rune Radius", "How far out the ring is", 0.85, 0.4, 2.0, 0.05));
    private final NumberSetting runeSpeed = under(runes,
            new NumberSetting("Rune Speed", "How fast the ring turns", 1.0, 0.0, 4.0, 0.05));
    private final NumberSetting runeTilt = under(runes,
            new NumberSetting("Rune Tilt", "How far the ring leans, in degrees", 14, 0, 45, 1));

    private final BoolSetting footprints = add(new BoolSetting("Footprints",
            "Glowing footprints left where you step, fading away", true));
    /**
     * Read by both onTick, to drop expired prints, and footprints, to fade them; one value drives
     * both.
     */
    private final NumberSetting printLife = under(footprints,
            new NumberSetting("Footprint Life", "How long they stay, in seconds", 3.0, 0.5, 10.0, 0.5));
    private final NumberSetting printSize = under(footprints,
            new NumberSetting("Footprint Size", "How big they are", 1.0, 0.5, 2.0, 0.05));

    private final BoolSetting embers = add(new BoolSetting("Spirit Embers",
            "Embers spiralling up round you, flickering as they rise", false));
    private final NumberSetting emberCount = under(embers,
            new NumberSetting("Embers", "How many embers", 18, 4, 60, 1));
    private final NumberSetting emberSpeed = under(embers,
            new NumberSetting("Ember Speed", "How fast they rise", 1.0, 0.2, 3.0, 0.05));

    private final Palette palette = palette(0xFFFFFFFF, 0xFFBFE4FF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    // ---- footprint memory ----
    private record Print(class_243 pos, float yaw, boolean left, long born) {}

    /**
     * Per-entity prints in the order they were laid, oldest at the front, which lets pruning pop
     * from the head only.
     */
    private final Map<Integer, ArrayDeque<Print>> prints = new HashMap<>();
    /**
     * Where the last print was laid (or the stride started); the next print needs 0.55 blocks from
     * here.
     */
    private final Map<Integer, class_243> lastStep = new HashMap<>();
    /**
     * Which foot comes next; absent means left, so every wearer starts on the left foot.
     */
    private final Map<Integer, Boolean> nextLeft = new HashMap<>();

    public SpectralAuraModule() {
        super("Spectral Aura", "Soul flames, spirit wisps, orbiting runes, glowing footprints and embers round you");
    }

    @Override
    public String getInfo() {
        // Counts enabled toggles for the info text: one gives "1 layer", zero or three give "0
        // layers" and "3 layers".
        int on = 0;
        for (BoolSetting layer : new BoolSetting[]{flames, wisps, runes, footprints, embers})
            if (layer.get()) on++;
        return on + (on == 1 ? " layer" : " layers");
    }

    @Override
    protected void onDisable() {
        // Forgetting the stride anchors means a re-enabled module treats each wearer's next
        // grounded tick as a fresh first step.
        prints.clear();
        lastStep.clear();
        nextLeft.clear();
    }

    // ---- footprint recording, one print per stride of about 0.55 blocks ----
    @Override
    public void onTick() {
        if (mc.field_1687 == null || !footprints.get()) return;
        long now = System.currentTimeMillis();
        // Converts seconds to milliseconds to match the born timestamps; 3.0 gives 3000.
        long life = (long) (printLife.get() * 1000);
        for (class_1657 player : wearers(true)) {
            int id = player.method_5628();
            ArrayDeque<Print> list = prints.computeIfAbsent(id, k -> new ArrayDeque<>());
            while (!list.isEmpty() && now - list.peekFirst().born() > life) list.removeFirst();
            // Expiry runs before this check, so prints keep decaying while the wearer is airborne.
            if (!player.method_24828()) continue; // air breaks the stride
            class_243 at = player.method_73189();
            class_243 last = lastStep.get(id);
            // The threshold is squared, so method_1025 is compared as a squared distance; staying
            // within 0.55 blocks keeps the old anchor.
            if (last != null && last.method_1025(at) < 0.55 * 0.55) continue;
            lastStep.put(id, at);
            // With no earlier anchor there is no direction yet, so nothing is laid.
            if (last == null) continue; // the first step only sets the stride
            boolean left = nextLeft.getOrDefault(id, true);
            nextLeft.put(id, !left);
            // Heading from the last anchor: walking toward +z gives atan2(0, 1) = 0 degrees,
            // walking toward +x gives atan2(-1, 0) = -90 degrees.
            float yaw = (float) Math.toDegrees(Math.atan2(-(at.field_1352 - last.field_1352), at.field_1350 - last.field_1350));
            double rad = Math.toRadians(yaw);
            double side = left ? 0.14 : -0.14;
            // Offsets sideways, perpendicular to the walk: at yaw 0 a left print moves 0.14 along
            // +x; at -90 it moves 0.14 along -z. The 0.015 lift keeps it just above the ground.
            class_243 foot = at.method_1031(Math.cos(rad) * side, 0.015, Math.sin(rad) * side);
            // Appending at the tail keeps the deque in birth order; the cap of 60 below then trims
            // the oldest.
            list.addLast(new Print(foot, yaw, left, now));
            while (list.size() > 60) list.removeFirst();
        }
        // drop memory for departed wearers whose prints have all decayed
        prints.keySet().removeIf(id -> prints.get(id).isEmpty() && mc.field_1687.method_8469(id) == null);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1687 == null) return;
        List<class_1657> all = wearers(true);
        if (all.isEmpty()) return;
        // Footprints use the wearers(true) list and every other layer uses wearers(false); nothing
        // is drawn when wearers(true) is empty.
        List<class_1657> shown = wearers(false); // footprints show for everyone
        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        double t = time();

        // The untextured buffer is filled completely before the glow buffer is requested below.
        class_4588 light = FxRender.quads(event, true, false);
        if (footprints.get()) {
            for (class_1657 p : all) footprints(event, light, p, cam);
        }
        for (class_1657 p : shown) {
            if (flames.get()) flames(event, light, p, cam, tickDelta, t);
            if (runes.get()) runes(event, light, p, cam, tickDelta, t);
        }
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (class_1657 p : shown) {
            if (wisps.get()) wisps(event, glow, p, cam, tickDelta, t);
            if (embers.get()) embers(event, glow, p, cam, tickDelta, t);
            if (flames.get() && flameStyle.get() != FlameStyle.VOID) {
                // a small glow at the feet under the fire
                class_243 feet = p.method_30950(tickDelta);
                // Radius 0.9 at 0.05 above the feet, coloured from 0.3 along the flame ramp at 35%
                // of the flame intensity.
                FxRender.glow(event, glow, feet.method_1031(0, 0.05, 0), 0.9f,
                        FxRender.fade(flameColor(0.3f, t), flameIntensity.getFloat() * 0.35f));
            }
        }
    }

    // ---- flames: tongues of fire hugging the body, licking upward ----
    private int flameColor(float along, double t) {
        // along runs from 0 at the flame root to 1 at the tip; ARCANE shifts its palette position
        // by 0.05 per time unit so the colours drift.
        return switch (flameStyle.get()) {
            case SOUL -> FxRender.mix(0xFF5FD8FF, 0xFFE8FBFF, along);
            case ARCANE -> palette.at(along + (float) (t * 0.05));
            // Void: dark smoke at the body, the palette's accent at the tips
            case VOID -> FxRender.mix(0xFF2A0A3C, palette.at((float) (t * 0.10)), along);
        };
    }

    /**
     * Each tongue is one quad whose two top vertices coincide, making a tapering spike from a
     * 0.18-wide base at the body's edge to a point pulled inward and swayed.
     */
    private void flames(Render3DEvent event, class_4588 light, class_1657 p, class_243 cam, float tickDelta, double t) {
        class_243 feet = p.method_30950(tickDelta);
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416((float) (feet.field_1352 - cam.field_1352), (float) (feet.field_1351 - cam.field_1351), (float) (feet.field_1350 - cam.field_1350));
        class_4587.class_4665 pose = matrices.method_23760();

        // With a height of 2 and the default 0.8 the flames reach at most 1.6 blocks.
        float height = p.method_17682() * flameHeight.getFloat();
        float intensity = flameIntensity.getFloat();
        boolean dark = flameStyle.get() == FlameStyle.VOID;
        int tongues = 22;
        for (int i = 0; i < tongues; i++) {
            // Tongues are spaced evenly around the circle, each wobbling up to 0.15 radians off
            // its slot.
            double a = Math.PI * 2 * i / tongues + Math.sin(t * 0.7 + i) * 0.15;
            float r = 0.36f + 0.05f * (float) Math.sin(t * 3 + i * 1.7);
            // irregular flicker and taper, so nothing moves with the same pulse —
            // fast offbeat shimmer layered on the slow breathing
            float flicker = 0.55f + 0.45f * (float) (0.5 + 0.5 * Math.sin(t * 6.3 + i * 2.39)) * (float) (0.6 + 0.4 * Math.sin(t * 2.1 + i));
            // flicker spans 0.55 to 1.0, because the two sine factors multiply to 0..1; at full
            // height 1.6 a tongue's top varies between 0.88 and 1.6.
            float top = height * flicker;
            float sway = 0.08f * (float) Math.sin(t * 4 + i * 0.9);
            float cx = (float) Math.cos(a) * r, cz = (float) Math.sin(a) * r;
            // A tangent half-width of 0.09, turned a quarter circle from the radial direction,
            // spreads the base sideways around the body.
            float tx = (float) Math.cos(a + Math.PI / 2) * 0.09f, tz = (float) Math.sin(a + Math.PI / 2) * 0.09f;
            int root = FxRender.fade(flameColor(0, t), intensity * (dark ? 0.8f : 0.55f));
            // The tip fades to fully transparent so each tongue dissolves upward.
            int tip = FxRender.fade(flameColor(1, t), 0f);
            float topX = (float) Math.cos(a) * (r * 0.6f) + sway, topZ = (float) Math.sin(a) * (r * 0.6f) + sway * 0.5f;
            FxRender.quad(light, pose,
                    cx - tx, 0.02f, cz - tz, root, cx + tx, 0.02f, cz + tz, root,
                    topX, top, topZ, tip, topX, top, topZ, tip);
        }
        matrices.method_22909();
    }

    // ---- wisps: comets with tails ----
    private void wisps(Render3DEvent event, class_4588 glow, class_1657 p, class_243 cam, float tickDelta, double t) {
        // Each tail point replays the head's path 0.025 time units earlier per step; since
        // wispSpeed scales that offset too, faster wisps stretch their tails further around the
        // orbit.
        class_243 feet = p.method_30950(tickDelta);
        int n = wispCount.getInt();
        int tail = wispTail.getInt();
        float radius = wispRadius.getFloat();
        float h = p.method_17682();
        for (int w = 0; w < n; w++) {
            int color = palette.at((float) w / n);
            for (int k = tail; k >= 0; k--) {
                // k runs from the tail end down to 0, so the head is emitted last.
                double tt = (t - k * 0.025) * wispSpeed.get();
                double a = tt * 1.6 + Math.PI * 2 * w / n;
                double bob = Math.sin(tt * 1.3 + w * 2.1);
                float r = radius * (float) (0.85 + 0.15 * Math.sin(tt * 0.9 + w)); // spiral in and out
                class_243 at = feet.method_1031(Math.cos(a) * r, h * (0.55 + 0.3 * bob), Math.sin(a) * r);
                // With tail 14 the head has fade 1 and the last tail point 1/15, about 0.067.
                float fade = 1 - (float) k / (tail + 1);
                // The head is 0.20 wide and lightened; tail points shrink from 0.11 toward 0.044
                // as fade falls.
                float size = (k == 0 ? 0.20f : 0.11f) * (0.4f + 0.6f * fade);
                FxRender.glow(event, glow, at, size,
                        FxRender.fade(k == 0 ? FxRender.lighten(color, 0.5f) : color, fade * (k == 0 ? 0.95f : 0.5f)));
            }
        }
    }

    // ---- runes: glyphs orbiting on a tilted ring ----
    private void runes(Render3DEvent event, class_4588 light, class_1657 p, class_243 cam, float tickDelta, double t) {
        // Everything is placed relative to waist height, half of method_17682, and the ring
        // rotates 40 degrees per time unit at speed 1.
        class_243 feet = p.method_30950(tickDelta);
        class_4587 matrices = event.matrices();
        int n = runeCount.getInt();
        float radius = runeRadius.getFloat();
        float spin = (float) (t * 40 * runeSpeed.get());
        matrices.method_22903();
        matrices.method_46416((float) (feet.field_1352 - cam.field_1352), (float) (feet.field_1351 - cam.field_1351) + p.method_17682() * 0.5f, (float) (feet.field_1350 - cam.field_1350));
        // tilt the whole ring so it reads in 3D, drifting back and forth
        matrices.method_22907(class_7833.field_40714.rotationDegrees(runeTilt.getFloat() * (float) Math.sin(t * 0.5)));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(runeTilt.getFloat() * (float) Math.cos(t * 0.5)));
        // the ring itself, so the orbit reads
        FxRender.ring(light, matrices.method_23760(), radius - 0.015f, radius + 0.015f, 0f, 48,
                (a, inner) -> FxRender.fade(palette.at(a), 0.35f));
        for (int i = 0; i < n; i++) {
            matrices.method_22903();
            // Each rune sits 360/n degrees after the previous one, so eight runes are 45 degrees
            // apart.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(spin + 360f * i / n));
            matrices.method_46416(radius, 0, 0);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(90)); // rune plane faces out from the ring
            class_4587.class_4665 pose = matrices.method_23760();
            // each rune flares in turn as the ring comes round, then settles
            float pulse = 0.55f + 0.45f * (float) Math.max(0, Math.sin(t * 3 - i * 0.8));
            // The pulse spans 0.55 to 1.0 and peaks 0.8/3, about 0.27 time units, later for each
            // successive rune; alpha therefore runs from about 0.5 to 0.9.
            int color = FxRender.fade(palette.at((float) i / n), 0.9f * pulse);
            // Glyphs cycle by index, so with three runes only the first three glyphs are used.
            float[] rune = RUNES[i % RUNES.length];
            float s = 0.11f;
            // Strokes are read four floats at a time; the 12-float glyphs give three strokes and
            // the 16-float one four, and an incomplete trailing group would be skipped. The 0.11
            // scale makes each glyph 0.22 blocks across.
            for (int k = 0; k + 3 < rune.length; k += 4)
                FxRender.strokeXY(light, pose, rune[k] * s, rune[k + 1] * s, rune[k + 2] * s, rune[k + 3] * s, 0.022f, color, color);
            matrices.method_22909();
        }
        matrices.method_22909();
    }

    // ---- footprints: stamped, dimming soles with a ball and heel ----
    private void footprints(Render3DEvent event, class_4588 light, class_1657 p, class_243 cam) {
        // Prints past their life can still reach here until the next tick prunes them, so each one
        // is checked against its age.
        ArrayDeque<Print> list = prints.get(p.method_5628());
        if (list == null || list.isEmpty()) return;
        long now = System.currentTimeMillis();
        float life = printLife.getFloat() * 1000f;
        float size = printSize.getFloat();
        class_4587 matrices = event.matrices();
        int i = 0;
        for (Print print : list) {
            float age = (now - print.born()) / life;
            if (age >= 1) continue;
            // The fade is quadratic: at half its life a print has alpha 0.25 * 0.85, about 0.21.
            float alpha = (1 - age) * (1 - age) * 0.85f; // fade accelerates
            // Only drawn prints advance the index, stepping 0.07 along the palette, so the tenth
            // visible print takes colour 0.63.
            int color = palette.at(i++ * 0.07f);
            matrices.method_22903();
            matrices.method_46416((float) (print.pos().field_1352 - cam.field_1352), (float) (print.pos().field_1351 - cam.field_1351), (float) (print.pos().field_1350 - cam.field_1350));
            // At yaw 0 (walking toward +z) no rotation applies and the ball at +0.07 sits ahead of
            // the heel at -0.10.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-print.yaw()));
            // Only x and z are scaled, so the flat print grows without lifting off the ground.
            matrices.method_22905(size, 1, size);
            class_4587.class_4665 pose = matrices.method_23760();
            oval(light, pose, 0f, 0.07f, 0.075f, 0.11f, color, alpha);   // ball
            oval(light, pose, 0f, -0.10f, 0.06f, 0.07f, color, alpha);   // heel
            matrices.method_22909();
        }
    }

    /**
     * Draws a flat triangle fan of 14 slices with radii rx along x and rz along z; a lightened,
     * alpha-faded centre and transparent rim give a soft edge.
     */
    private static void oval(class_4588 light, class_4587.class_4665 pose, float cx, float cz, float rx, float rz, int color, float alpha) {
        int segments = 14;
        int centre = FxRender.fade(FxRender.lighten(color, 0.3f), alpha);
        int edge = FxRender.fade(color, 0f);
        for (int s = 0; s < segments; s++) {
            double a1 = Math.PI * 2 * s / segments, a2 = Math.PI * 2 * (s + 1) / segments;
            FxRender.triangle(light, pose,
                    cx, 0f, cz, centre,
                    cx + (float) Math.cos(a1) * rx, 0f, cz + (float) Math.sin(a1) * rz, edge,
                    cx + (float) Math.cos(a2) * rx, 0f, cz + (float) Math.sin(a2) * rz, edge);
        }
    }

    // ---- embers: each on its own rising spiral, fading as it flickers ----
    private void embers(Render3DEvent event, class_4588 glow, class_1657 p, class_243 cam, float tickDelta, double t) {
        // Embers carry no state: each index hashes to a fixed phase offset and radius, and the
        // clock moves it up a loop that repeats every 1/(0.35 * speed) time units, about 2.86 at
        // speed 1.
        class_243 feet = p.method_30950(tickDelta);
        int n = emberCount.getInt();
        float h = p.method_17682() * 1.3f; // they rise well above the body, then are gone
        for (int i = 0; i < n; i++) {
            double seed = i * 12.9898;
            // frac keeps the phase in 0..1 even when the sine is negative, and the time term makes
            // it rise steadily and wrap.
            double phase = frac(t * 0.35 * emberSpeed.get() + frac(Math.sin(seed) * 43758.5453)); // 0 rising → 1 vanished
            // Three pi over the climb gives 1.5 turns from bottom to top.
            double a = phase * Math.PI * 3 + i * 2.39996; // spiral round as it climbs
            // Radius falls between 0.35 and 0.70 blocks, fixed per ember.
            float r = 0.35f + 0.35f * (float) frac(Math.sin(seed * 1.7) * 9631.2);
            class_243 at = feet.method_1031(Math.cos(a) * r, phase * h, Math.sin(a) * r);
            // quick flicker: each ember's brightness stutters on its own clock
            float flicker = 0.6f + 0.4f * (float) Math.sin(t * 11 + i * 3.1);
            // sin(phase*pi) is 0 at both ends of the climb, so the wrap from 1 back to 0 is
            // invisible; flicker scales it by 0.2 to 1.0.
            float alpha = (float) Math.sin(phase * Math.PI) * flicker; // bright mid-rise
            FxRender.glow(event, glow, at, 0.06f + 0.04f * flicker,
                    FxRender.fade(palette.at((float) phase), alpha * 0.9f));
        }
    }

    /**
     * Fractional part toward negative infinity: frac(2.3) is 0.3 and frac(-0.3) is 0.7, so
     * negative inputs still land in 0..1.
     */
    private static double frac(double v) {
        return v - Math.floor(v);
    }
}
