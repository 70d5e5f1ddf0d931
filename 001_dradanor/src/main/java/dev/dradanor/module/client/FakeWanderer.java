/*
 * Moves a client-side player entity by its own simple physics, keeping position, fall speed,
 * pushes and facing in fields and copying them to the entity each call. The drivers tick (wander
 * near a home point and greet players), tickFormation (hold a spot and facing) and tickFight
 * (chase and circle a target) each pick a horizontal move, then run look, move and apply in that
 * order. stop runs the same step with no walking until the body settles. The first call of any
 * driver, knockback or push seeds the state from the entity through start. Timers count calls, so
 * each driver is meant to run once per tick.
 */
package dev.dradanor.module.client;

import dev.dradanor.module.larp.LarpProps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_745;

public final class FakeWanderer {
    /**
     * Horizontal speeds in blocks per tick; tick picks sneaking first, then sprinting, then
     * walking.
     */
    private static final double WALK_SPEED = 0.216;
    private static final double SPRINT_SPEED = 0.28;
    private static final double SNEAK_SPEED = 0.065;
    /**
     * Each airborne tick fallSpeed becomes (fallSpeed - GRAVITY) * DRAG; a jump at 0.42 gives
     * (0.42 - 0.08) * 0.98 = 0.3332 next.
     */
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;
    private static final double JUMP = 0.42;
    /**
     * Height the body may climb in one tick when walking into a wall.
     */
    private static final double STEP = 0.6;
    /**
     * boxAt builds a 0.6 wide, 1.8 tall box with pos at its bottom centre.
     */
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    /**
     * pickSomeone compares squared distance from pos against 10 * 10 = 100.
     */
    private static final double GREET_RANGE = 10.0;
    private static final double GREET_DISTANCE = 1.8;

    /**
     * Each tick the head closes HEAD_EASE of the remaining yaw gap, capped at 30 degrees: a 100
     * degree gap gives 40, cut to 30, while a 20 degree gap gives 8.
     */
    private static final float HEAD_TURN_SPEED = 30.0f;
    private static final float HEAD_EASE = 0.4f;
    private static final float BODY_TURN_SPEED = 10.0f;

    /**
     * The body is held within 70 degrees of the head, and walking is allowed only once the head is
     * within 20 degrees of where it wants to look.
     */
    private static final float MOST_HEAD_LEAD = 70.0f;
    private static final float FACING_ANGLE = 20.0f;

    /**
     * tick puts the body back home when it is more than radius + 6 blocks off horizontally or 10
     * blocks below home.
     */
    private static final double LOST_DISTANCE = 6.0;
    private static final double LOST_FALL = 10.0;
    /**
     * tickFormation thresholds: standing within 0.25, sprinting beyond 3, moving at 0.4 beyond 8,
     * and a teleport beyond 48 blocks or 32 below.
     */
    private static final double SPOT_REACHED = 0.25;
    private static final double HURRY_DISTANCE = 3.0;
    private static final double CATCH_UP_DISTANCE = 8.0;
    private static final double CATCH_UP_SPEED = 0.4;
    private static final double SPOT_LOST_DISTANCE = 48.0;
    private static final double SPOT_LOST_FALL = 32.0;
    private static final int MOST_STUCK_TICKS = 40;

    /**
     * Milliseconds of wall-clock time, so a player is greeted again at most once per 45 seconds.
     */
    private static final long GREET_COOLDOWN = 45000L;

    private static final int GREET_TICKS = 30;

    /**
     * A walk ends after 160 ticks, or after more than 15 ticks of being blocked.
     */
    private static final int MOST_WALK_TICKS = 160;
    private static final int MOST_BLOCKED_TICKS = 15;

    private final Random random = new Random();
    /**
     * Last greeting time per player id, read by pickSomeone and written by arrive.
     */
    private final Map<UUID, Long> greeted = new HashMap<>();

    // Motion ------------------------------------------------------------------------------------------------------------------------------

    private class_243 pos;
    /**
     * Positive rises; while grounded it is held at -GRAVITY so the next collision test still finds
     * the ground.
     */
    private double fallSpeed;
    private boolean grounded = true;

