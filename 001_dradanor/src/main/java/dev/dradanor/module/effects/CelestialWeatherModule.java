package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/**
 * Weather and the sky. Meteors streak across the sky, motes of stardust drift in
 * the air around you, and rain or snow falls as streaks or flakes that glow.
 *
 * <p>The falling layers are generated around the camera each frame rather than stored,
 * so particles wrap in a box that follows you. Meteors and the glowing weather need a sky.
 */
public class CelestialWeatherModule extends SkyFxModule {

    /** What falls out of the glow. */
    public enum Fall { RAIN, SNOW }

    private final BoolSetting meteors = add(new BoolSetting(
            "Meteors", "Blazing meteors with fiery tails across the sky", true));
    private final NumberSetting meteorRate = (NumberSetting) add(new NumberSetting(
            "Meteor Rate", "Meteors a minute",
            8.0, 1.0, 60.0, 1.0)).visibleWhen(meteors::get);
    private final BoolSetting daytime = (BoolSetting) add(new BoolSetting(
            "Daytime", "Meteors in daylight too", false)).visibleWhen(meteors::get);
    private final BoolSetting stardust = add(new BoolSetting(
            "Stardust", "Glittering dust drifting in the air round you", true));
    private final NumberSetting dust = (NumberSetting) add(new NumberSetting(
            "Dust Amount", "How much stardust", 220.0, 20.0, 800.0, 10.0))
            .visibleWhen(stardust::get);
    private final BoolSetting glowFall = add(new BoolSetting(
            "Glowing Weather", "Rain or snow that glows as it falls", true));
    private final EnumSetting<Fall> fall = (EnumSetting<Fall>) add(new EnumSetting<>(
            "Falls As", "Glowing rain streaks or soft glowing snow", Fall.SNOW))
            .visibleWhen(glowFall::get);
    private final BoolSetting always = (BoolSetting) add(new BoolSetting(
            "Always", "Fall even when it isn't raining", false)).visibleWhen(glowFall::get);
    private final NumberSetting amount = (NumberSetting) add(new NumberSetting(
            "Amount", "How much falls", 500.0, 50.0, 2000.0, 50.0))
            .visibleWhen(glowFall::get);
    private final Palette palette = palette(0xFF9FD8FF, 0xFFFFA8F0);

    /** A meteor: a point on the sky plus its travel, kept at the unit sphere. */
    private record Meteor(Vector3f start, Vector3f heading, float speed, float life, float size, long born) {}

    private final List<Meteor> sky = new ArrayList<>();
    private final Random random = new Random();
    /** Stardust and falling motes, as seeded 0..1 values. */
    private float[][] dustSeeds = new float[0][];
    private float[][] fallSeeds = new float[0][];
    private long lastFrame;

    // The falling layers live in a 24-block box that follows the camera, wrapped around, so
    // particle positions are pure functions of time and there is nothing to store.
    private static final float CELL = 24.0F;

    public CelestialWeatherModule() {
        super("Celestial Weather", "Meteors, stardust and glowing rain or snow");
    }

    @Override
    protected void onDisable() {
        // Resetting lastFrame makes the first frame after re-enabling count as zero elapsed time.
        sky.clear();
        lastFrame = 0L;
    }

    // Motes scatter uniformly through the cell, with seed sets per layer.
    private static float[][] seeds(int n, long seed) {
        Random rng = new Random(seed);
        // Each row holds five values. Indices 0..2 place the mote in the cell, and 3..4 drive its
        // phase, size, speed and colour.
        float[][] out = new float[n][5];
        for (float[] row : out) {
            for (int k = 0; k < 5; k++) row[k] = rng.nextFloat();
        }
        return out;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // The first frame after enabling (lastFrame reset to 0) gets a delta of 0. The cap of 0.1
        // s keeps a long stall from inflating the spawn chance. At 60 frames a second, delta is
        // about 0.0167.
        float delta = lastFrame == 0 ? 0 : Math.min(0.1F, (now - lastFrame) / 1.0E9F);
        // This is updated before the world check, so frames without a world don't pile up into a
        // later delta.
        lastFrame = now;
        if (mc.field_1687 == null) return;
        class_243 cam = event.camera().field_63078;
        double time = time();

        // Meteors ride the sky, so they need one to be in.
        if (meteors.get() && hasSky()) drawMeteors(event, now, delta);
        else sky.clear();

        if (stardust.get()) drawDust(event, cam, time);

        float rain = mc.field_1687.method_8430(tickDelta());
        // With "Always", wet is forced to 1 and the full amount falls. Otherwise the rain value
        // scales how many motes show.
        float wet = always.get() ? 1.0F : rain;
        if (glowFall.get() && wet > 0.02F && hasSky()) drawFall(event, cam, time, wet);
    }

