/*
 * Spawns short-lived flame and ember particles at players' hands and draws them as camera-facing
 * glows. Each render measures the frame time, adds Rate * dt to owed so fractional spawns carry
 * over, and spawns that many particles at every chosen hand with Gaussian jitter and upward drift.
 * All particles share one list capped at 1500; the draw pass walks it backwards, dropping expired
 * ones, moving the rest and colouring them by age. Hand positions come from a pose estimate in
 * hand(), or from firstPersonHand() for the local player when the camera check holds.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4588;

public class FlameHandsModule extends PlayerFxModule {

    public enum Hands { BOTH, MAIN, OFF }

    private final EnumSetting<Hands> hands = add(new EnumSetting<>("Hands", "Which hands burn", Hands.BOTH));
    private final NumberSetting size = add(new NumberSetting("Size", "How big the flames are", 1.0, 0.3, 2.5, 0.05));
    private final NumberSetting rate = add(new NumberSetting("Rate", "How many flames a second, per hand", 70.0, 10.0, 200.0, 5.0));
    private final BoolSetting embers = add(new BoolSetting("Embers", "Sparks drifting up off the flames", true));
    private final BoolSetting firstPerson = add(new BoolSetting("First Person", "Flames on your hand in first person too", true));

    private final Palette palette = palette(0xFFFFB13B, 0xFFFF3B2E);
    private final EnumSetting<PlayerFxModule.ShowOn> showOn = showOnSetting();

    /**
     * One particle: pos advances by drift each frame, born is a nanoTime stamp and life is
     * seconds, so age = elapsed / life runs from 0 to 1.
     */
    private static final class Flame {
        class_243 pos;
        final class_243 drift;
        final long born;
        final float life;
        final float scale;
        final float hue;
        final boolean ember;

        Flame(class_243 pos, class_243 drift, long born, float life, float scale, float hue, boolean ember) {
            this.pos = pos;
            this.drift = drift;
            this.born = born;
            this.life = life;
            this.scale = scale;
            this.hue = hue;
            this.ember = ember;
        }
    }

    /**
     * Particles from every player share this list in spawn order, so index 0 is always the oldest.
     */
    private final List<Flame> flames = new ArrayList<>();
    private long lastFrame;
    /**
     * Fractional spawns carried between frames.
     */
    private double owed;

    public FlameHandsModule() {
        super("Flame Hands", "Your hands burn with flame");
    }

    @Override
    protected void onDisable() {
        flames.clear();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1; 0 on the very first frame, so nothing
        // spawns or moves then.
        float dt = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        float tickDelta = tickDelta();
        ThreadLocalRandom r = ThreadLocalRandom.current();

        // At Rate 70 and 60 fps each frame adds about 1.17: one particle spawns and 0.17 carries
        // over, so roughly every sixth frame spawns two.
        owed += rate.get() * dt;
        int spawn = (int) owed;
        owed -= spawn;
        if (spawn > 0) {
            List<class_243> spots = new ArrayList<>();
            for (class_1657 player : wearers(firstPerson.get())) {
                // For the local player under this camera check only the main arm is used, and
                // firstPersonHand() supplies its position.
                boolean mine = player == mc.field_1724 && mc.field_1690.method_31044().method_31034();
                for (class_1306 arm : class_1306.values()) {
                    boolean main = arm == player.method_6068();
                    if (hands.is(Hands.MAIN) && !main) continue;
                    if (hands.is(Hands.OFF) && main) continue;
                    // In first person only the main hand gets flames.
                    if (mine && !main) continue;
                    spots.add(mine ? firstPersonHand(tickDelta) : hand(player, arm, tickDelta));
                }
            }
            for (class_243 spot : spots) {
                // spawn is a count per hand, so every spot gets the same number of particles.
                for (int i = 0; i < spawn; i++) {
                    class_243 at = spot.method_1031(r.nextGaussian() * 0.035, r.nextGaussian() * 0.03, r.nextGaussian() * 0.035);
                    // About 8% of particles become embers when Embers is on; they live 0.9..1.5 s
                    // against 0.28..0.48 s for flames, and have a fixed small size.
                    boolean ember = embers.get() && r.nextFloat() < 0.08f;
                    // Upward drift of 0.35..0.70, plus 0.4 for embers, with slight Gaussian spread
                    // sideways.
                    class_243 drift = new class_243(r.nextGaussian() * 0.06, 0.35 + r.nextDouble() * 0.35 + (ember ? 0.4 : 0), r.nextGaussian() * 0.06);
                    flames.add(new Flame(at, drift, now, ember ? 0.9f + r.nextFloat() * 0.6f : 0.28f + r.nextFloat() * 0.2f,
                            ember ? 0.022f : 0.10f + r.nextFloat() * 0.07f, r.nextFloat(), ember));
                }
            }
            while (flames.size() > 1500) flames.remove(0);
        }
        if (flames.isEmpty()) return;

        class_243 cam = event.camera().field_63078;
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        float s = size.getFloat();
        // Walking backwards means removing index i never skips the next particle.
        for (int i = flames.size() - 1; i >= 0; i--) {
            Flame f = flames.get(i);
            float age = (now - f.born) / 1_000_000_000f / f.life;
            if (age >= 1f) {
                flames.remove(i);
                continue;
            }
            // Vertical drift is scaled by 1 + age, so flames rise faster as they age while
            // sideways drift stays constant.
            f.pos = f.pos.method_1031(f.drift.field_1352 * dt, f.drift.field_1351 * dt * (1f + age), f.drift.field_1350 * dt);
            float x = (float) (f.pos.field_1352 - cam.field_1352), y = (float) (f.pos.field_1351 - cam.field_1351),
                    z = (float) (f.pos.field_1350 - cam.field_1350);
            if (f.ember) {
                float flicker = 0.6f + 0.4f * (float) Math.sin(age * 40f + f.hue * 20f);
                FxRender.billboard(event, glow, x, y, z, f.scale * s, 0f,
                        FxRender.fade(FxRender.lighten(palette.at(0.2f), 0.3f), (1f - age) * flicker));
                continue;
            }
            int base = palette.at(Math.min(1f, age * 1.3f + f.hue * 0.2f));
            // Over the first 20% of life the colour blends from the constant into the palette
            // colour, halfway at age 0.1; the palette position itself advances with age and the
            // hue seed.
            int color = age < 0.2f ? FxRender.mix(0xFFFFF4C8, base, age / 0.2f) : base;
            float radius = f.scale * s * (1f - age * 0.7f);
            // Alpha climbs linearly to 1 by age 0.15, then falls linearly to 0 at age 1; at age
            // 0.575 it is 0.5.
            float alpha = age < 0.15f ? age / 0.15f : 1f - (age - 0.15f) / 0.85f;
            FxRender.billboard(event, glow, x, y, z, radius, f.hue * 6f, FxRender.fade(color, alpha * 0.8f));
            // A smaller core glow is added only during the first half of life.
            if (age < 0.5f) {
                FxRender.billboard(event, glow, x, y, z, radius * 0.45f, 0f,
                        FxRender.fade(0xFFFFF0C0, alpha * 0.6f));
            }
        }
    }

    /** Approximate the hand position from the player's model pose. */
    private static class_243 hand(class_1657 player, class_1306 arm, float tickDelta) {
        class_243 feet = player.method_30950(tickDelta);
        float bodyYaw = (float) Math.toRadians(player.field_6220
                + (player.field_6283 - player.field_6220) * tickDelta);
        // side is -1 for the field_6183 arm and +1 for the other, so the two hands sit 0.36 either
        // side of the body centre.
        float side = arm == class_1306.field_6183 ? -1 : 1;
        float scale = player.method_55693();
        float walk = player.field_42108.method_48572(tickDelta);
        float amount = player.field_42108.method_48570(tickDelta);
        // The two arms swing in opposite phase through the PI offset, with amplitude up to 1.2;
        // the main arm is pulled by up to a further 1.6 at the middle of its attack swing.
        float swing = (float) Math.cos(walk * 0.6662f + (arm == class_1306.field_6183 ? Math.PI : 0.0)) * 1.2f * Math.min(1f, amount);
        if (arm == player.method_6068()) swing -= (float) Math.sin(player.method_6055(tickDelta) * Math.PI) * 1.6f;
        float crouch = player.method_18276() ? -0.3f : 0f;
        double shoulderY = 1.4 + crouch;
        double armLength = 0.62;
        // The arm hangs from a shoulder at 1.4, or 1.1 when method_18276 is true; at swing 0 the
        // hand sits 0.62 lower, at 0.78.
        double forward = Math.sin(-swing) * armLength;
        double down = Math.cos(swing) * armLength;
        double localX = side * 0.36;
        double localZ = forward + 0.02;
        double sin = Math.sin(bodyYaw), cos = Math.cos(bodyYaw);
        // Rotates the local side and forward offsets by the body angle in the horizontal plane,
        // then scales the whole offset by method_55693.
        double wx = localX * cos - localZ * sin;
        double wz = localX * sin + localZ * cos;
        return feet.method_1031(wx * scale, (shoulderY - down) * scale, wz * scale);
    }

    /** The hand position as an offset from the camera: forward, to the side and down. */
    private class_243 firstPersonHand(float tickDelta) {
        class_243 eye = mc.field_1724.method_5836(tickDelta);
        class_243 look = mc.field_1724.method_5828(tickDelta);
        class_243 up = mc.field_1724.method_18864(tickDelta);
        // right is look crossed with up, normalised; the result steps 0.6 along look, 0.27 along
        // right (negated for the other main arm) and 0.24 against up from the eye point.
        class_243 right = look.method_1036(up).method_1029();
        float sideways = mc.field_1724.method_6068() == class_1306.field_6183 ? 1f : -1f;
        return eye.method_1019(look.method_1021(0.6))
                .method_1019(right.method_1021(0.27 * sideways))
                .method_1019(up.method_1021(-0.24));
    }
}