    /**
     * Body yaw, head yaw and pitch in degrees, written to the entity by apply.
     */
    private float yaw;
    private float headYaw;
    private float pitch;

    // Wandering --------------------------------------------------------------------------------------------------------------------------

    private class_243 walkTo;
    /**
     * While set, tick recomputes walkTo beside this player each tick.
     */
    private class_1657 goingToGreet;
    private class_1657 lookingAt;
    /**
     * While positive, talkingTo reports lookingAt and tick only looks, skipping walking and
     * idling.
     */
    private int lookTicks;
    private boolean greeting;
    /**
     * Ticks left to idle before pickWhatsNext chooses a new walk.
     */
    private int wait = 5;
    private int walkTicks;
    private int blockedTicks;
    private int sneakTicks;
    private boolean sprinting;
    private boolean wantsJump;
    private boolean moving;
    /**
     * Outside horizontal velocity from knockback or push, added on top of walking in move and
     * decayed there.
     */
    private double pushX;
    private double pushZ;
    /**
     * NaN means no fixed facing; tickFormation sets a yaw that look uses while standing still.
     */
    private float faceYaw = Float.NaN;
    private int stuckTicks;

    /** The player this brain is looking at right now, if any. */
    class_1657 talkingTo() {
        return lookTicks > 0 ? lookingAt : null;
    }

    /** Stop wandering and look at somebody for the given number of ticks. */
    void lookAt(class_1657 player, int ticks) {
        // Clearing the walk makes the next tick take the looking branch.
        lookingAt = player;
        lookTicks = ticks;
        walkTo = null;
        goingToGreet = null;
        wait = Math.max(wait, ticks);
    }

    /** Wanders around the home point, now and then walking up to a nearby player to greet them. */
    void tick(class_745 self, class_638 world, class_243 home, double radius,
              List<? extends class_1657> players, Consumer<class_1657> onGreet) {
        if (pos == null) {
            start(self, world);
        }

        // moving lets a later stop do its work; clearing faceYaw lets an idle head keep its
        // current yaw.
        moving = true;
        faceYaw = Float.NaN;

        // If the world check on pos's block fails, the tick ends before any movement or apply.
        if (!world.method_22340(class_2338.method_49638(pos))) return;

        // Wandered too far off or fell down - go back home.
        if (Math.hypot(pos.field_1352 - home.field_1352, pos.field_1350 - home.field_1350) > radius + LOST_DISTANCE || pos.field_1351 < home.field_1351 - LOST_FALL) {
            // With radius 8, a body 14.5 blocks off horizontally passes 8 + 6 = 14 and jumps back
            // to home.
            pos = home;
            fallSpeed = 0;
            walkTo = null;
            goingToGreet = null;
        }

        if (sneakTicks > 0) sneakTicks--;
        // Jump intent lasts one tick; only the branches below set it again.
        wantsJump = false;

        double moveX = 0, moveZ = 0;

        if (lookTicks > 0) {
            lookTicks--;

            // Ends the look early when either check on the target fails.
            if (lookingAt == null || lookingAt.method_31481() || lookingAt.method_29504()) lookTicks = 0;
            else if (greeting) {
                // Crouch, hop and swing while greeting
                if (lookTicks % 6 < 3) sneakTicks = 1;
                if (random.nextInt(14) == 0) wantsJump = true;
                if (random.nextInt(16) == 0) self.method_6104(class_1268.field_5808);
            }
            // When the look runs out, greeting stops and the body idles for 5 to 19 ticks.
            if (lookTicks == 0) {
                greeting = false;
                wait = 5 + random.nextInt(15);
            }
        }

        else if (walkTo != null) {
            if (goingToGreet != null) {
                // 196 is 14 squared, so a target more than 14 blocks away ends the greeting walk.
                if (goingToGreet.method_31481() || goingToGreet.method_29504() || goingToGreet.method_5707(pos) > 196.0) {
                    goingToGreet = null;
                    walkTo = null;
                }
                else walkTo = besideOf(goingToGreet);
            }

            if (walkTo != null) {
                double dx = walkTo.field_1352 - pos.field_1352;
                double DZ = walkTo.field_1350 - pos.field_1350;
                double distance = Math.hypot(dx, DZ);

                // Arrival, timeout and being blocked all go through arrive, which greets only when
                // the walk was not blocked; walkTicks counts up here only.
                if (distance < (goingToGreet != null ? 0.6 : 1.0) || ++walkTicks > MOST_WALK_TICKS || blockedTicks > MOST_BLOCKED_TICKS) arrive(self, onGreet);
                else {
                    // Dividing by distance gives a unit direction: dx 3, dz 4 and walking speed
                    // give moveX 0.1296 and moveZ 0.1728.
                    double speed = sneakTicks > 0 ? SNEAK_SPEED : sprinting ? SPRINT_SPEED : WALK_SPEED;
                    moveX = dx / distance * speed;
                    moveZ = DZ / distance * speed;

                    // 1 in 40 ticks a hop, 1 in 240 a sneak lasting 6 to 15 ticks.
                    if (random.nextInt(40) == 0) wantsJump = true;
                    if (random.nextInt(240) == 0) sneakTicks = 6 + random.nextInt(10);
                }
            }
        }

        else if (--wait <= 0) pickWhatsNext(self, home, radius, players);
        else if (random.nextInt(25) == 0) {
            // While idling, 1 in 25 ticks brings either a hop or a sneak of 6 to 19 ticks.
            if (random.nextBoolean()) wantsJump = true;
            else sneakTicks = 6 + random.nextInt(14);
        }

        // Until the head faces within 20 degrees of the walk direction, the body turns in place.
        if (!look(self, moveX, moveZ)) moveX = moveZ = 0;

        move(self, world, moveX, moveZ);
        apply(self);
    }