    private void drawMeteors(Render3DEvent event, long now, float delta) {
        // Night only, unless daylight meteors are asked for.
        float visible = clearWeather() * (daytime.get() ? 1.0F : night());
        // One chance per frame: the per-minute rate over 60 times frame seconds. At 8 a minute and
        // 0.0167 s that is about 0.0022, so at most one meteor spawns per frame.
        if (visible > 0.05F && random.nextFloat() < meteorRate.get() / 60.0 * delta) {
            Vector3f start = direction(random.nextDouble() * 360.0, 35.0 + random.nextDouble() * 40.0);
            // Crossing start with a Gaussian vector gives a heading perpendicular to start, in a
            // random direction.
            Vector3f heading = new Vector3f(start).cross(
                    (float) random.nextGaussian(), (float) random.nextGaussian(), (float) random.nextGaussian()
            ).normalize();
            // Negating keeps the heading perpendicular to start.
            if (heading.y > 0) heading.negate(); // they fall, never rise
            // About 15% are large (2.4). The rest range from 0.8 to 1.5.
            float size = random.nextFloat() < 0.15F ? 2.4F : 0.8F + random.nextFloat() * 0.7F;
            // Speed is 0.18..0.36 a second and life is 1.6..3.0 seconds.
            sky.add(new Meteor(start, heading, 0.18F + random.nextFloat() * 0.18F,
                    1.6F + random.nextFloat() * 1.4F, size, now));
        }
        // Expired meteors are dropped before drawing, so none is drawn past its life.
        sky.removeIf(m -> (now - m.born) / 1.0E9F > m.life);
        if (sky.isEmpty()) return;

        float distance = skyDistance();
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (Meteor m : sky) {
            float age = (now - m.born) / 1.0E9F;
            // Fades in and back out over the meteor's life.
            float fade = (float) Math.sin(Math.PI * Math.min(1, age / m.life)) * Math.max(visible, 0.3F);
            int parts = 34;
            // k = 0 is the head, and each step samples 0.022 s earlier, so the tail spans 33 *
            // 0.022 ≈ 0.73 s of travel. Drawing runs tail first and ends at the head. Times clamp
            // at 0, so a young meteor's tail bunches at its start.
            for (int k = parts - 1; k >= 0; k--) {
                float t = Math.max(0, age - k * 0.022F);
                // Moving along the heading leaves the unit sphere, and normalising puts the point
                // back on it.
                Vector3f pos = new Vector3f(m.heading).mul(t * m.speed).add(m.start).normalize();
                float tail = 1.0F - (float) k / parts;
                // The two leading sprites are white, k 2..6 blend yellow to orange, and the rest
                // take the palette.
                int color = k < 2 ? 0xFFFFFFFF
                        : k < 7 ? FxRender.mix(0xFFFFE6A0, 0xFFFF9A3C, k / 7.0F)
                        : palette.at((float) k / parts);
                // The radius factor runs from 1.45 at the head (tail = 1) down to about 0.38 at k
                // = 33.
                float radius = 0.0045F * m.size * (0.35F + tail * 1.1F);
                sprite(event, glow, pos, distance, radius, 0,
                        FxRender.fade(color, fade * tail * (k < 2 ? 1.0F : 0.75F)));
            }
            Vector3f head = new Vector3f(m.heading).mul(age * m.speed).add(m.start).normalize();
            sprite(event, glow, head, distance, 0.020F * m.size, 0, FxRender.fade(0xFFFFD8A0, fade * 0.35F));
        }
    }

    /** Wrapped camera-local position of a world point inside the follow box. */
    private static Vector3f wrapped(class_243 cam, double x, double y, double z) {
        return new Vector3f(wrap(x - cam.field_1352), wrap(y - cam.field_1351), wrap(z - cam.field_1350));
    }

    private static float wrap(double v) {
        // Java's % keeps the sign of v, so the offset is added and taken again. For -5: -5 % 24 =
        // -5, then 19 % 24 = 19, giving 7. The result lies in [-12, 12).
        double m = ((v % CELL) + CELL) % CELL;
        return (float) (m - CELL / 2);
    }

