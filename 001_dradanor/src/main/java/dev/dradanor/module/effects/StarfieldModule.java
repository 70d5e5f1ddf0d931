package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2960;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The sky filled with tiny coloured stars that twinkle, and the odd shooting star streaking across.
 * They turn slowly with the sky when rotation is up, and show only at night unless daytime is on.
 */
public class StarfieldModule extends SkyFxModule {
    public enum Shape {DOTS, SPARKLES, HEARTS}

    private static final class_2960 SPARKLE = texture("sparkle");
    private static final class_2960 HEART = texture("heart");
    // The axis the stars turn around, tilted 50 degrees.
    private static final Vector3f POLE = new Vector3f(0, (float) Math.sin(Math.toRadians(50)), (float) -Math.cos(Math.toRadians(50)));

    private final EnumSetting<Shape> shape = add(new EnumSetting<>("Shape", "Round dots, four-point sparkles or hearts", Shape.SPARKLES));
    private final NumberSetting count = add(new NumberSetting("Count", "How many stars", 900, 100, 4000, 50));
    private final NumberSetting size = add(new NumberSetting("Size", "How big the stars are", 1.0, 0.2, 4.0, 0.05));
    private final NumberSetting rotation = add(new NumberSetting("Rotation", "How fast the sky wheels round", 0.3, 0.0, 5.0, 0.05));
    private final BoolSetting twinkle = add(new BoolSetting("Twinkle", "Stars flicker gently", true));
    private final BoolSetting daytime = add(new BoolSetting("Daytime", "Show them in daylight too", false));
    private final BoolSetting shooting = add(new BoolSetting("Shooting Stars", "Streaks of light across the sky now and then", true));
    private final NumberSetting rate = (NumberSetting) add(new NumberSetting("Shooting Rate", "Shooting stars a minute", 10, 1, 120, 1))
            .visibleWhen(shooting::get);
    private final Palette palette = palette(0xFFFFFFFF, 0xFFFFA8DD);

    private record Meteor(Vector3f start, Vector3f heading, float speed, float life, long born) {}

    private final List<Meteor> meteors = new ArrayList<>();
    private final Random random = new Random();

    // The stars, generated once: a direction, a brightness and a twinkle phase each.
    private Vector3f[] stars = new Vector3f[0];
    private float[] magnitude = new float[0];
    private float[] phase = new float[0];

    /**
     * Zero means no frame has been seen yet.
     */
    private long lastFrame;

    public StarfieldModule() {
        super("Starfield", "Twinkling coloured stars and shooting stars");
    }

    @Override
    protected void onDisable() {
        meteors.clear();
        lastFrame = 0;
    }

    /**
     * Rebuilt only when the count changes. The fixed seed gives the same sky for the same count
     * each time.
     */
    private void ensureStars(int n) {
        if (stars.length == n) return;
        Random seeded = new Random(4242);
        stars = new Vector3f[n];
        magnitude = new float[n];
        phase = new float[n];
        for (int i = 0; i < n; i++) {
            // A uniform direction: a normalised Gaussian is uniform over the sphere.
            Vector3f s = new Vector3f((float) seeded.nextGaussian(), (float) seeded.nextGaussian(), (float) seeded.nextGaussian()).normalize();
            stars[i] = s;
            // Most stars are faint; cube a uniform number so a few are bright.
            magnitude[i] = (float) Math.pow(seeded.nextFloat(), 3);
            // Phase spans 0 to 100. Its fractional part also picks the star's palette colour.
            phase[i] = seeded.nextFloat() * 100;
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // The first frame gets delta 0. Longer frames are capped at 0.1 s so a stall can't make
        // spawning much more likely. This is set before the early returns, so delta stays short
        // when the sky shows again.
        float delta = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;

        if (!hasSky()) return;
        float visible = clearWeather() * (daytime.get() ? 1f : night());
        if (visible <= 0.01f) return;

        ensureStars(count.getInt());
        float distance = skyDistance();
        double time = time();

        // Turn the whole field around the tilted pole, faster with a higher rotation.
        Quaternionf turn = new Quaternionf().rotateAxis((float) (time * rotation.get() * 0.01), POLE);

        class_2960 texture = switch (shape.get()) {
            case DOTS -> FxRender.GLOW;
            case SPARKLES -> SPARKLE;
            case HEARTS -> HEART;
        };
        // The painted shapes read smaller than a round dot would at the same radius, so grow them.
        float shapeScale = shape.is(Shape.DOTS) ? 1f : 2.2f;
        class_4588 out = FxRender.textured(event, texture, true, false);

        Vector3f star = new Vector3f();
        for (int i = 0; i < stars.length; i++) {
            // Copied into a scratch vector, so the stored directions never change.
            star.set(stars[i]).rotate(turn);
            // Skip the ones well below the horizon.
            if (star.y < -0.1f) continue;

            float m = magnitude[i];
            float flicker = twinkle.get()
                    ? 0.55f + 0.45f * (float) Math.sin(time * (2 + m * 3) + phase[i])
                    : 1f;
            // Size runs from 0.5 to 2.1 times the base, by magnitude.
            float radius = 0.0028f * size.getFloat() * shapeScale * (0.5f + 1.6f * m);
            int color = palette.at(phase[i] % 1f);
            // Alpha runs from 0.35 to 1 by magnitude, scaled by flicker and visibility.
            sprite(event, out, star, distance, radius, 0, FxRender.fade(color, visible * flicker * (0.35f + 0.65f * m)));
        }

        if (!shooting.get()) {
            meteors.clear();
            return;
        }

        // Shooting stars arrive by a Poisson process: a chance each frame that grows with how long the frame was.
        if (random.nextFloat() < (rate.get() / 60.0) * delta) {
            // Start somewhere up the sky and head off sideways and downward.
            Vector3f start = direction(random.nextDouble() * 360, 25 + random.nextDouble() * 50);
            // Crossing with a random vector gives a heading at right angles to the start, so it
            // runs along the sky. It is flipped when it would climb.
            Vector3f heading = new Vector3f(start).cross((float) random.nextGaussian(), (float) random.nextGaussian(), (float) random.nextGaussian()).normalize();
            if (heading.y > 0) heading.negate();
            meteors.add(new Meteor(start, heading, 0.5f + random.nextFloat() * 0.5f,
                    0.6f + random.nextFloat() * 0.7f, now));
        }
        meteors.removeIf(m -> (now - m.born) / 1e9f > m.life);

        class_4588 streaks = FxRender.textured(event, FxRender.GLOW, true, false);
        for (Meteor m : meteors) {
            float age = (now - m.born) / 1e9f;
            // Brightness rises from 0 and falls back to 0 over the meteor's life.
            float fade = (float) Math.sin(Math.PI * age / m.life) * clearWeather();
            // A row of dots, the head brightest, thinning out behind it.
            for (int k = 0; k < 18; k++) {
                // Each dot trails 12 ms behind the one before. The clamp at 0 bunches a young
                // meteor's tail at its start.
                float t = Math.max(0, age - k * 0.012f);
                // Normalised back onto the unit sky sphere before being placed at sky distance.
                Vector3f pos = new Vector3f(m.heading).mul(t * m.speed).add(m.start).normalize();
                float tail = 1 - k / 18f;
                sprite(event, streaks, pos, distance, 0.004f * size.getFloat() * (0.4f + tail), 0,
                        FxRender.fade(k == 0 ? 0xFFFFFFFF : palette.at(k / 18f), fade * tail));
            }
        }
    }
}
