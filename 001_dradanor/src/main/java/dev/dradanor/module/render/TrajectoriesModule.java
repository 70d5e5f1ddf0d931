/*
 * Predicts a projectile's path from the held item on every 3D frame. ballistics picks launch
 * speed, gravity and pitch offset from the main hand, falling back to the offhand, and onRender3D
 * then steps a position and velocity forward one tick at a time, drawing a segment per step. Each
 * step ray-casts blocks and sweeps entities between the old and new position. An entity hit ends
 * the path with a box around that entity, and a block hit ends it with a box on the block.
 * Otherwise the path runs until the step limit or until it falls 16 below the world bottom.
 * direction turns pitch and yaw into the unit launch vector.
 */
package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import java.util.Optional;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Shows where bows, snowballs, tridents and the like will land. Simulated
 * client side from the projectile's starting position and motion, stopping at
 * blocks and at entities.
 */
public class TrajectoriesModule extends dev.dradanor.module.Module {
    /**
     * One step is one simulated tick, so the default draws at most 150 ticks of flight.
     */
    private final NumberSetting steps = add(new NumberSetting("Steps", "Maximum simulated ticks", 150, 20, 400, 10));
    private final ColorSetting color = add(new ColorSetting("Color", "Path colour", 0xFFFF77C8));
    private final ColorSetting hitColor = add(new ColorSetting("Hit Color", "Landing highlight colour", 0x50FF77C8));

    public TrajectoriesModule() {
        super("Trajectories", "Shows projectile paths", Category.COSMETIC);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        Ballistics ballistics = ballistics(mc.field_1724.method_5998(class_1268.field_5808));
        // The offhand is consulted only when the main hand yields null.
        if (ballistics == null) ballistics = ballistics(mc.field_1724.method_5998(class_1268.field_5810));
        if (ballistics == null) return;

        float tickDelta = mc.method_61966().method_60637(true);
        float yaw = mc.field_1724.method_5705(tickDelta);
        float pitch = mc.field_1724.method_5695(tickDelta);

        // where the projectile spawns: roughly the hand, a touch below the eyes
        class_243 pos = mc.field_1724.method_30950(tickDelta)
                .method_1031(0, mc.field_1724.method_5751() - 0.1, 0);
        // direction's Y is -sin(pitch), so the -20 offset of thrown items tilts the launch upward:
        // at pitch 0, Y becomes about 0.34.
        class_243 velocity = direction(pitch + ballistics.pitchOffset, yaw)
                .method_1021(ballistics.speed);
        class_243 own = mc.field_1724.method_18798();
        // The player's motion is added, its vertical part only when method_24828 is false.
        velocity = velocity.method_1031(own.field_1352, mc.field_1724.method_24828() ? 0 : own.field_1351, own.field_1350);

        // The first drawn segment starts 0.15 to the side of the spawn point and 0.1 lower, via a
        // horizontal direction at yaw - 90.
        class_243 previous = pos.method_1019(direction(0, yaw - 90).method_1021(0.15))
                .method_1031(0, -0.1, 0);
        for (int i = 0; i < steps.getInt(); i++) {
            class_243 next = pos.method_1019(velocity);
            class_3965 hit = mc.field_1687.method_17742(new class_3959(pos, next,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
            // Entities are tested before the block result, so when both fall within one step, the
            // entity ends the path.
            class_1297 entityHit = hitEntity(pos, next);
            if (entityHit != null) {
                RenderUtil.drawLine(event, previous, entityHit.method_5829().method_1005(), color.get(), 2f);
                RenderUtil.drawBox(event, entityHit.method_5829(), hitColor.get(), color.get(), 1.5f);
                return;
            }
            if (hit.method_17783() == class_239.class_240.field_1332) {
                // The last segment stops at the hit point instead of next.
                RenderUtil.drawLine(event, previous, hit.method_17784(), color.get(), 2f);
                RenderUtil.drawBox(event, new class_238(hit.method_17777()), hitColor.get(), color.get(), 1.5f);
                return;
            }
            RenderUtil.drawLine(event, previous, next, color.get(), 2f);
            previous = next;
            pos = next;

            boolean water = mc.field_1687.method_8316(class_2338.method_49638(pos)).method_15767(class_3486.field_15517);
            // Drag uses the fluid at the new position, then gravity is subtracted; an arrow moving
            // level gains -0.05 vertical speed after one step.
            velocity = velocity.method_1021(water ? 0.6 : 0.99).method_1031(0, -ballistics.gravity, 0);
            if (pos.field_1351 < mc.field_1687.method_31607() - 16) break;
        }
    }

    /** First entity the projectile could strike along this segment. */
    private class_1297 hitEntity(class_243 from, class_243 to) {
        // Both the search box and each entity box are grown by 0.3, so the projectile counts as a
        // hit when passing close to an entity. The entity whose intersection point is nearest the
        // segment start, by method_1025, is returned.
        class_238 sweep = new class_238(from, to).method_1014(0.3);
        class_1297 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1297 entity : mc.field_1687.method_8333(mc.field_1724, sweep,
                candidate -> candidate.method_5863() && !candidate.method_7325())) {
            Optional<class_243> point = entity.method_5829().method_1014(0.3).method_992(from, to);
            if (point.isEmpty()) continue;
            double distance = from.method_1025(point.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }

    private Ballistics ballistics(class_1799 stack) {
        class_1792 item = stack.method_7909();
        if (item instanceof class_1753) {
            if (!mc.field_1724.method_6115()) return null;
            // The ticks drawn so far are the full use time minus the time remaining. Below 0.1
            // pull nothing is drawn, and a full pull of 1.0 gives speed 3.0.
            int useTicks = stack.method_7935(mc.field_1724) - mc.field_1724.method_6014();
            float pull = class_1753.method_7722(useTicks);
            if (pull < 0.1f) return null;
            return new Ballistics(pull * 3.0, 0.05, 0f);
        }
        if (item instanceof class_1764) {
            // A crossbow counts only when method_7781 is true for the stack.
            return class_1764.method_7781(stack) ? new Ballistics(3.15, 0.05, 0f) : null;
        }
        if (stack.method_31574(class_1802.field_8547)) {
            // This item yields a path only while it is being used.
            return mc.field_1724.method_6115() ? new Ballistics(2.5, 0.05, 0f) : null;
        }
        if (stack.method_31574(class_1802.field_8543) || stack.method_31574(class_1802.field_8803) || stack.method_31574(class_1802.field_8634)) {
            return new Ballistics(1.5, 0.03, 0f);
        }
        if (stack.method_31574(class_1802.field_8436) || stack.method_31574(class_1802.field_8150)) {
            return new Ballistics(0.5, 0.05, -20f);
        }
        if (stack.method_31574(class_1802.field_8287)) {
            return new Ballistics(0.7, 0.07, -20f);
        }
        return null;
    }

    /**
     * At yaw 0 and pitch 0 the result is (0, 0, 1), at yaw 90 it is (-1, 0, 0), and at pitch 90 it
     * is (0, -1, 0), straight down.
     */
    private static class_243 direction(float pitch, float yaw) {
        float yawRad = yaw * ((float) Math.PI / 180F);
        float pitchRad = pitch * ((float) Math.PI / 180F);
        return new class_243(-class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad), -class_3532.method_15374(pitchRad), class_3532.method_15362(yawRad) * class_3532.method_15362(pitchRad));
    }

    /** Launch speed, gravity per tick and the angle offset in degrees. */
    private record Ballistics(double speed, double gravity, float pitchOffset) {}
}
