/*
 * Simulates and draws a capped list of falling bills and coins as textured quads. fall spawns a
 * drop at a random point over a disc above an origin, and throwFrom spawns one with an explicit
 * position and velocity. Each render call first runs step, which advances physics by the
 * wall-clock time since the previous call, then draws all bills in one batch and all coins in
 * another. A drop is removed if it is still airborne after MAX_LIFE; otherwise it lands on its own
 * ground height, rests for REST seconds, fades over FADE seconds and is then removed.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.FxRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Falling cash: coins drop under gravity and bills drift and sway, both
 * settling on the ground they fell to and fading out after a while.
 */
final class CashRain {
    enum Kind { BILL, COIN }

    private static final class_2960 COIN_TEXTURE = class_2960.method_60655("dradanor", "textures/larp/coin_btc.png");
    // Past this count the oldest drop is dropped for each new one.
    private static final int MAX = 700;
    /**
     * Seconds a landed drop stays fully opaque before fading; with FADE, a drop is removed 4
     * seconds after landing.
     */
    private static final float REST = 3F;
    private static final float FADE = 1F;
    /**
     * Drops still in the air after this many seconds are removed.
     */
    private static final float MAX_LIFE = 14F;

    private static final class Drop {
        final Kind kind;
        double x, y, z;
        double vx, vy, vz;
        final double ground;
        float yaw, tumbleX, tumbleZ, spin;
        final float phase, scale;

        float age;
        /**
         * Negative while airborne; set to 0 on landing and then counts seconds at rest, which
         * switches both step and draw to their resting branches.
         */
        float restingFor = -1F;
        boolean bounced;

        Drop(Kind kind, double x, double y, double z, double vx, double vy, double vz,
             double ground, Random r) {
            this.kind = kind;
            this.x = x; this.y = y; this.z = z;
            this.vx = vx; this.vy = vy; this.vz = vz;
            this.ground = ground;
            this.yaw = r.nextFloat() * 6.283F;
            this.tumbleX = r.nextFloat() * 6.283F;
            this.tumbleZ = r.nextFloat() * 6.283F;
            this.phase = r.nextFloat() * 100F;
            this.scale = 0.85F + r.nextFloat() * 0.3F;
        }
    }

    private final List<Drop> drops = new ArrayList<>();
    private final Random rng = new Random();
    private long lastFrame;

    void clear() {
        drops.clear();
        lastFrame = 0L;
    }

    boolean isEmpty() { return drops.isEmpty(); }

    /** Falling rain around a point. Coins fall, bills glide. */
    void fall(Kind kind, class_243 origin, double spread, double height) {
        double a = rng.nextDouble() * Math.PI * 2.0;
        // The square root of a uniform value spreads points evenly over the disc's area instead of
        // bunching them at the centre.
        double r = Math.sqrt(rng.nextDouble()) * spread;
        double x = origin.field_1352 + Math.cos(a) * r;
        double z = origin.field_1350 + Math.sin(a) * r;
        // Coins start falling at 1.5 to 3.5 units per second and bills at 0.3 to 0.6; both spawn
        // 0.8 to 1.2 times height above the origin and land at the origin's Y.
        double vy = kind == Kind.COIN ? -1.5 - rng.nextDouble() * 2.0 : -0.3 - rng.nextDouble() * 0.3;
        add(new Drop(kind, x, origin.field_1351 + height * (0.8 + rng.nextDouble() * 0.4), z,
            0, vy, 0, origin.field_1351, rng));
    }

    /** Fired from an arbitrary point with a launch velocity. */
    void throwFrom(Kind kind, class_243 origin, class_243 velocity, double groundY) {
        add(new Drop(kind, origin.field_1352, origin.field_1351, origin.field_1350,
            velocity.field_1352, velocity.field_1351, velocity.field_1350, groundY, rng));
    }

    private void add(Drop drop) {
        if (drops.size() >= MAX) drops.removeFirst();
        drops.add(drop);
    }