    /** Walks to the given spot and faces the given direction while standing there. Greeting, sneaking and random jumps are switched off. */
    public void tickFormation(class_745 self, class_638 world, class_243 spot, float facing) {
        if (pos == null) start(self, world);

        moving = true;

        if (!world.method_22340(class_2338.method_49638(pos))) return;
        // Only used by look while no move is wanted, so the facing applies once the spot is
        // reached.
        faceYaw = facing;

        // Greeting, looking, sneaking and jumping are cleared every call, overriding anything tick
        // left behind.
        goingToGreet = null;
        lookTicks = 0;
        greeting = false;
        sneakTicks = 0;
        wantsJump = false;

        double dx = spot.field_1352 - pos.field_1352;
        double DZ = spot.field_1350 - pos.field_1350;
        double distance = Math.hypot(dx, DZ);

        // Far off or fallen far: putAt places the body on the spot, and the zeroed distance makes
        // it stand this tick.
        if (distance > SPOT_LOST_DISTANCE || pos.field_1351 < spot.field_1351 - SPOT_LOST_FALL) {
            putAt(self, world, spot);
            dx = distance = DZ = 0;
        }

        double moveX = 0, moveZ = 0;

        if (distance > SPOT_REACHED) {
            sprinting = distance > HURRY_DISTANCE;
            // walkTo is set only so apply shows sprinting.
            walkTo = spot;

            // 0.4 beyond 8 blocks, sprint speed beyond 3, walking speed otherwise.
            double speed = Math.min(distance, distance > CATCH_UP_DISTANCE ? CATCH_UP_SPEED : sprinting ? SPRINT_SPEED : WALK_SPEED);
            moveX = dx / distance * speed;
            moveZ = DZ / distance * speed;
        }
        else {
            sprinting = false;
            walkTo = null;
            stuckTicks = 0;
        }

        if (!look(self, moveX, moveZ)) moveX = moveZ = 0;

        // Kept to measure how far move really went.
        class_243 before = pos;
        move(self, world, moveX, moveZ);

        // Stuck for too long - put it right on the spot
        if (moveX != 0 || moveZ != 0) {
            // Moving under 0.01 blocks while trying counts as stuck; after more than 40 such ticks
            // the body is placed on the spot.
            if (Math.hypot(pos.field_1352 - before.field_1352, pos.field_1350 - before.field_1350) < 0.01) {
                if (++stuckTicks > MOST_STUCK_TICKS) putAt(self, world, spot);
            }
            else stuckTicks = 0;
        }

        apply(self);
    }