    private void drawDust(Render3DEvent event, class_243 cam, double time) {
        int n = dust.getInt();
        // Seeds are rebuilt only when the count changes. The fixed seed brings back the same
        // pattern, and fall uses a different seed so the two layers don't line up.
        if (dustSeeds.length != n) dustSeeds = seeds(n, 777);
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (float[] s : dustSeeds) {
            // Slow drift, wrapped, fading at the box edges so nobody sees them pop.
            double x = s[0] * CELL + Math.sin(time * 0.21 + s[3] * 40) * 1.5 + time * 0.08;
            double y = s[1] * CELL + Math.sin(time * 0.17 + s[4] * 40) * 1.2 + time * 0.05;
            double z = s[2] * CELL + Math.cos(time * 0.19 + s[3] * 30) * 1.5;
            Vector3f p = wrapped(cam, x, y, z);
            float d = p.length();
            // Motes within 0.6 of the camera are skipped.
            if (d < 0.6F) continue;
            // Full strength to a distance of 6, falling to 0 at 12, the half-width of the box. Box
            // corners (up to about 20.8) clamp to 0, hiding where positions wrap.
            float edge = Math.max(0, Math.min(1, (CELL / 2 - d) / 6.0F));
            // Raising the positive half of a sine to the fourth power gives short peaks. Twinkle
            // ranges from 0.35 to 1, and only peaks above 0.7 get the white core.
            float twinkle = 0.35F + 0.65F * (float) Math.pow(Math.max(0, Math.sin(time * (1.5 + s[4] * 3) + s[3] * 60)), 4);
            int color = palette.at(s[4]);
            FxRender.billboard(event, glow, p.x, p.y, p.z, 0.07F + 0.08F * s[3], 0,
                    FxRender.fade(color, Math.min(1, edge * twinkle * 1.4F)));
            if (twinkle > 0.7F) {
                FxRender.billboard(event, glow, p.x, p.y, p.z, 0.03F, 0,
                        FxRender.fade(0xFFFFFFFF, edge * twinkle));
            }
        }
    }

    private void drawFall(Render3DEvent event, class_243 cam, double time, float wet) {
        int n = amount.getInt();
        if (fallSeeds.length != n) fallSeeds = seeds(n, 1312);
        boolean snow = fall.is(Fall.SNOW);
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        class_4587.class_4665 entry = event.matrices().method_23760();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // For example, 500 motes at wet 0.4 shows the first 200. As rain grows, more of the same
        // seeded motes appear.
        int shown = (int) (n * Math.min(1, wet));
        for (int i = 0; i < shown; i++) {
            float[] s = fallSeeds[i];
            // Snow falls slowly, drifting sideways with a slow sine; rain falls fast with a slight slant.
            double speed = snow ? 1.2 + s[3] * 0.8 : 14 + s[3] * 6;
            // Rain drifts 0.6 a second sideways. Against a fall of about 14 that is a slope near
            // 0.04, matching the streak's tilt.
            double x = s[0] * CELL + (snow ? Math.sin(time * 0.8 + s[4] * 30) * 0.6 : time * 0.6);
            double y = s[1] * CELL - time * speed;
            double z = s[2] * CELL + (snow ? Math.cos(time * 0.7 + s[3] * 30) * 0.6 : 0);
            Vector3f p = wrapped(cam, x, y, z);
            float d = p.length();
            if (d < 0.5F) continue;
            // One mutable position is reused for every mote in the loop.
            pos.method_10102(cam.field_1352 + p.x, cam.field_1351 + p.y, cam.field_1350 + p.z);
            if (!mc.field_1687.method_8311(pos)) continue;
            float edge = Math.max(0, Math.min(1, (CELL / 2 - d) / 6.0F));
            int color = palette.at(s[4]);
            if (snow) {
                FxRender.billboard(event, glow, p.x, p.y, p.z, 0.12F + 0.08F * s[3], 0,
                        FxRender.fade(color, Math.min(1, edge * 1.3F)));
                FxRender.billboard(event, glow, p.x, p.y, p.z, 0.045F, 0, FxRender.fade(0xFFFFFFFF, edge));
            } else {
                streak(glow, entry, p, 0.7F + s[3] * 0.5F, 0.045F, FxRender.fade(color, Math.min(1, edge * 1.2F)));
            }
        }
    }

    /** A rain streak: a thin quad stretched along the fall direction. */
    private static void streak(class_4588 consumer, class_4587.class_4665 entry, Vector3f p, float length, float width, int color) {
        // The axis tilts 0.04 in x to follow the rain's slant, and extends half the length each
        // way from p.
        Vector3f along = new Vector3f(0.04F, 1, 0).normalize().mul(length * 0.5F);
        // Side is perpendicular to both the axis and the camera-to-point vector, so the quad turns
        // toward the camera. It vanishes when the mote lies straight above or below the camera,
        // and such streaks are skipped.
        Vector3f side = new Vector3f(along).cross(p);
        if (side.lengthSquared() < 1.0E-6F) return;
        side.normalize().mul(width);
        FxRender.textured(consumer, entry, p.x - along.x - side.x, p.y - along.y - side.y, p.z - along.z - side.z, 0, 1, color);
        FxRender.textured(consumer, entry, p.x - along.x + side.x, p.y - along.y + side.y, p.z - along.z + side.z, 1, 1, color);
        FxRender.textured(consumer, entry, p.x + along.x + side.x, p.y + along.y + side.y, p.z + along.z + side.z, 1, 0, color);
        FxRender.textured(consumer, entry, p.x + along.x - side.x, p.y + along.y - side.y, p.z + along.z - side.z, 0, 0, color);
    }
}
