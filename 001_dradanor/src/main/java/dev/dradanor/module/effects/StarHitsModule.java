/*
 * Draws a short-lived star burst on each entity the player hits. onPostAttack records a Hit with
 * the impact point stored relative to the target, so the burst follows the target as it moves.
 * onRender3D drops expired hits, then draws each remaining one from its age fraction: a turning
 * star with a ring (flash), an optional ground star (ground), optional seeded mini stars (minis),
 * and two glow sprites at the impact. Every matrix push in the helpers is paired with a pop before
 * returning.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.IsraelFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * Every time you land a hit, a big blue-and-white Star of David flashes up with a ring of light
 * around it. On top of that: a star unrolls across the ground under them, a few tiny stars flick
 * off them, a light pulses at the hit point, and an optional chime. All of it expands fast and dies
 * within about a second.
 */
public class StarHitsModule extends FxModule {
    /**
     * Lifetime in milliseconds: hits older than this are culled, and age is elapsed time divided
     * by it, so age runs from 0 to 1.
     */
    private static final long LIFE = 900L;

    private final BoolSetting playersOnly = add(new BoolSetting("Players Only", "Only on players, not mobs", false));
    private final NumberSetting scale = add(new NumberSetting("Scale", "How big the stars are", 1.0, 0.4, 2.5, 0.05));
    private final BoolSetting groundStar = add(new BoolSetting("Ground Star", "A star spreading out across the ground under them", true));
    private final NumberSetting miniStars = add(new NumberSetting("Mini Stars", "Little stars flying off them on each hit", 5, 0, 16, 1));
    private final BoolSetting sound = add(new BoolSetting("Sound", "A chime on each hit", false));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", "Draw over terrain", false));

    /**
     * offset is the impact minus the target's position at hit time; yaw is the horizontal angle
     * from the eye to the target centre then; start is wall-clock ms for age; seed is nanoTime,
     * which fixes the mini-star pattern.
     */
    private record Hit(class_1309 target, class_243 offset, float yaw, long start, long seed) {}

    /**
     * Written by onPostAttack and pruned by onRender3D; held to 24 entries with the oldest removed
     * first.
     */
    private final List<Hit> hits = new ArrayList<>();

    public StarHitsModule() {
        super("Star Hits", "A blue and white Star of David flashing on every hit", Category.TARGETS);
    }

    @Override
    protected void onDisable() {
        // Cleared so stale hits do not show up again when the module is re-enabled.
        hits.clear();
    }

    @Override
    public void onPostAttack(class_1297 entity) {
        // Skips entities that are not class_1309 and skips calls made while mc.field_1724 is null.
        if (!(entity instanceof class_1309 target) || mc.field_1724 == null) return;
        if (playersOnly.get() && !(target instanceof class_1657)) return;

        class_243 eye = mc.field_1724.method_33571();
        class_243 centre = target.method_5829().method_1005();
        // A segment from the eye eight units along the player's facing is tested against the
        // target box grown by 0.05; on a miss the box centre is used instead.
        class_243 impact = target.method_5829().method_1014(0.05)
                .method_992(eye, eye.method_1019(mc.field_1724.method_5828(1f).method_1021(8)))
                .orElse(centre);
        // atan2 of the z and x differences gives the heading in degrees; the star is later turned
        // by -yaw + 90 so it faces back along that line.
        float yaw = (float) Math.toDegrees(Math.atan2(centre.field_1350 - eye.field_1350, centre.field_1352 - eye.field_1352));
        hits.add(new Hit(target, impact.method_1020(target.method_73189()), yaw,
                System.currentTimeMillis(), System.nanoTime()));
        while (hits.size() > 24) hits.remove(0);

        // The pitch is random between 1.2 and 1.6, so repeated hits sound slightly different.
        if (sound.get()) {
            mc.field_1687.method_8486(impact.field_1352, impact.field_1351, impact.field_1350,
                    class_3417.field_26980, class_3419.field_15248, 1.0f, 1.2f + (float) Math.random() * 0.4f, false);
        }
    }