    // ---- fight handling ------------------------------------------------------

    private int strafeDir = 1;
    private int strafeTicks;

    /** Chases and circles the target; returns whether the target is in reach. */
    boolean tickFight(class_745 self, class_638 world, class_1657 target) {
        if (pos == null) start(self, world);

        moving = true;
        faceYaw = Float.NaN;
        // Wandering and greeting state are cleared so tick does not resume an old walk.
        walkTo = null;
        goingToGreet = null;
        greeting = false;
        sneakTicks = 0;
        wantsJump = false;

        if (!world.method_22340(class_2338.method_49638(pos))) return false;

        lookingAt = target;
        // Two ticks keeps look aimed at the target; each call sets it again.
        lookTicks = 2;

        double dx = target.method_23317() - pos.field_1352;
        double DZ = target.method_23321() - pos.field_1350;
        // The floor keeps the divisions below from dividing by zero when directly above or below.
        double distance = Math.max(0.0001, Math.hypot(dx, DZ));

        double moveX, moveZ;

        // Chase beyond 2.6 blocks, sprinting beyond 4.
        if (distance > 2.6) {
            sprinting = distance > 4.0;

            double speed = sprinting ? SPRINT_SPEED : WALK_SPEED;
            moveX = dx / distance * speed;
            moveZ = DZ / distance * speed;
        }
        else {
            sprinting = false;

            // The strafe direction is re-rolled every 10 to 34 ticks.
            if (--strafeTicks <= 0) {
                strafeDir = random.nextBoolean() ? 1 : -1;
                strafeTicks = 10 + random.nextInt(25);
            }

            // (-dz, dx) is the direction turned 90 degrees: with the target 2 blocks along +x,
            // moveX is 0 and moveZ is 0.1512 times strafeDir.
            double speed = 0.1512;

            // Strafe sideways around the target
            moveX = (-DZ / distance) * speed * strafeDir;
            moveZ = (dx / distance) * speed * strafeDir;

            // Back off a little when too close
            if (distance < 1.6) {
                // Under 1.6 blocks a 0.12 step straight away from the target is added to the
                // strafe.
                moveX -= (dx / distance) * 0.12;
                moveZ -= (DZ / distance) * 0.12;
            }
        }

        if (grounded && random.nextInt(16) == 0) wantsJump = true;

        // The facing result is ignored, so the body keeps moving while it turns.
        look(self, moveX, moveZ);
        move(self, world, moveX, moveZ);
        apply(self);

        // Vertical distance counts too
        return distance < 3.0 && Math.abs(target.method_23318() - pos.field_1351) < 2.5;
    }

    boolean falling() {
        // Grounded bodies hold a negative fallSpeed, so the grounded check keeps them from
        // counting as falling.
        return !grounded && fallSpeed < 0;
    }

    private void putAt(class_745 self, class_638 world, class_243 spot) {
        // Tries the spot and up to 8 blocks above it; if none is free, pos stays as it was.
        stuckTicks = 0;

        class_243 free = spot;

        for (int up = 0; up < 8 && !free(self, world, boxAt(free)); up++)
            free = free.method_1031(0, 1, 0);

        if (!free(self, world, boxAt(free))) return;

        pos = free;
        fallSpeed = 0;
    }

    /** Brings the body to rest while it is not being driven. */
    void stop(class_745 self, class_638 world) {
        // Once resting, calls do nothing until a driver, push or knockback sets moving again.
        if (!moving) return;

        walkTo = null;
        goingToGreet = null;
        lookTicks = 0;
        greeting = false;
        sneakTicks = 0;
        sprinting = false;
        wantsJump = false;
        move(self, world, 0, 0);
        look(self, 0, 0);
        apply(self);

        // Each call is one physics step with no walking, so a push or fall plays out over several
        // calls before moving clears.
        if (grounded && pushX == 0 && pushZ == 0) moving = false;
    }

