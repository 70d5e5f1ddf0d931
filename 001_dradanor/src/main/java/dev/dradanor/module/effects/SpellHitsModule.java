package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * Attacks don't just happen - something bursts where your hit lands. A rune
 * {@linkplain #sigil sigil} carves open with a ring of glyphs round it,
 * {@linkplain #soulRip soul wisps} tear out of them and fly back into you,
 * spectral {@linkplain #blades swords} plunge straight down, a
 * {@linkplain #shockwave ring rolls out} across the ground and throws up a
 * beam of light, and {@linkplain #sparks shards} burst off them and fall away.
 */
public class SpellHitsModule extends FxModule {

    /** How long one cast's spectacle lasts, in ms. */
    private static final long LIFE = 1100L;

    /**
     * Registers the setting, shows it only while the layer toggle is on, and returns it so a field
     * can be set in one expression.
     */
    private <T, S extends Setting<T>> S under(BoolSetting layer, S setting) {
        add(setting);
        return setting.visibleWhen(layer::get);
    }

    // ----- behaviour -----

    private final BoolSetting playersOnly = add(new BoolSetting("Players Only",
            "Only on players, not mobs", false));
    private final NumberSetting scale = add(new NumberSetting("Scale",
            "How big the effects are", 1.0, 0.4, 2.5, 0.05));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls",
            "Draw over terrain", false));

    // ----- layers -----

    private final BoolSetting bloom = add(new BoolSetting("White Bloom",
            "A big white flash swallowing them on every hit", true));
    private final NumberSetting bloomSize = under(bloom,
            new NumberSetting("Bloom Size", "How big the flash gets", 1.0, 0.3, 2.5, 0.05));

    private final BoolSetting slashes = add(new BoolSetting("Crescent Slash",
            "White crescents slicing across them", true));
    private final NumberSetting slashCount = under(slashes,
            new NumberSetting("Slashes", "How many crescents per hit", 2.0, 1.0, 5.0, 1.0));

    private final BoolSetting sigil = add(new BoolSetting("Sigil Burst",
            "A rune circle bursting open where your hit lands", true));
    private final NumberSetting sigilRunes = under(sigil,
            new NumberSetting("Sigil Runes", "How many runes round the circle", 6.0, 0.0, 12.0, 1.0));

    private final BoolSetting soulRip = add(new BoolSetting("Soul Rip",
            "Wisps torn out of them, flying back into you", true));
    private final NumberSetting souls = under(soulRip,
            new NumberSetting("Souls", "How many wisps per hit", 4.0, 1.0, 12.0, 1.0));

    private final BoolSetting blades = add(new BoolSetting("Phantom Blades",
            "Spectral swords plunging down into them", false));
    private final NumberSetting bladeCount = under(blades,
            new NumberSetting("Blades", "How many swords per hit", 3.0, 1.0, 8.0, 1.0));

    private final BoolSetting shockwave = add(new BoolSetting("Shockwave",
            "A ring rolling out across the ground, with a pillar of light", true));
    private final NumberSetting waveRadius = under(shockwave,
            new NumberSetting("Wave Radius", "How far the ring rolls out", 2.2, 0.8, 5.0, 0.1));
    private final BoolSetting pillar = under(shockwave,
            new BoolSetting("Light Pillar", "A beam of light going up through them", true));

    private final BoolSetting sparks = add(new BoolSetting("Shatter Sparks",
            "Shards bursting off them and falling away", true));
    private final NumberSetting sparkCount = under(sparks,
            new NumberSetting("Sparks", "How many shards per hit", 14.0, 4.0, 40.0, 1.0));

    private final Palette palette = palette(0xFFFFFFFF, 0xFFBFE4FF);

    // ----- state -----

    /**
     * One cast.
     *
     * @param offset where on the body it landed, relative to their position, so
     *               the burst sits on the hit and follows them as they move.
     * @param seed   frozen randomness, so a cast doesn't change under your feet.
     */
    private record Hit(class_1309 target, class_243 offset, float yaw, long start, long seed) {}

    private final List<Hit> hits = new ArrayList<>();

    public SpellHitsModule() {
        super("Spell Hits", "Rune sigils, soul rips, phantom blades, shockwaves and sparks when you hit",
                Category.TARGETS);
    }

    @Override
    protected void onDisable() {
        // Clearing keeps stale bursts from reappearing on re-enable and releases the held target
        // references.
        hits.clear();
    }

    @Override
    public void onPostAttack(class_1297 entity) {
        if (!(entity instanceof class_1309 target) || mc.field_1724 == null) return;
        if (playersOnly.get() && !(target instanceof class_1657)) return;

        // Find where the swing actually connected rather than assuming the centre.
        class_243 eye = mc.field_1724.method_33571();
        class_243 centre = target.method_5829().method_1005();
        // Casts a ray 8 units from the eye along the look direction against the box grown by 0.05.
        // When it misses, the box centre is used instead.
        class_243 impact = target.method_5829().method_1014(0.05).method_992(eye,
                        eye.method_1019(mc.field_1724.method_5828(1.0f).method_1021(8)))
                .orElse(centre);

        // Horizontal bearing from eye to centre in degrees, from atan2(dz, dx). A target straight
        // along +x gives 0 and one along +z gives 90. Later layers rotate by -yaw + 90 to face the
        // hitter.
        float yaw = (float) Math.toDegrees(Math.atan2(centre.field_1350 - eye.field_1350,
                centre.field_1352 - eye.field_1352));
        // The offset is stored relative to the target's position, so the burst follows them. The
        // seed comes from nanoTime and the start from wall-clock ms. Past 24 casts, the oldest are
        // dropped first.
        hits.add(new Hit(target, impact.method_1020(target.method_73189()), yaw,
                System.currentTimeMillis(), System.nanoTime()));
        while (hits.size() > 24) hits.remove(0);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (hits.isEmpty() || mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // Drops casts older than LIFE and casts whose target reports a different world from the
        // client's current one. Afterwards age never exceeds 1.
        hits.removeIf(h -> now - h.start() > LIFE || h.target().method_73183() != mc.field_1687);
        if (hits.isEmpty()) return;

        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        boolean walls = throughWalls.get();

        // Solid geometry first.
        class_4588 quads = FxRender.quads(event, true, walls);
        for (Hit hit : hits) {
            // Age is the fraction of LIFE elapsed: 550 ms gives 0.5.
            float age = (now - hit.start()) / (float) LIFE;
            // Interpolated with tickDelta so the effects move smoothly between ticks.
            class_243 feet = hit.target().method_30950(tickDelta);
            if (shockwave.get()) shockwave(event, quads, hit, feet, cam, age);
            if (blades.get()) blades(event, quads, hit, feet, cam, age);
            if (sigil.get()) sigil(event, quads, hit, feet, cam, age);
            if (slashes.get()) slashes(event, quads, hit, feet, cam, age);
        }

        // Additive light second.
        class_4588 glowConsumer = FxRender.textured(event, FxRender.GLOW, true, walls);
        for (Hit hit : hits) {
            float age = (now - hit.start()) / (float) LIFE;
            class_243 feet = hit.target().method_30950(tickDelta);
            class_243 impact = feet.method_1019(hit.offset());

            // The flash on the frame of the impact itself.
            if (age < 0.25f) {
                // Shown only during the first quarter of the cast. Size falls from 0.6 to 0.3 and
                // alpha from 1 to 0 at age 0.25, about 275 ms.
                FxRender.glow(event, glowConsumer, impact, 0.6f * scale.getFloat() * (1f - age * 2f),
                        FxRender.fade(FxRender.lighten(palette.at(0f), 0.6f), 1f - age * 4f));
            }
            if (bloom.get()) bloom(event, glowConsumer, hit, feet, age);
            if (soulRip.get()) soulRip(event, glowConsumer, hit, impact, tickDelta, age);
            if (sparks.get()) sparks(event, glowConsumer, hit, impact, age);
        }
    }

    /**
     * Cubic ease-out for t in [0, 1]: 0.5 gives 0.875.
     */
    private static float easeOut(float t) {
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    // ------------------------------------------------------------------ bloom

    /** A white flash swelling over the whole body, then fading. */
    private void bloom(Render3DEvent event, class_4588 glow, Hit hit, class_243 feet, float age) {
        // The bloom lasts 45% of LIFE, about 495 ms. Its growth saturates by 0.18, about 198 ms.
        float t = age / 0.45f;
        if (t >= 1f) return;
        float grow = easeOut(Math.min(1f, age / 0.18f));
        float alpha = (1f - t) * (1f - t);
        float h = hit.target().method_17682();
        float size = bloomSize.getFloat() * scale.getFloat();
        class_243 middle = feet.method_1031(0, h / 2f, 0);
        int white = FxRender.lighten(palette.at(0f), 0.7f);
        // Stacked layers for a brighter core.
        for (int k = 0; k < 3; k++) {
            // Three stacked layers with radius factors 1, 0.8 and 0.6.
            FxRender.glow(event, glow, middle, (0.7f + 1.2f * grow) * h * 0.7f * size * (1f - k * 0.2f),
                    FxRender.fade(white, alpha));
        }
        // A tinted halo round it.
        FxRender.glow(event, glow, middle, (1f + 1.8f * grow) * h * 0.75f * size,
                FxRender.fade(palette.at(0.5f), 0.7f * alpha));
        // Upper and lower body.
        FxRender.glow(event, glow, middle.method_1031(0, h * 0.25, 0), 0.8f * h * size * grow,
                FxRender.fade(white, 0.8f * alpha));
        FxRender.glow(event, glow, middle.method_1031(0, -h * 0.25, 0), 0.8f * h * size * grow,
                FxRender.fade(white, 0.8f * alpha));
    }

    // ---------------------------------------------------------------- slashes

    /** A flat crescent of light slashed diagonally across their ribs. */
    private void slashes(Render3DEvent event, class_4588 light, Hit hit,
                         class_243 feet, class_243 cam, float age) {
        // Same seed every frame, so each crescent keeps its values for the whole cast. The
        // multiplier and offset differ from the other layers' seeds so slashes don't share their
        // sequence.
        Random random = new Random(hit.seed() * 7 + 3);
        int n = slashCount.getInt();
        float h = hit.target().method_17682();
        class_4587 matrices = event.matrices();
        for (int i = 0; i < n; i++) {
            // Each crescent has its own delay and angle so they don't swing in time.
            float start = i * 0.06f;
            // Each crescent lives for half of LIFE, starting 0.06 later per index. With 5 slashes
            // the last runs from age 0.24 to 0.74.
            float t = (age - start) / 0.5f;
            float tilt = -55f + random.nextFloat() * 110f;
            float turn = random.nextFloat() * 60f - 30f;
            // Radius grows with target height only above 1.8; shorter targets keep factor 1.
            float radius = (0.75f + random.nextFloat() * 0.35f) * scale.getFloat() * Math.max(1f, h / 1.8f);
            // All three random draws for a crescent must stay above this skip. Otherwise crescent
            // i would take another crescent's tilt, turn and radius whenever an earlier one is
            // outside its window, and the slashes would jump between frames.
            if (t <= 0f || t >= 1f) continue;
            // A crescent in time as well as space: the light creeps along it rather
            // than the whole thing appearing at once.
            float head = easeOut(Math.min(1f, t * 2.2f));
            // The head reaches the end at t ≈ 0.45. The tail only starts moving at t ≈ 0.22 and
            // catches up at t ≈ 0.84, so the lit arc grows and then shrinks from behind.
            float tail = easeOut(Math.max(0f, t * 1.6f - 0.35f));
            // Full alpha until t = 0.45, then a linear fall to 0 at t = 1.
            float alpha = 1f - Math.max(0f, (t - 0.45f) / 0.55f);

            // Every push here needs the pop below. The skip at the top of the loop comes before
            // the push, so it can't leave the stack unbalanced.
            matrices.method_22903();
            matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
                    (float) (feet.field_1351 - cam.field_1351) + h * 0.55f,
                    (float) (feet.field_1350 - cam.field_1350));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-hit.yaw() + 90f + turn));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(tilt));
            class_4587.class_4665 pose = matrices.method_23760();
            float span = (float) Math.toRadians(220);
            float from = (float) Math.toRadians(-110);
            int segments = 28;
            int core = FxRender.lighten(palette.at(i / (float) n), 0.6f);
            int edge = palette.at(0.5f + i / (float) n);
            // A crescent: a wide band along the middle, the tips fading to nothing.
            for (int k = 0; k < segments; k++) {
                float u1 = tail + (head - tail) * k / segments;
                float u2 = tail + (head - tail) * (k + 1) / segments;
                // Stops when head and tail coincide, avoiding zero-length quads.
                if (head - tail <= 0.001f) break;
                float a1 = from + span * u1;
                float a2 = from + span * u2;
                // Sine width is 0 at both tips and 0.32 in the middle. The outer half uses only
                // half of it, so the band sits mostly inside the radius.
                float w1 = 0.32f * (float) Math.sin(Math.PI * k / segments);
                float w2 = 0.32f * (float) Math.sin(Math.PI * (k + 1) / segments);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
                int in1 = FxRender.fade(edge, 0f), in2 = FxRender.fade(edge, 0f);
                int mid1 = FxRender.fade(core, alpha * (0.4f + 0.6f * k / segments));
                int mid2 = FxRender.fade(core, alpha * (0.4f + 0.6f * (k + 1) / segments));
                // Inner edge to bright centreline.
                FxRender.quad(light, pose,
                        c1 * (radius - w1), 0, s1 * (radius - w1), in1,
                        c2 * (radius - w2), 0, s2 * (radius - w2), in2,
                        c2 * radius, 0, s2 * radius, mid2,
                        c1 * radius, 0, s1 * radius, mid1);
                // Bright centreline out to the outer edge.
                FxRender.quad(light, pose,
                        c1 * radius, 0, s1 * radius, mid1,
                        c2 * radius, 0, s2 * radius, mid2,
                        c2 * (radius + w2 * 0.5f), 0, s2 * (radius + w2 * 0.5f), FxRender.fade(edge, 0f),
                        c1 * (radius + w1 * 0.5f), 0, s1 * (radius + w1 * 0.5f), FxRender.fade(edge, 0f));
            }
            matrices.method_22909();
        }
    }

    // ------------------------------------------------------------- the sigil

    /** A rune circle that carves open on the turn of your wrist, then unwinds. */
    private void sigil(Render3DEvent event, class_4588 light, Hit hit,
                       class_243 feet, class_243 cam, float age) {
        float open = easeOut(Math.min(1f, age / 0.55f));
        float alpha = 1f - age;
        alpha *= alpha;
        // Alpha is (1 - age)²; this returns for age ≥ 0.9, skipping the last ~110 ms.
        if (alpha <= 0.01f) return;
        // Pinned to the impact, not the centre of them.
        class_243 at = feet.method_1019(hit.offset());
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416((float) (at.field_1352 - cam.field_1352), (float) (at.field_1351 - cam.field_1351),
                (float) (at.field_1350 - cam.field_1350));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-hit.yaw() + 90f));
        // Spinning slowly, from a starting angle of its own for each hit.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(age * 120f + hit.seed() % 360));
        float r = (0.25f + 0.65f * open) * scale.getFloat();
        // Uniform scaling lets the geometry below use unit radii (1, 0.86, 0.72). Stroke widths
        // scale with it. r runs from 0.25 to 0.9 times Scale.
        matrices.method_22905(r, r, r);
        class_4587.class_4665 pose = matrices.method_23760();

        int c1 = FxRender.fade(palette.at(0f), alpha);
        int c2 = FxRender.fade(palette.at(0.5f), alpha);
        circleXY(light, pose, 1f, 0.035f, 48, c1, c2);
        circleXY(light, pose, 0.72f, 0.025f, 40, c2, c1);
        // An inner hexagram for it to be a sigil rather than a ring.
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < 3; i++) {
                double a1 = Math.PI * 2 * i / 3 + k * Math.PI / 3 + Math.PI / 2;
                double a2 = a1 + Math.PI * 2 / 3;
                // Two triangles offset by 60° form the hexagram. The extra 90° puts a vertex at
                // the top.
                FxRender.strokeXY(light, pose, (float) Math.cos(a1) * 0.72f, (float) Math.sin(a1) * 0.72f,
                        (float) Math.cos(a2) * 0.72f, (float) Math.sin(a2) * 0.72f, 0.022f, c1, c2);
            }
        }
        // Runes round the outside.
        int n = sigilRunes.getInt();
        // Sigil Runes may be 0; the loop is then skipped and i / n is never evaluated.
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            float cx = (float) Math.cos(a) * 0.86f;
            float cy = (float) Math.sin(a) * 0.86f;
            // floorMod keeps the index in range even if seed + i is negative. Neighbouring runes
            // use consecutive entries, wrapping round.
            float[] rune = SpectralAuraModule.RUNES[Math.floorMod(
                    hit.seed() + i, SpectralAuraModule.RUNES.length)];
            float s = 0.075f;
            int c = FxRender.fade(palette.at(i / (float) n), alpha);
            // Each rune is a flat list of x1, y1, x2, y2 segments; a trailing partial group is
            // ignored.
            for (int k = 0; k + 3 < rune.length; k += 4) {
                FxRender.strokeXY(light, pose, cx + rune[k] * s, cy + rune[k + 1] * s,
                        cx + rune[k + 2] * s, cy + rune[k + 3] * s, 0.018f, c, c);
            }
        }
        matrices.method_22909();
    }

    private static void circleXY(class_4588 light, class_4587.class_4665 pose, float r, float width, int segments,
                                 int c1, int c2) {
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2 * i / segments, a2 = Math.PI * 2 * (i + 1) / segments;
            // Colours alternate per segment. Both callers pass even counts, so the closing segment
            // differs from the first.
            int c = (i & 1) == 0 ? c1 : c2;
            FxRender.strokeXY(light, pose, (float) Math.cos(a1) * r, (float) Math.sin(a1) * r,
                    (float) Math.cos(a2) * r, (float) Math.sin(a2) * r, width, c, c);
        }
    }

    // --------------------------------------------------------------- soul rip

    /** Wisps torn from the body, drawn home to you over an arching path. */
    private void soulRip(Render3DEvent event, class_4588 glow, Hit hit,
                         class_243 impact, float tickDelta, float age) {
        // Recomputed every frame at 60% of the player's height, so wisps chase the player as they
        // move.
        class_243 you = mc.field_1724.method_30950(tickDelta).method_1031(0, mc.field_1724.method_17682() * 0.6, 0);
        Random random = new Random(hit.seed());
        int n = souls.getInt();
        for (int i = 0; i < n; i++) {
            // Each soul leaves a touch after the last, and goes home whenever.
            float delay = random.nextFloat() * 0.2f;
            // An arc, not a straight line: pulled up and out to its own side.
            class_243 bend = new class_243(random.nextGaussian(), 0.6 + random.nextFloat(), random.nextGaussian())
                    .method_1021(1.2 * scale.get());
            int color = palette.at(i / (float) n);
            for (int k = 0; k < 8; k++) {
                // Eight trail points, each 0.018 behind the last. Each point crosses the path in
                // 0.6 of LIFE.
                float t = (age - delay - k * 0.018f) / 0.6f;
                if (t <= 0f || t >= 1f) continue;
                // Smoothstep: eased out of the body and eased into you.
                float e = t * t * (3f - 2f * t);
                // Quadratic Bézier by repeated lerp. The control point is the midpoint of impact
                // and player, pushed by the bend.
                class_243 mid = impact.method_1019(you).method_1021(0.5).method_1019(bend);
                class_243 a = impact.method_35590(mid, e);
                class_243 b = mid.method_35590(you, e);
                class_243 at = a.method_35590(b, e);
                // sin(πt) is 0 at both ends of the flight; later trail points are dimmer by k/8.
                float fade = (1f - k / 8f) * (float) Math.sin(t * Math.PI);
                FxRender.glow(event, glow, at, (k == 0 ? 0.16f : 0.1f) * scale.getFloat(),
                        FxRender.fade(k == 0 ? FxRender.lighten(color, 0.5f) : color, fade));
            }
        }
    }

    // --------------------------------------------------------- phantom blades

    /** Swords that plunge down into them, then fade away. */
    private void blades(Render3DEvent event, class_4588 light, Hit hit,
                        class_243 feet, class_243 cam, float age) {
        Random random = new Random(hit.seed() * 31);
        int n = bladeCount.getInt();
        float h = hit.target().method_17682();
        float s = scale.getFloat();
        class_4587 matrices = event.matrices();
        for (int i = 0; i < n; i++) {
            // Each blade has its own delay and angle so they don't move as one.
            float delay = i * 0.06f;
            float t = Math.max(0f, age - delay);
            // Driven in fast at the start, settling at full length.
            float drop = easeOut(Math.min(1f, t / 0.22f));
            // Fades in over 0.1 of LIFE, holds, then fades linearly from t = 0.5 to 0.95.
            float alpha = t <= 0f ? 0f : Math.min(1f, t * 10f) * (1f - Math.max(0f, (t - 0.5f) / 0.45f));
            double a = random.nextDouble() * Math.PI * 2;
            float lean = 12f + random.nextFloat() * 18f;
            float off = 0.25f + random.nextFloat() * 0.2f;
            // Plunging from above: they start over the head and drop to their place.
            float tipY = h * (0.35f + random.nextFloat() * 0.35f);
            if (alpha <= 0.01f) continue;
            // Starts 2.2 × Scale above its resting tip height and falls to it; drop 0.5 puts it
            // halfway.
            float startY = tipY + 2.2f * s;
            float y = startY + (tipY - startY) * drop;

            matrices.method_22903();
            // The horizontal offset from the feet shrinks to half as the blade lands.
            matrices.method_46416((float) (feet.field_1352 - cam.field_1352 + Math.cos(a) * off * (1 - drop * 0.5)),
                    (float) (feet.field_1351 - cam.field_1351) + y,
                    (float) (feet.field_1350 - cam.field_1350 + Math.sin(a) * off * (1 - drop * 0.5)));
            matrices.method_22907(class_7833.field_40716.rotationDegrees((float) Math.toDegrees(-a)));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(lean));
            // Scaling after the rotations sizes the unit sword without changing its lean.
            matrices.method_22905(s, s, s);

            int color = palette.at(i / (float) n);
            // Two planes so the blade reads from any side.
            for (int plane = 0; plane < 2; plane++) {
                matrices.method_22903();
                // The second copy is turned 90° about the vertical.
                matrices.method_22907(class_7833.field_40716.rotationDegrees(plane * 90));
                sword(light, matrices.method_23760(), color, alpha);
                matrices.method_22909();
            }
            matrices.method_22909();
        }
    }

    /** A flat sword blade pointing straight up from the origin. */
    private static void sword(class_4588 light, class_4587.class_4665 pose, int color, float alpha) {
        // The tip is at the origin with zero width, so the caller's translation places the point.
        // The guard and hilt sit above it.
        int edge = FxRender.fade(color, alpha * 0.85f);
        int core = FxRender.fade(FxRender.lighten(color, 0.6f), alpha);
        float len = 1.1f;
        float w = 0.075f;
        // Tapering blade.
        FxRender.quad(light, pose,
                0, 0, 0, core,
                w, 0.18f, 0, edge,
                w, len, 0, edge,
                0, len, 0, core);
        FxRender.quad(light, pose,
                0, 0, 0, core,
                0, len, 0, core,
                -w, len, 0, edge,
                -w, 0.18f, 0, edge);
        // Cross-guard.
        FxRender.quad(light, pose,
                -0.24f, len, 0, edge, 0.24f, len, 0, edge,
                0.24f, len + 0.05f, 0, edge, -0.24f, len + 0.05f, 0, edge);
        FxRender.quad(light, pose,
                -0.03f, len + 0.05f, 0, edge, 0.03f, len + 0.05f, 0, edge,
                0.03f, len + 0.3f, 0, edge, -0.03f, len + 0.3f, 0, edge);
        // Hilt.
        FxRender.quad(light, pose,
                -0.055f, len + 0.3f, 0, core, 0.055f, len + 0.3f, 0, core,
                0.055f, len + 0.37f, 0, core, -0.055f, len + 0.37f, 0, core);
    }

    // --------------------------------------------------------------- shockwave

    /** A ring rolling out across the ground, and a beam of light where you hit. */
    private void shockwave(Render3DEvent event, class_4588 light, Hit hit,
                           class_243 feet, class_243 cam, float age) {
        // The wave expands over 0.7 of LIFE. Alpha falls below 0.01 from age 0.63, after which
        // nothing is drawn.
        float t = Math.min(1f, age / 0.7f);
        float alpha = (1f - t) * (1f - t);
        if (alpha <= 0.01f) return;
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        // The lift of 0.03 keeps the ring from sitting exactly in the ground surface.
        matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
                (float) (feet.field_1351 - cam.field_1351) + 0.03f,
                (float) (feet.field_1350 - cam.field_1350));
        class_4587.class_4665 pose = matrices.method_23760();

        float r = waveRadius.getFloat() * scale.getFloat() * easeOut(t);
        // Width narrows from 0.42 to 0.12 as the ring expands.
        float width = 0.12f + 0.3f * (1f - t);
        // The ring itself, its inner edge fading out.
        FxRender.ring(light, pose, Math.max(0, r - width), r, 0, 56,
                (angle, inner) -> FxRender.fade(palette.at(angle), inner ? 0f : alpha * 0.9f));
        FxRender.ring(light, pose, Math.max(0, r * 0.6f - 0.04f), r * 0.6f, 0, 48,
                (angle, inner) -> FxRender.fade(palette.at(angle + 0.5f), alpha * 0.5f));

        // A beam of light going up through them, thinning as it fades.
        if (pillar.get()) {
            // The pillar is 2.4 times the target's height, built from two crossed quads along x
            // and z.
            float h = hit.target().method_17682() * 2.4f;
            float pw = 0.32f * scale.getFloat() * (1f - t * 0.6f);
            int base = FxRender.fade(FxRender.lighten(palette.at(0f), 0.4f), alpha * 0.7f);
            int top = FxRender.fade(palette.at(0.5f), 0f);
            for (int k = 0; k < 2; k++) {
                float dx = k == 0 ? pw : 0f, dz = k == 0 ? 0f : pw;
                FxRender.quad(light, pose,
                        -dx, 0, -dz, base, dx, 0, dz, base, dx, h, dz, top, -dx, h, -dz, top);
            }
        }
        matrices.method_22909();
    }

    // ------------------------------------------------------------------ sparks

    /** Shards that burst off them and fall away. */
    private void sparks(Render3DEvent event, class_4588 glow, Hit hit, class_243 impact, float age) {
        Random random = new Random(hit.seed() * 17);
        int n = sparkCount.getInt();
        // Real seconds since the hit, since the motion below uses physical units: age 0.5 is 0.55
        // s.
        float secs = age * LIFE / 1000f;
        double s = scale.get();
        for (int i = 0; i < n; i++) {
            // Normalised direction biased upward, with speed 2.5–5.5 × Scale.
            class_243 v = new class_243(random.nextGaussian(), 0.8 + random.nextFloat() * 1.4, random.nextGaussian())
                    .method_1029().method_1021((2.5 + random.nextFloat() * 3.0f) * s);
            // Each shard lives 50–100% of LIFE.
            float life = 0.5f + random.nextFloat() * 0.5f;
            int color = palette.at(random.nextFloat());
            if (age >= life) continue;
            // Ballistic path with 9·t², that is gravity 18 per s². After 0.5 s a spark has sunk
            // 2.25 below its straight-line path.
            class_243 at = impact.method_1031(v.field_1352 * secs, v.field_1351 * secs - 9.0f * secs * secs,
                    v.field_1350 * secs);
            float fade = 1f - age / life;
            FxRender.glow(event, glow, at, (0.05f + 0.06f * fade) * (float) s,
                    FxRender.fade(FxRender.lighten(color, 0.3f), fade));
        }
    }
}