    /**
     * Cubic ease-out with t clamped to [0,1]: t = 0.5 gives 1 - 0.125 = 0.875, and anything at or
     * above 1 gives 1.
     */
    private static float easeOut(float t) {
        t = Math.max(0, Math.min(1, t));
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (hits.isEmpty() || mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // Also drops hits whose target is no longer in mc.field_1687, so the burst is not drawn
        // after a world change.
        hits.removeIf(h -> now - h.start() > LIFE || h.target().method_73183() != mc.field_1687);
        if (hits.isEmpty()) return;

        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;
        boolean walls = throughWalls.get();
        float s = scale.getFloat();

        // The stars and rings.
        class_4588 light = FxRender.quads(event, true, walls);
        for (Hit hit : hits) {
            float age = (now - hit.start()) / (float) LIFE;
            class_243 feet = hit.target().method_30950(tickDelta);

            flash(event, light, hit, feet, cam, age, s);
            if (groundStar.get()) ground(event, light, hit, feet, cam, age, s);
            if (miniStars.getInt() > 0) minis(event, light, hit, feet, cam, age, s);
        }

        // Light at each hit point: a bright flare that snaps out, and a wide coloured halo behind.
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, walls);
        for (Hit hit : hits) {
            float age = (now - hit.start()) / (float) LIFE;
            class_243 impact = hit.target().method_30950(tickDelta).method_1019(hit.offset());
            // Three times faster than age, so the white flare is gone by age 1/3, about 300 ms.
            // Its size grows from 0.5 to 1.1 and stops growing at age 0.25.
            float flash = Math.max(0, 1 - age * 3);
            FxRender.glow(event, glow, impact, (0.5f + 0.6f * easeOut(age * 4f)) * s,
                    FxRender.fade(0xFFFFFFFF, flash));
            // The blue halo keeps a fixed size of 1.1·s, and its alpha 0.6·(1-age)² falls to 0.15
            // at age 0.5.
            FxRender.glow(event, glow, impact, 1.1f * s, FxRender.fade(0xFF3D7BFF, 0.6f * (1 - age) * (1 - age)));
        }
    }

