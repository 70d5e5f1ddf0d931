/*
 * Keeps a small figure following at a fixed offset. onTick moves pos part of the way toward a
 * target each tick, tracks a walk phase and a moving level, and turns yaw. onRender3D interpolates
 * between the previous and current tick values and draws the figure, while onPostAttack turns it
 * toward the target and starts a 450 ms chop. A null pos means he hasn't been placed yet, so the
 * next tick snaps him straight to the target.
 */
package dev.dradanor.module.tung;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.render.TungSahurModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * A little Tung Tung Tung Sahur trails behind you in the world, keeps
 * pace with you as you walk, and swings at anything you attack.
 *
 * He is the same figure as the other Sahur modules, scaled down.
 */
public class SahurPetModule extends dev.dradanor.module.Module {

    private static final long SWING = 450;

    private final NumberSetting size = add(new NumberSetting("Size", "How tall he is, in blocks", 0.9, 0.4, 2.5, 0.05));
    private final BoolSetting bonk = add(new BoolSetting("Bonk Sound", "A wooden bonk when he swings with you", true));

    /**
     * pos and yaw hold this tick's values and prevPos and prevYaw last tick's; yaw is in degrees.
     */
    private class_243 pos;
    private class_243 prevPos;
    private float yaw;
    private float prevYaw;

    /* The bounce and arm swing run off the distance he's moved rather than
    a clock. */
    private float walk;
    private float prevWalk;
    /**
     * From 0 to 1: how much of the bounce and arm swing to apply.
     */
    private float moving;

    /**
     * Starts at 0, so no swing shows until the first attack.
     */
    private long swingStart;

    public SahurPetModule() {
        super("Sahur Pet", "A little Tung Tung Tung Sahur follows you and swings with you", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        // Clearing pos makes the next tick place him right on the spot instead of walking from an
        // old position.
        prevPos = null;
        pos = null;
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null) return;

        /* Settle behind you and off to one side so he never stands on top
        of you. */
        double rad = Math.toRadians(mc.field_1724.method_36454());
        class_243 forward = new class_243(-Math.sin(rad), 0, Math.cos(rad));
        // forward turned a quarter turn on the ground; subtracting it moves the spot off to one
        // side.
        class_243 right = new class_243(-forward.field_1350, 0, forward.field_1352);
        class_243 spot = mc.field_1724.method_73189()
                .method_1020(forward.method_1021(0.9))
                .method_1020(right.method_1021(0.9));

        if (pos == null || pos.method_1022(spot) > 16) { // Too far behind: jump straight to the spot.
            prevPos = spot;
            pos = spot;
            yaw = prevYaw = facing(forward);
        }

        // After a jump prevPos equals pos, so rendering doesn't sweep across the gap.
        prevPos = pos;
        prevYaw = yaw;
        prevWalk = walk;

        /* Walk towards the spot rather than snapping to it. */
        class_243 flat = new class_243(spot.field_1352 - pos.field_1352, 0, spot.field_1350 - pos.field_1350);
        double distance = flat.method_1033();
        // Stops 0.15 short and covers 30% of the rest each tick, so 2 blocks away gives a step of
        // 0.555.
        double step = Math.max(0, distance - 0.15) * 0.30;
        // Below 1.0E-4 he doesn't move, which avoids normalising a near-zero vector.
        class_243 next = distance > 1.0E-4 ? pos.method_1019(flat.method_1029().method_1021(step)) : pos;
        // Height follows on its own, closing 40% of the gap each tick, so steps and slopes are
        // smoothed.
        pos = new class_243(next.field_1352, class_3532.method_16436(0.4, pos.field_1351, spot.field_1351), next.field_1350);

        // A step of 1/6 or more counts as full movement, and moving eases toward its target by 30%
        // per tick.
        moving = class_3532.method_16439(0.3f, moving, (float) Math.min(1, step * 6));
        // A phase in radians for the sine in onRender3D: a block of steps advances it by 5.
        walk += (float) step * 5f;

        /* Face where he's walking, or where you're looking when he's stopped. */
        float want = step > 0.02 ? facing(flat) : facing(forward);
        // Each tick turns by 35% of method_15393 applied to the difference between want and yaw.
        yaw += class_3532.method_15393(want - yaw) * 0.35f;
    }

    @Override
    public void onPostAttack(class_1297 target) {
        // swingStart is set even before pos exists.
        swingStart = System.currentTimeMillis();
        if (pos == null) return;
        /* Face the thing he hits. */
        yaw = facing(new class_243(target.method_23317() - pos.field_1352, 0, target.method_23321() - pos.field_1350));
        if (bonk.get()) {
            mc.field_1687.method_8486(pos.field_1352, pos.field_1351 + 1, pos.field_1350,
                    class_3417.field_14562, class_3419.field_15248, 0.35f, 1.6f, false);
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (pos == null || prevPos == null) return;

        float tickDelta = mc.method_61966().method_60637(true);
        class_243 at = prevPos.method_35590(pos, tickDelta);

        /* A walking bounce. */
        float walked = class_3532.method_16439(tickDelta, prevWalk, walk);
        // Up to 0.06 × size, which is 0.054 blocks at the default 0.9.
        at = at.method_1031(0, Math.abs(Math.sin(walked)) * 0.06 * moving * size.getFloat(), 0);

        // Swings ±22 around -4 while moving, and not at all when stopped.
        float arm = -4 + (float) Math.sin(walked) * 22f * moving;

        long since = System.currentTimeMillis() - swingStart;
        // For 450 ms after an attack the chop replaces the walking swing.
        if (since < SWING) arm = TungSahurModule.chop(since / (float) SWING, arm);

        float turn = prevYaw + class_3532.method_15393(yaw - prevYaw) * tickDelta;
        // Yaw is converted to radians, and the scale is size / 2.5, which is 0.36 at the default.
        TungSahurModule.drawSahur(event, at.method_1020(event.camera().field_63078),
                (float) Math.toRadians(turn), 0, arm, size.getFloat() / 2.5f);
    }

    /** Yaw in degrees, from a direction on the ground. */
    private static float facing(class_243 direction) {
        // atan2(x, z) in degrees; for forward built from an angle r it gives -r, so forward (-1,
        // 0, 0) gives -90.
        return (float) Math.toDegrees(Math.atan2(direction.field_1352, direction.field_1350));
    }
}
