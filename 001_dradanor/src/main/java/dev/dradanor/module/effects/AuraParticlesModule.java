/*
 * Spawns particles around each selected player at a set rate, moves them according to their age,
 * and draws each as a camera-facing billboard until its Life runs out. The particle list, the
 * previous frame's time and the fractional spawn count carried over all persist between frames.
 * Each frame first removes expired particles, then spawns new ones, then draws them all with the
 * texture and blend chosen by Kind. Disabling the module clears the list and zeroes `lastFrame`,
 * so the first frame after re-enabling has zero delta and spawns nothing for the time the module
 * was off.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4588;

/**
 * Particles drifting up around wearers: hearts, petals, sparkles or motes.
 * Purely cosmetic, so they are spawned and moved every frame, capped, and
 * purged once expired.
 */
public class AuraParticlesModule extends PlayerFxModule {

    public enum Kind { HEARTS, PETALS, SPARKLES, MOTES }

    private static final class_2960 HEART =
            class_2960.method_60655("dradanor", "textures/sky/heart.png");

    private static final class_2960 PETAL =
            class_2960.method_60655("dradanor", "textures/sky/petal.png");

    private static final class_2960 SPARKLE =
            class_2960.method_60655("dradanor", "textures/sky/sparkle.png");

    /**
     * Caps the total across all players; spawning stops once the list reaches this size.
     */
    private static final int MAX = 600;

    private final EnumSetting<Kind> kind = add(new EnumSetting<>("Kind",
            "Hearts, petals, sparkles or soft glowing motes", Kind.HEARTS));
    private final NumberSetting rate = add(new NumberSetting("Rate",
            "Particles a second", 8, 1, 60, 1));
    private final NumberSetting size = add(new NumberSetting("Size",
            "How big they are", 1.0, 0.3, 3.0, 0.05));
    private final NumberSetting radius = add(new NumberSetting("Radius",
            "How far round you they appear", 0.7, 0.2, 2.0, 0.05));
    /**
     * Used both as the removal age and as the divisor for each particle's progress.
     */
    private final NumberSetting life = add(new NumberSetting("Life",
            "Seconds each one lasts", 2.0, 0.5, 6.0, 0.1));
    private final BoolSetting onlyMoving = add(new BoolSetting("Only Moving",
            "Only while you're walking", false));

    private final Palette palette = palette(0xFFFF77C8, 0xFFFFB6E1);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    // Wall-clock based, so the drift is the same whatever the frame rate
    private record Particle(class_243 start, double vx, double vz, float rise,
                            long born, float phase, float tint) { }

    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Zero means no previous frame has been seen yet.
     */
    private long lastFrame;
    private float owed; // spawns carried between frames

    public AuraParticlesModule() {
        super("Aura Particles", "Hearts, petals or sparkles rising round you");
    }

    @Override
    public String getInfo() {
        return kind.getDisplayName();
    }

    @Override
    protected void onDisable() {
        particles.clear();
        lastFrame = 0L;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // Clamped to 0.1 s so a long stall cannot spawn a burst; at Rate 8, a 2 s gap counts as
        // 0.1 s and adds only 0.8 to `owed`.
        float delta = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        float tickDelta = tickDelta();

        long lifetime = (long) (life.get().doubleValue() * 1_000_000_000.0);
        // Runs before drawing with the same `now`, so every particle drawn below has progress of
        // at most 1 and a non-negative alpha.
        particles.removeIf(p -> now - p.born > lifetime);

        // At Rate 8 and 60 fps each frame adds about 0.133, so one spawn occurs roughly every 7–8
        // frames. The leftover fraction carries over to the next frame.
        owed += delta * rate.getFloat();
        int spawn = (int) owed;
        owed -= spawn;

        for (class_1657 player : wearers(true)) {
            if (onlyMoving.get() && player.method_18798().method_37268() < 0.002) {
                continue;
            }
            class_243 feet = player.method_30950(tickDelta);
            // `spawn` applies to each wearer separately, so more players means more particles, up
            // to MAX.
            for (int i = 0; i < spawn && particles.size() < MAX; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                // The distance falls between half and the full Radius, for example 0.35–0.7 at the
                // default.
                double r = radius.get().doubleValue() * (0.5 + random.nextDouble() * 0.5);
                class_243 start = feet.method_1031(Math.cos(angle) * r,
                        random.nextDouble() * player.method_17682() * 0.8,
                        Math.sin(angle) * r);
                // Outward drift of 0.08 per second along the spawn angle, rise of 0.35–0.7 per
                // second, a random sway phase, and a random palette position.
                particles.add(new Particle(start,
                        Math.cos(angle) * 0.08, Math.sin(angle) * 0.08,
                        0.35f + random.nextFloat() * 0.35f, now,
                        random.nextFloat() * 100f, random.nextFloat()));
            }
        }

        if (particles.isEmpty()) {
            return;
        }

        class_2960 texture = switch (kind.get()) {
            case HEARTS -> HEART;
            case PETALS -> PETAL;
            case SPARKLES -> SPARKLE;
            case MOTES -> FxRender.GLOW;
        };
        // The light flag passed to `textured` is set only for sparkles and motes.
        boolean light = kind.is(Kind.SPARKLES) || kind.is(Kind.MOTES);
        class_4588 consumer = FxRender.textured(event, texture, light, false);
        class_243 cam = event.camera().field_63078;
        float s = size.getFloat();

        for (Particle p : particles) {
            float age = (now - p.born) / 1e9f;
            float progress = age / life.getFloat();
            // Fade in, fade out
            float alpha = Math.min(1f, progress * 8f) * (1f - progress);
            // Drift up, and sway side to side while doing it
            double sway = Math.sin(age * 3f + p.phase) * 0.12;
            // Sway is applied along (vz, -vx), which is perpendicular to the outward drift, with
            // an amplitude of 0.08 × 8 × 0.12 ≈ 0.077.
            double x = p.start.field_1352 + p.vx * age + sway * p.vz * 8;
            double y = p.start.field_1351 + p.rise * age;
            double z = p.start.field_1350 + p.vz * age - sway * p.vx * 8;

            // Grows from 60% to full size over the first fifth of the life; at Size 1 that is
            // 0.054 to 0.09.
            float radius = (0.09f * s * (0.6f + 0.4f * Math.min(1f, progress * 5f)));
            // Petals tumble, the rest wobble gently
            float roll = kind.is(Kind.PETALS)
                    ? age * 2f + p.phase
                    : (float) Math.sin(age * 2f + p.phase) * 0.25f;

            // Positions are passed relative to the camera.
            FxRender.billboard(event, consumer,
                    (float) (x - cam.field_1352), (float) (y - cam.field_1351), (float) (z - cam.field_1350),
                    radius, roll, FxRender.fade(palette.at(p.tint), alpha));
        }
    }
}