    private void step() {
        long now = System.nanoTime();
        // The first step after clear advances nothing, and any step is capped at 0.1 s, so after a
        // stall drops move at most that much at once.
        float dt = lastFrame == 0L ? 0F : Math.min(0.1F, (now - lastFrame) / 1e9F);
        lastFrame = now;

        for (var it = drops.iterator(); it.hasNext(); ) {
            Drop d = it.next();
            d.age += dt;

            if (d.restingFor >= 0F) {
                d.restingFor += dt;
                if (d.restingFor > REST + FADE) it.remove();
                continue;
            }
            if (d.age > MAX_LIFE) { it.remove(); continue; }

            if (d.kind == Kind.BILL) {
                // Bills accelerate down at 1.6 per second squared to a terminal speed of 0.9, lose
                // horizontal speed at about 1.2 per second, and sway along their yaw direction
                // with an amplitude of 0.55.
                d.vy = Math.max(d.vy - 1.6 * dt, -0.9);
                d.vx *= 1.0 - 1.2 * dt;
                d.vz *= 1.0 - 1.2 * dt;
                double sway = Math.sin(d.age * 2.6 + d.phase);
                d.x += (d.vx + sway * 0.55 * Math.cos(d.yaw)) * dt;
                d.z += (d.vz + sway * 0.55 * Math.sin(d.yaw)) * dt;
                d.tumbleX += dt * (1.8F + (float) Math.sin(d.phase) * 0.8F);
                d.tumbleZ += dt * 1.1F;
            } else {
                // Coins fall under 9.8 per second squared, capped at 8 per second.
                d.vy = Math.max(d.vy - 9.8 * dt, -8.0);
                d.x += d.vx * dt;
                d.z += d.vz * dt;
                d.spin += dt * 9F;
            }

            d.y += d.vy * dt;
            if (d.y <= d.ground + 0.02) {
                d.y = d.ground + 0.02;
                // A coin landing faster than 2 per second bounces once, with 30% of its vertical
                // speed and half its horizontal speed; for example, vy -5 becomes 1.5 upward. It
                // skips resting on this step, and because bounced is now set, its next ground
                // contact makes it rest.
                if (d.kind == Kind.COIN && !d.bounced && d.vy < -2.0) {
                    d.bounced = true;
                    d.vy = -d.vy * 0.3;
                    d.vx *= 0.5;
                    d.vz *= 0.5;
                    continue;
                }
                d.restingFor = 0F;
            }
        }
    }

    void render(Render3DEvent event, class_2960 billTexture) {
        step();
        if (drops.isEmpty()) return;
        draw(event, Kind.BILL, billTexture);
        draw(event, Kind.COIN, COIN_TEXTURE);
    }

    private void draw(Render3DEvent event, Kind kind, class_2960 texture) {
        class_4588 consumer = null;
        class_243 cam = event.camera().field_63078;
        class_4587.class_4665 entry = event.matrices().method_23760();

        for (Drop d : drops) {
            if (d.kind != kind) continue;
            // The vertex consumer is fetched only once a drop of this kind is found, so a kind
            // with no drops requests nothing.
            if (consumer == null) consumer = FxRender.textured(event, texture, false, false);

            // Alpha stays full until REST seconds at rest, then falls linearly to zero over FADE;
            // for example, 3.5 s at rest gives 0.5.
            float alpha = d.restingFor > REST ? 1F - (d.restingFor - REST) / FADE : 1F;
            int color = FxRender.fade(0xFFFFFFFF, alpha);

            Quaternionf rot = new Quaternionf().rotateY(-d.yaw);
            Vector3f a, b;
            if (kind == Kind.BILL) {
                // Airborne bills tumble about X and rock about Z. Resting bills keep only their
                // yaw, so the quad, which spans X and Z, lies flat.
                if (d.restingFor < 0F) rot.rotateX(d.tumbleX).rotateZ((float) Math.sin(d.tumbleZ) * 0.9F);
                float hw = 0.18F * d.scale, hh = 0.08F * d.scale;
                a = new Vector3f(hw, 0, 0).rotate(rot);
                b = new Vector3f(0, 0, hh).rotate(rot);
            } else {
                // Airborne coins stand upright in the XY plane and spin about Y. A resting coin is
                // tipped a quarter turn about X so it lies flat.
                if (d.restingFor < 0F) rot.rotateY(d.spin);
                else rot.rotateX((float) (Math.PI / 2));
                float h = 0.14F * d.scale;
                a = new Vector3f(h, 0, 0).rotate(rot);
                b = new Vector3f(0, h, 0).rotate(rot);
            }

            float x = (float) (d.x - cam.field_1352);
            float y = (float) (d.y - cam.field_1351);
            float z = (float) (d.z - cam.field_1350);
            FxRender.textured(consumer, entry, x - a.x - b.x, y - a.y - b.y, z - a.z - b.z, 0F, 1F, color);
            FxRender.textured(consumer, entry, x + a.x - b.x, y + a.y - b.y, z + a.z - b.z, 1F, 1F, color);
            FxRender.textured(consumer, entry, x + a.x + b.x, y + a.y + b.y, z + a.z + b.z, 1F, 0F, color);
            FxRender.textured(consumer, entry, x - a.x + b.x, y - a.y + b.y, z - a.z + b.z, 0F, 0F, color);
        }
    }
}