    private void start(class_745 self, class_638 world) {
        // Pitch is not seeded and starts at 0; the body is lifted up to 8 blocks until its box is
        // free.
        pos = self.method_73189();
        yaw = self.method_36454();
        headYaw = yaw;

        for (int up = 0; up < 8 && !free(self, world, boxAt(pos)); up++)
            pos = pos.method_1031(0, 1, 0);
    }

    private void pickWhatsNext(class_745 self, class_243 home, double radius, List<? extends class_1657> players) {
        walkTicks = 0;
        blockedTicks = 0;
        // 1 in 5 walks are sprints, and 1 in 6 try a greeting before falling back to a random
        // spot.
        sprinting = random.nextInt(5) == 0;

        if (random.nextInt(6) == 0) {
            class_1657 someone = pickSomeone(self, home, radius, players);
            if (someone != null) {
                goingToGreet = someone;
                walkTo = besideOf(someone);
                return;
            }
        }

        double angle = random.nextDouble() * Math.PI * 2;
        // The square root spreads spots evenly over the disc around home: a draw of 0.25 gives
        // half the radius.
        double far = Math.sqrt(random.nextDouble()) * radius;
        walkTo = home.method_1031(Math.cos(angle) * far, 0, Math.sin(angle) * far);
    }

    private class_1657 pickSomeone(class_745 self, class_243 home, double radius, List<? extends class_1657> players) {
        long now = System.currentTimeMillis();
        List<class_1657> choices = new ArrayList<>();

        for (class_1657 player : players) {
            if (player.method_5667().equals(self.method_5667())) continue;
            if (player.method_29504() || player.method_7325()) continue;
            // Distance is from the body's position, not from home.
            if (player.method_5707(pos) > GREET_RANGE * GREET_RANGE) continue;
            // Players must stand within radius + 5 of home, one block inside the limit at which
            // tick sends the body home.
            if (Math.hypot(player.method_23317() - home.field_1352, player.method_23321() - home.field_1350) > radius + LOST_DISTANCE - 1.0) continue;

            // A player with no entry defaults to 0 and passes the cooldown.
            if (now - greeted.getOrDefault(player.method_5667(), 0L) < GREET_COOLDOWN) continue;
            choices.add(player);
        }
        return choices.isEmpty() ? null : choices.get(random.nextInt(choices.size()));
    }

    private class_243 besideOf(class_1657 player) {
        // Beside the player, on the side we are coming from
        class_243 away = pos.method_1020(player.method_73189());
        double distance = Math.hypot(away.field_1352, away.field_1350);

        // Directly above or below gives no direction, so the player's own position is used.
        if (distance < 0.01) return player.method_73189();

        return player.method_73189().method_1031(away.field_1352 / distance * GREET_DISTANCE, 0, away.field_1350 / distance * GREET_DISTANCE);
    }

    private void arrive(class_745 self, Consumer<class_1657> onGreet) {
        walkTo = null;
        sprinting = false;

        // A walk ended by being blocked is not a greeting, even if it was heading to a player.
        if (goingToGreet != null && blockedTicks <= MOST_BLOCKED_TICKS) {
            // The time is recorded before onGreet runs.
            greeted.put(goingToGreet.method_5667(), System.currentTimeMillis());

            lookingAt = goingToGreet;
            lookTicks = GREET_TICKS;
            greeting = true;
            onGreet.accept(goingToGreet);
        }

        else {
            // Otherwise idle 3 to 22 ticks, with a hop 1 in 3 times.
            wait = 3 + random.nextInt(20);
            if (random.nextInt(3) == 0) wantsJump = true;
        }

        goingToGreet = null;
    }

    void knockback(class_745 self, class_638 world, double strength, double dirX, double dirZ) {
        // Strength is scaled by one minus an attribute value read from the entity; a value of 1 or
        // more cancels the knockback.
        strength *= 1.0 - self.method_45325(class_5134.field_23718);

        double length = Math.hypot(dirX, dirZ);
        if (strength <= 0 || length < 0.00001) return;

        if (pos == null) start(self, world);

        // Push goes against the given direction and halves any earlier push: strength 0.4 along +x
        // leaves pushX at half its old value minus 0.4.
        pushX = pushX / 2 - (dirX / length) * strength;
        pushZ = pushZ / 2 - (dirZ / length) * strength;

        // A lift of up to 0.4 only when on the ground.
        if (grounded || self.method_24828()) fallSpeed = Math.min(0.4, Math.max(fallSpeed, 0) / 2 + strength);

        moving = true;
    }