    /** The big star: turns as it grows out of the hit, then fades. */
    private void flash(Render3DEvent event, class_4588 light,
                       Hit hit, class_243 feet, class_243 cam, float age, float s) {
        // A squared fade, so age 0.5 leaves alpha 0.25 and the star drops away early.
        float alpha = (1 - age) * (1 - age);
        class_243 at = feet.method_1019(hit.offset());

        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416((float) (at.field_1352 - cam.field_1352),
                (float) (at.field_1351 - cam.field_1351), (float) (at.field_1350 - cam.field_1350));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-hit.yaw() + 90f));
        // The spin reaches its full 60 degrees at age 2/3 and then holds.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(60f * easeOut(age * 1.5f)));
        var pose = matrices.method_23760();

        // The radius grows from 0.3·s to 0.75·s and is fully grown by age 1/3.
        float r = (0.3f + 0.45f * easeOut(age * 3f)) * s;
        // The star: a wide blue outline with a thin white one over it.
        IsraelFlag.starXY(light, pose, 0, 0, r, 0.09f * s, FxRender.fade(0xFF3D7BFF, alpha));
        IsraelFlag.starXY(light, pose, 0, 0, r, 0.03f * s, FxRender.fade(0xFFFFFFFF, alpha));

        // A white ring growing out behind it.
        float ring = r * (1.15f + 0.5f * easeOut(age * 2f));
        // The ring is 40 straight strokes of 9 degrees each. Its radius goes from 1.15r to 1.65r
        // by age 0.5.
        for (int i = 0; i < 40; i++) {
            double a1 = Math.PI * 2 * i / 40, a2 = Math.PI * 2 * (i + 1) / 40;
            FxRender.strokeXY(light, pose, (float) Math.cos(a1) * ring, (float) Math.sin(a1) * ring,
                    (float) Math.cos(a2) * ring, (float) Math.sin(a2) * ring, 0.03f * s,
                    FxRender.fade(0xFFFFFFFF, alpha * 0.7f), FxRender.fade(0xFFFFFFFF, alpha * 0.7f));
        }
        matrices.method_22909();
    }

    /** A Star of David on the ground that grows outward, turns and fades. */
    private void ground(Render3DEvent event, class_4588 light,
                        Hit hit, class_243 feet, class_243 cam, float age, float s) {
        float alpha = 1 - age;
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        // Lifted 0.03 above the feet so the star sits just over the ground surface.
        matrices.method_46416((float) (feet.field_1352 - cam.field_1352),
                (float) (feet.field_1351 - cam.field_1351) + 0.03f, (float) (feet.field_1350 - cam.field_1350));
        // The star turns back by 30 degrees over its life, on top of the facing set at hit time.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-hit.yaw() + 90f - 30f * age));
        var pose = matrices.method_23760();

        // The radius grows from 0.4·s to 1.7·s and is fully spread by age 0.625.
        float r = (0.4f + 1.3f * easeOut(age * 1.6f)) * s;
        // A wide blue star, then a thinner white one over it.
        IsraelFlag.starXZ(light, pose, r, 0, 0.10f * s, FxRender.fade(0xFF3D7BFF, alpha * 0.9f));
        IsraelFlag.starXZ(light, pose, r, 0.002f, 0.035f * s, FxRender.fade(0xFFFFFFFF, alpha));
        // A light ring growing round it.
        FxRender.ring(light, pose, r * 1.08f, r * 1.13f, 0, 56, (a, inner) -> FxRender.fade(0xFF3D7BFF, alpha * 0.8f));
        matrices.method_22909();
    }

    /** A few little stars thrown up and outward, pulled back down by gravity. */
    private void minis(Render3DEvent event, class_4588 light,
                       Hit hit, class_243 feet, class_243 cam, float age, float s) {
        // Seeding with the hit's seed replays the same numbers every frame, so each mini star
        // keeps its path. All four draws happen before the skip, which keeps later stars' numbers
        // aligned.
        Random random = new Random(hit.seed());
        class_243 impact = feet.method_1019(hit.offset());
        float secs = (age * LIFE) / 1000f; // seconds since the hit

        class_4587 matrices = event.matrices();
        for (int i = 0; i < miniStars.getInt(); i++) {
            // The vertical part is drawn between 0.8 and 2.0 before normalising, so stars lean
            // upward. Speed is then 2 to 4 units per second times s.
            class_243 v = new class_243(random.nextGaussian(), 0.8 + random.nextFloat() * 1.2, random.nextGaussian())
                    .method_1029().method_1021((2 + random.nextFloat() * 2) * s);
            float spin = random.nextFloat() * 6f;
            // Each star's own lifespan is an age fraction of 0.6 to 1.0. At age 0.3 a star with
            // life 0.6 has alpha 0.5.
            float life = 0.6f + random.nextFloat() * 0.4f;
            if (age >= life) continue;

            // A ballistic path: at secs = 0.5 the drop is 6·0.25 = 1.5 units against the upward
            // speed.
            class_243 at = impact.method_1031(v.field_1352 * secs, v.field_1351 * secs - 6.0f * secs * secs, v.field_1350 * secs);
            float alpha = 1 - age / life;
            matrices.method_22903();
            matrices.method_46416((float) (at.field_1352 - cam.field_1352),
                    (float) (at.field_1351 - cam.field_1351), (float) (at.field_1350 - cam.field_1350));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-hit.yaw() + 90f));
            matrices.method_22907(class_7833.field_40718.rotation(spin + secs * 8f));
            var pose = matrices.method_23760();
            // Even indices are blue and odd indices white, so colours alternate around the burst.
            int color = i % 2 == 0 ? 0xFF3D7BFF : 0xFFFFFFFF;
            IsraelFlag.starXY(light, pose, 0, 0, 0.10f * s, 0.03f * s, FxRender.fade(color, alpha));
            matrices.method_22909();
        }
    }
}