    void push(class_745 self, class_638 world, class_243 impulse) {
        if (pos == null) start(self, world);
        pushX += impulse.field_1352;
        pushZ += impulse.field_1350;
        // Any downward speed is dropped before the impulse's vertical part is added.
        fallSpeed = Math.max(fallSpeed, 0) + impulse.field_1351;
        moving = true;
    }

    // Movement ----------------------------------------------------------------------------------------------------------------------------------

    private void move(class_745 self, class_638 world, double moveX, double moveZ) {
        // Jumps start only from the ground.
        if (wantsJump && grounded) fallSpeed = JUMP;

        // Refuse to walk into liquid or off a drop, and count it as blocked
        if ((moveX != 0 || moveZ != 0) && unsafe(self, world, moveX, moveZ)) {
            moveX = moveZ = 0;
            // More than 15 makes tick end the walk on its next tick, and arrive then treats a
            // greeting walk as failed.
            blockedTicks = MOST_BLOCKED_TICKS + 1;
        }

        // Captured before pushes are added, so being pushed into a wall never counts as blocked or
        // triggers a step.
        boolean walking = moveX != 0 || moveZ != 0;
        moveX += pushX;
        moveZ += pushZ;

        class_238 box = boxAt(pos);

        class_243 wanted =  new class_243(moveX, fallSpeed, moveZ);
        // Collision is resolved with class_1297.method_20736 against the world plus the shapes
        // from LarpProps.shapes around the swept box grown by 1.
        class_243 moved = class_1297.method_20736(self, wanted, box, world, LarpProps.shapes(self, box.method_18804(wanted).method_1014(1.0)));

        // An axis counts as hit when collision shortened it.
        boolean hitWall = Math.abs(moved.field_1352 - moveX) > 0.000001 || Math.abs(moved.field_1350 - moveZ) > 0.000001;

        // Push on a cut axis is dropped so it does not keep pressing into the wall.
        if (Math.abs(moved.field_1352 - moveX) > 0.000001) pushX = 0;
        if (Math.abs(moved.field_1350 - moveZ) > 0.000001) pushZ = 0;

        boolean jumpNext = false;
        if (hitWall && walking) {
            blockedTicks++;
            if (grounded) {
                // A step needs both the raised target box and the box extended up in place to be
                // free; the move then becomes (moveX, 0.6, moveZ).
                class_243 stepped = pos.method_1031(moveX, STEP, moveZ);

                // Step up if there is room, otherwise jump
                if (free(self, world, boxAt(stepped)) && free(self, world, box.method_1012(0, STEP, 0))) moved = new class_243(moveX, STEP, moveZ);
                else jumpNext = true;
            }
        }

        // Grounded means the body was moving down and collision stopped it short: fallSpeed -0.08
        // with moved y 0 counts.
        grounded = fallSpeed < 0 && moved.field_1351 > fallSpeed + 0.000001;
        // A ceiling also zeroes it: rising 0.3332 but moving only 0.1 gives moved y below
        // fallSpeed.
        if (grounded || moved.field_1351 < fallSpeed - 0.000001) fallSpeed = 0;
        else fallSpeed = (fallSpeed - GRAVITY) * DRAG;
        if (grounded) fallSpeed = -GRAVITY;
        // A wall it cannot step over turns into a jump on the next tick.
        if (jumpNext) fallSpeed = JUMP;

        pos = pos.method_1019(moved);

        // Pushes shrink by 0.546 per tick on the ground and 0.91 in the air, dropping to 0 under
        // 0.003: 0.4 on the ground goes 0.2184, then 0.119.
        double friction = grounded ? 0.546 : 0.91;
        pushX = Math.abs(pushX * friction) < 0.003 ? 0 : pushX * friction;
        pushZ = Math.abs(pushZ * friction) < 0.003 ? 0 : pushZ * friction;
    }

    /** Liquid ahead, or a drop of more than a few blocks. */
    private boolean unsafe(class_745 self, class_638 world, double moveX, double moveZ) {
        class_243 next = pos.method_1031(moveX, 0, moveZ);

        // Any fluid at the block holding the next position blocks the move.
        if (!world.method_8316(class_2338.method_49638(next)).method_15769()) return true;
        // The drop is judged only on the ground: if the box at the next position extended 3.5 down
        // is all free, there is nothing to stand on.
        return grounded && free(self, world, boxAt(next).method_1012(0, -3.5, 0));
    }

    private static boolean free(class_745 self, class_638 world, class_238 box) {
        // Both the world check and LarpProps.clear must pass.
        return world.method_8587(self, box) && LarpProps.clear(self, box);
    }

    private static class_238 boxAt(class_243 pos) {
        return new class_238(pos.field_1352 - HALF_WIDTH, pos.field_1351, pos.field_1350 - HALF_WIDTH, pos.field_1352 + HALF_WIDTH,
                pos.field_1351 + HEIGHT, pos.field_1350 + HALF_WIDTH);
    }

    /** Turns the head toward where it wants to look and lets the body follow behind it. Returns false while the head is still more than 20 degrees off. */
    private boolean look(class_745 self, double moveX, double moveZ) {

        float wantedYaw = headYaw;
        float wantedPitch = 0;

        // 57.2957763671875 converts radians to degrees, and the -90 turns the atan2 angle into
        // yaw: a target straight along +z gives yaw 0.
        if (lookTicks > 0 && lookingAt != null) {
            class_243 eyes = pos.method_1031(0, self.method_5751(), 0);
            class_243 to = lookingAt.method_33571().method_1020(eyes);
            wantedYaw = (float)(class_3532.method_15349(to.field_1350, to.field_1352) * 57.2957763671875) - 90.0f;
            wantedPitch = (float)-(class_3532.method_15349(to.field_1351, Math.hypot(to.field_1352, to.field_1350)) * 57.2957763671875);
        }
        else if (moveX == 0 && moveZ == 0) {
            // Standing with no look target, the head keeps its yaw unless a facing is set.
            if (!Float.isNaN(faceYaw)) wantedYaw = faceYaw;
        }
        else wantedYaw = (float)(class_3532.method_15349(moveZ, moveX) * 57.2957763671875) - 90.0f;

        // The gap is wrapped to -180..180 first, so the head always turns the short way.
        headYaw += class_3532.method_15363(class_3532.method_15393(wantedYaw - headYaw) * HEAD_EASE, -HEAD_TURN_SPEED, HEAD_TURN_SPEED);
        // Pitch moves straight toward its goal by at most 30 degrees per tick.
        pitch = class_3532.method_15348(pitch, wantedPitch, HEAD_TURN_SPEED);

        // The body trails by at most 10 degrees per tick; with the head swung to 100 and the body
        // at 0, it moves to 10, the lead of 90 is too much, and it is pulled to 30.
        yaw = class_3532.method_15388(yaw, headYaw, BODY_TURN_SPEED);
        float lead = class_3532.method_15393(headYaw - yaw);

        if (Math.abs(lead) > MOST_HEAD_LEAD) yaw = headYaw - Math.signum(lead) * MOST_HEAD_LEAD;
        // Measured after this tick's turn, so a body can start walking the same tick its head
        // arrives.
        return Math.abs(class_3532.method_15393(wantedYaw - headYaw)) < FACING_ANGLE;
    }

    private void apply(class_745 self) {
        boolean sneaking = sneakTicks > 0;

        self.method_5660(sneaking);
        self.method_18380(sneaking ? class_4050.field_18081 : class_4050.field_18076);
        // Sprinting shows only while there is a walk target, so tickFight's sprinting never
        // reaches the entity.
        self.method_5728(sprinting && walkTo != null);
        self.method_24830(grounded);

        // Position and rotation go to the entity last, after all state for the tick is settled.
        self.method_66233().method_66267(pos, yaw, pitch);
        self.method_5683(headYaw, 3);
    }
}
