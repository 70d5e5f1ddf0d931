package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.lb.RotationSettings;
import dev.dradanor.mixin.ClientPlayerEntityAccessor;
import dev.dradanor.mixin.InputAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.FreeLook;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MoveFix;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Rotation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.class_10185;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2846;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Base for the legit box modules. Subclasses give the shape of the box; this places the missing
 * blocks one at a time, turning your real head and walking with the real keys.
 */
public abstract class LegitBoxModule extends dev.dradanor.module.Module {

    private static final int ROTATION_PRIORITY = 72;
    private static final int HAND_BACK_TICKS = 3;
    /** Longest a fight turn may last before it ends. */
    private static final int FIGHT_TICKS_UNUSED_GUARD = 0;
    private static final int MAX_TURN_TICKS = 14;
    /** Ticks after a fight turn during which a new turn waits while the weapon has some charge. */
    private static final int FIGHT_TICKS = 8;

    private final BoolSetting anyBlock = add(new BoolSetting("Any Block",
            "Use any solid block when out of obsidian (the toughest one you have)", true));
    private final BoolSetting center = add(new BoolSetting("Center",
            "Step onto the middle of your block first (sneaking, real keys) so it's four blocks round you, not up to eight", true));
    private final BoolSetting leaveOff = add(new BoolSetting("Off When You Leave",
            "Turn off once you walk or jump off the block it boxed", true));
    private final BoolSetting jump = add(new BoolSetting("Jump",
            "Jump when a block it needs (like the roof's support) can only be seen from higher up", true));
    private final BoolSetting realLook = add(new BoolSetting("Real Look",
            "Really turn your head to each block (no silent rotation), with free look so you can still look anywhere", true));
    private final BoolSetting thirdPerson = (BoolSetting) add(new BoolSetting("Third Person",
            "Switch to third person while Real Look turns your head", false)).visibleWhen(realLook::get);
    private final BoolSetting autoOffhand = add(new BoolSetting("Auto Offhand",
            "Put your blocks in your offhand the way you would (select them, press swap hands, back to your sword), "
                    + "so you keep the sword in hand while it places. Never swaps out a totem", false));
    private final NumberSetting flickSpeed = add(new NumberSetting("Flick Speed",
            "How fast your view flicks onto each block: turned every frame in whole mouse steps at your "
                    + "sensitivity, easing in as it arrives", 45.0, 4.0, 80.0, 1.0));
    private final RotationSettings rotations = new RotationSettings(s -> add(s), () -> !realLook.get(), 45.0f);
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight the blocks still to place", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color", "Highlight colour", 0x4055AAFF))
            .visibleWhen(render::get);

    private Set<class_2338> positions = Set.of();
    private class_2338 home;
    private boolean working;
    private boolean needJump;
    private boolean centering;
    /** The block worked at right now; onInput only jumps while there is none. */
    private class_2338 aimingAt;
    private class_2338 committed;
    private class_243 aimPoint;
    private long lastFrame;
    private double yawCarry;
    private double pitchCarry;
    private int originalSlot = -1;
    private int lastSlot = -1;
    private int sinceSwitch;
    private int offhandStep;
    /** Ticks into a turn to a block mid-fight; 0 when not turning. */
    private int turnTicks;
    private int fightTicks;
    private boolean restoreNext;
    private boolean turnEndedThisTick;
    /** The first tick of a fight turn doesn't click yet. */
    private boolean clickBlocked;

    protected LegitBoxModule(String name, String description) {
        super(name, description, Category.LEGIT);
    }

    /** The blocks making up the box, from the columns it stands on and the floor y. */
    protected abstract Set<class_2338> shape(Set<class_2338> columns, int floorY);

    @Override
    protected void onEnable() {
        home = null;
        committed = null;
        fightTicks = 0;
        turnTicks = 0;
    }

    @Override
    protected void onDisable() {
        positions = Set.of();
        centering = false;
        working = false;
        aimPoint = null;
        restoreSlot();
    }

    @Override
    public String getInfo() {
        if (positions.isEmpty()) return null;
        int left = 0;
        for (class_2338 pos : positions) {
            if (mc.field_1687 != null && mc.field_1687.method_8320(pos).method_45474()) left++;
        }
        return left == 0 ? "Done" : String.valueOf(left);
    }

    /** Other modules work around us while we're placing, not while we'd be idle. */
    public boolean isBusy() {
        return isEnabled() && (offhandStep > 0 || (working && (!fighting() || turnTicks > 0 || turnEndedThisTick)));
    }

    /** True while Legit Aura is on and has a target; the blocks then come out between swings. */
    private boolean fighting() {
        return DradaNor.getModules().get(LegitAuraModule.class).isEnabled()
                && DradaNor.getModules().get(LegitAuraModule.class).getTarget() != null;
    }

    /** Ticks until the held weapon is fully charged. */
    private int ticksToCharged() {
        return (int) Math.ceil((1.0f - mc.field_1724.method_7261(0.5f)) * mc.field_1724.method_7279());
    }

    /** Ends a fight turn: the slot goes back next tick and new turns wait a few ticks. */
    private void endTurn() {
        if (turnTicks == 0) return;
        turnTicks = 0;
        fightTicks = FIGHT_TICKS;
        restoreNext = true;
        turnEndedThisTick = true;
    }

    /** Every block column your feet overlap. */
    private Set<class_2338> columns(class_238 box, int floorY) {
        Set<class_2338> columns = new LinkedHashSet<>();
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320 - 1.0E-4); x++) {
            for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324 - 1.0E-4); z++) {
                columns.add(new class_2338(x, floorY, z));
            }
        }
        return columns;
    }

    /** Adds a support for each missing block that has nothing to be placed against: the block
     *  under it, or for a roof block over your own columns, the block beside it. */
    private Set<class_2338> withSupports(Set<class_2338> shape, Set<class_2338> columns, int floorY) {
        Set<class_2338> result = new LinkedHashSet<>();
        class_2350 facing = class_2350.method_10150(FreeLook.yaw());
        for (class_2338 pos : shape) {
            if (mc.field_1687.method_8320(pos).method_45474() && BlockUtil.getPlacement(pos, false) == null) {
                // a roof block over your own column: support it from the side you face, or the next one
                if (pos.method_10264() == floorY + 2 && columns.contains(pos.method_10087(2))) {
                    class_2338 side = pos.method_10093(facing);
                    if (columns.contains(side.method_10087(2))) side = pos.method_10093(facing.method_10170());
                    result.add(side);
                } else if (!shape.contains(pos.method_10074())) result.add(pos.method_10074());
            }
            result.add(pos);
        }
        return result;
    }

    @Override
    public void onTick() {
        working = false;
        turnEndedThisTick = false;
        aimingAt = null;
        needJump = false;
        aimPoint = null;
        centering = false;
        if (nullCheck()) return;

        // the slot picked for a fight turn goes back one tick after the turn ends
        if (restoreNext) {
            restoreNext = false;
            restoreSlot();
        }
        // count the ticks since the hotbar slot last changed
        int selected = mc.field_1724.method_31548().method_67532();
        if (selected != lastSlot) {
            lastSlot = selected;
            sinceSwitch = 0;
        } else {
            sinceSwitch++;
        }

        if (autoOffhandTick()) return;

        // the block you first stand on is the one boxed
        class_2338 standing = class_2338.method_49637(mc.field_1724.method_23317(), mc.field_1724.method_23318() + 0.2, mc.field_1724.method_23321());
        if (mc.field_1724.method_24828()) {
            if (home == null) home = standing;
            else if (leaveOff.get() && (standing.method_10263() != home.method_10263() || standing.method_10260() != home.method_10260() || Math.abs(standing.method_10264() - home.method_10264()) > 0)) {
                setEnabled(false); // the block under you isn't the one it was boxing
                return;
            }
        }
        if (home == null) return;

        class_238 box = mc.field_1724.method_5829();
        Set<class_2338> columns = columns(box, home.method_10264());
        boolean offCentre = Math.abs(mc.field_1724.method_23317() - (home.method_10263() + 0.5)) > 0.18
                || Math.abs(mc.field_1724.method_23321() - (home.method_10260() + 0.5)) > 0.18;
        if (center.get() && columns.size() > 1 && mc.field_1724.method_24828()) {
            // standing across several columns: walk to the middle first, showing the wide shape meanwhile
            centering = true;
            positions = withSupports(shape(columns, home.method_10264()), columns, home.method_10264());
            if (offCentre) return;
        }
        if (center.get()) columns = Set.of(home);

        positions = withSupports(shape(columns, home.method_10264()), columns, home.method_10264());
        List<class_2338> missing = new ArrayList<>();
        for (class_2338 pos : positions) {
            if (mc.field_1687.method_8320(pos).method_45474() && !BlockUtil.hasBlockingEntity(pos, false)) missing.add(pos);
        }
        if (missing.isEmpty() || bestBlock() == null) {
            turnTicks = 0;
            restoreSlot();
            return;
        }
        working = true;

        // while fighting, place only between swings: a turn starts once the weapon has little
        // charge, and ends when it runs too long or the weapon is nearly charged again
        if (fighting()) {
            if (turnTicks == 0) {
                float window = offhandBlocks() ? 0.6f : 0.35f;
                float charge = mc.field_1724.method_7261(0.5f);
                if (fightTicks > 0) {
                    // just after a turn, wait while the weapon has some charge
                    fightTicks--;
                    if (charge > 0.3f) return;
                    fightTicks = 0;
                }
                if (charge > window) return; // crit imminent, let it land
                turnTicks = 1;
                clickBlocked = true;
            } else {
                clickBlocked = false;
                if (++turnTicks > MAX_TURN_TICKS
                        || (turnTicks > 2 && ticksToCharged() <= HAND_BACK_TICKS)) {
                    endTurn();
                    return;
                }
            }
        } else clickBlocked = false;

        // free look only outside fights
        if (realLook.get() && !fighting()) FreeLook.hold(thirdPerson.get());
        // no placing while using an item or in a screen
        if (mc.field_1724.method_6115() || Mc.screen() != null) return;
        boolean placed = placeAll(missing);
        // the last missing block placed ends the fight turn
        if (placed && fighting() && missing.size() == 1) endTurn();
        return;
    }

    private boolean isBoxBlock(class_1799 stack) {
        // obsidian always counts; other full blocks only with Any Block
        if (stack.method_31574(class_1802.field_8281) || stack.method_31574(class_1802.field_22421)) return true;
        if (!anyBlock.get() || !(stack.method_7909() instanceof class_1747 item)) return false;
        class_2248 block = item.method_7711();
        return !(block instanceof class_2346) && !(block instanceof class_2237)
                && block.method_9564().method_26234(mc.field_1687, class_2338.field_10980);
    }

    private static float resistance(class_1799 stack) {
        return ((class_1747) stack.method_7909()).method_7711().method_9520();
    }

    /** The most blast resistant box block in the offhand or the hotbar. */
    private class_1799 bestBlock() {
        class_1799 best = null;
        if (isBoxBlock(mc.field_1724.method_6079()))
            best = mc.field_1724.method_6079();
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (isBoxBlock(stack) && (best == null || resistance(stack) > resistance(best)))
                best = stack;
        }
        return best;
    }

    /** Whether the best block is the one in the offhand. */
    private boolean offhandBlocks() {
        class_1799 best = bestBlock();
        return best != null && best == mc.field_1724.method_6079();
    }

    private void restoreSlot() {
        if (originalSlot >= 0 && mc.field_1724 != null && mc.field_1724.method_31548().method_67532() != originalSlot) {
            InventoryUtil.select(originalSlot);
        }
        originalSlot = -1;
    }

    /** Makes the matching item the one that will be placed: from the offhand if it is there,
     *  else from a hotbar slot. True once it is ready to click. */
    private boolean ready(Predicate<class_1799> item) {
        if (item.test(mc.field_1724.method_6079()) && !item.test(mc.field_1724.method_6047())) {
            if (!(mc.field_1724.method_6047().method_7909() instanceof class_1747)) return sinceSwitch >= 1;
            // the main hand holds a block and would place it instead: move to a slot without one
            for (int i = 0; i < 9; i++)
                if (!(mc.field_1724.method_31548().method_5438(i).method_7909() instanceof class_1747)) {
                    InventoryUtil.select(i);
                    originalSlot = -1;
                    return false;
                }
        }
        int slot = InventoryUtil.findHotbar(item);
        if (slot < 0) return false;
        if (mc.field_1724.method_31548().method_67532() != slot) {
            if (originalSlot < 0) originalSlot = mc.field_1724.method_31548().method_67532();
            InventoryUtil.select(slot);
            lastSlot = slot;
            sinceSwitch = 0;
            return false;
        }
        // wait a tick after switching slots
        return sinceSwitch >= 1;
    }

    /**
     * Moves the best box block to the offhand the way a player would: select its slot, wait a
     * tick, swap hands, then go back to the old slot. Never swaps out a totem.
     * @return true while busy bringing them over
     */
    private boolean autoOffhandTick() {
        if (offhandStep == 2) { offhandStep = 0; restoreSlot(); return true; } // hotbar follows one tick after the hand swap
        if (!autoOffhand.get() || Mc.screen() != null || mc.field_1724.method_6115()) { offhandStep = 0; return false; }
        class_1799 offhand = mc.field_1724.method_6079();
        if (isBoxBlock(offhand) || offhand.method_31574(class_1802.field_8288)) { offhandStep = 0; return false; }
        int slot = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (isBoxBlock(stack) && (slot < 0 || resistance(stack) > resistance(mc.field_1724.method_31548().method_5438(slot))))
                slot = i;
        }
        if (slot < 0) { offhandStep = 0; return false; }
        if (mc.field_1724.method_31548().method_67532() != slot) {
            if (originalSlot < 0) originalSlot = mc.field_1724.method_31548().method_67532();
            InventoryUtil.select(slot);
            lastSlot = slot;
            sinceSwitch = 0;
            offhandStep = 1;
            return true;
        }
        if (sinceSwitch < 1) { offhandStep = 1; return true; } // wait a tick after switching
        // the swap hands key press
        mc.method_1562().method_52787(new class_2846(class_2846.class_2847.field_12969,
                class_2338.field_10980, class_2350.field_11033));
        offhandStep = 2;
        return true;
    }

    /** Places the first missing block in sight, lowest first; true once a click went out. */
    private boolean placeAll(List<class_2338> targets) {
        class_1799 block = bestBlock();
        if (block == null) return false;
        Predicate<class_1799> item = stack -> stack.method_31574(block.method_7909());

        // the block already aimed at is finished first
        if (committed != null) {
            if (targets.contains(committed) && mc.field_1687.method_8320(committed).method_45474()) {
                class_3965 planned = visiblePlacement(committed);
                if (planned != null) {
                    aimingAt = committed;
                    boolean placed = placeAimed(planned, item);
                    if (placed) committed = null;
                    return placed;
                }
            }
            committed = null;
        }

        class_243 look = class_243.method_1030(FreeLook.pitch(), FreeLook.yaw());
        class_243 eyes = mc.field_1724.method_33571();
        List<class_2338> ordered = new ArrayList<>(targets);
        ordered.sort((a, b) -> {
            // lower blocks first: they support the rest
            if (a.method_10264() != b.method_10264()) return Integer.compare(a.method_10264(), b.method_10264());
            // then the ones closest to where you look
            double da = look.method_1026(class_243.method_24953(a).method_1020(eyes).method_1029());
            double db = look.method_1026(class_243.method_24953(b).method_1020(eyes).method_1029());
            return Double.compare(db, da);
        });
        // a block hidden only by height is looked at, so a jump can reach it
        class_243 lookAt = null;
        for (class_2338 pos : ordered) {
            boolean jumpBefore = needJump;
            needJump = false;
            class_3965 planned = visiblePlacement(pos);
            boolean hidden = needJump;
            needJump |= jumpBefore;
            if (planned == null) {
                if (lookAt == null && hidden) lookAt = class_243.method_24953(pos);
                continue;
            }
            aimingAt = pos;
            boolean placed = placeAimed(planned, item);
            committed = placed ? null : pos;
            return placed;
        }
        if (lookAt != null) aim(lookAt);
        return false;
    }

    /** The nearest point on a solid neighbour's face that is within reach and in clear sight from
     *  your eyes; null when there is none. Sets needJump when faces are in reach but none is seen. */
    private class_3965 visiblePlacement(class_2338 pos) {
        class_243 eyes = mc.field_1724.method_33571();
        double reach = mc.field_1724.method_55754() - 0.3;
        boolean inReach = false;
        boolean anyNeighbour = false;
        class_3965 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbour = pos.method_10093(direction);
            if (mc.field_1687.method_8320(neighbour).method_45474()) continue;
            anyNeighbour = true;
            class_2350 face = direction.method_10153();
            class_243 middle = BlockUtil.faceCenter(neighbour, face);
            for (double[] offset : new double[][]{{0, 0}, {0.3, 0}, {-0.3, 0}, {0, 0.3}, {0, -0.3}, {0.3, 0.3}, {-0.3, -0.3}, {0.3, -0.3}, {-0.3, 0.3}}) {
                class_243 point = middle.method_1019(offset(face, offset[0], offset[1]));
                double distance = eyes.method_1022(point);
                if (distance > reach) continue;
                inReach = true;
                if (distance >= bestDistance) continue;
                // cast slightly past the face so the ray ends inside the neighbour
                class_243 through = point.method_1019(eyes.method_1020(point).method_1029().method_1021(-0.05));
                class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, through,
                        class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
                if (hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(neighbour)
                        && hit.method_17780() == face) {
                    best = new class_3965(point, face, neighbour, false);
                    bestDistance = distance;
                }
            }
        }
        // faces in reach but none in sight: jumping may help
        if (best == null && anyNeighbour && inReach) needJump = true;
        return best;
    }

    private static class_243 offset(class_2350 face, double a, double b) {
        return switch (face.method_10166()) {
            case field_11048 -> new class_243(0, a, b);
            case field_11052 -> new class_243(a, 0, b);
            case field_11051 -> new class_243(a, b, 0);
        };
    }

    private boolean frameAim() { return realLook.get() || fighting(); }

    /** Turns to the spot: on your screen every frame when Real Look or a fight owns your head,
     *  through the rotation manager otherwise. */
    private void aim(class_243 point) {
        if (frameAim()) { aimPoint = point; return; }
        DradaNor.getRotations().request(Rotation.between(mc.field_1724.method_33571(), point),
                ROTATION_PRIORITY, rotations, false);
    }

    /**
     * Carries the head to the aim point every frame, easing in as it arrives. It turns in whole
     * mouse counts at your sensitivity; the leftover below one count carries to the next frame.
     */
    @Override
    public void onFrame() {
        long now = System.nanoTime();
        float seconds = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1.0e9f);
        lastFrame = now;
        if (aimPoint == null || seconds <= 0 || mc.field_1724 == null || Mc.screen() != null) {
            pitchCarry = 0;
            yawCarry = 0;
            return;
        }
        float tickDelta = mc.method_61966().method_60637(true);
        Rotation wanted = Rotation.between(mc.field_1724.method_5836(tickDelta), aimPoint);
        double yawLeft = class_3532.method_15393(wanted.yaw() - mc.field_1724.method_36454());
        double pitchLeft = wanted.pitch() - mc.field_1724.method_36455();
        double follow = 1 - Math.exp(-flickSpeed.get() * seconds);
        // a hand settles with a little spread in it; quantization alone would move you too evenly
        double wobble = 0.85 + ThreadLocalRandom.current().nextDouble() * 0.3;
        double yawStep = yawLeft * follow * wobble + yawCarry;
        double pitchStep = pitchLeft * follow * wobble + pitchCarry;
        double sensitivity = mc.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        double degreesPerCount = sensitivity * sensitivity * sensitivity * 8.0 * 0.15;
        long yawCounts = Math.round(yawStep / degreesPerCount);
        long pitchCounts = Math.round(pitchStep / degreesPerCount);
        yawCarry = yawStep - yawCounts * degreesPerCount;
        pitchCarry = pitchStep - pitchCounts * degreesPerCount;
        if (yawCounts == 0 && pitchCounts == 0) return;
        float dYaw = (float) (yawCounts * degreesPerCount);
        float dPitch = (float) (pitchCounts * degreesPerCount);

        float pitch = class_3532.method_15363(mc.field_1724.method_36455() + dPitch, -90.0f, 90.0f);
        dPitch = pitch - mc.field_1724.method_36455();
        mc.field_1724.method_36456(mc.field_1724.method_36454() + dYaw);
        mc.field_1724.method_36457(pitch);
        mc.field_1724.field_5982 += dYaw;
        mc.field_1724.field_6004 += dPitch;
    }

    /** The rotation last sent to the server: the player's own when the head is turned on
     *  screen, else the rotation manager's. */
    private Rotation sentRotation() {
        if (frameAim()) {
            ClientPlayerEntityAccessor sent = (ClientPlayerEntityAccessor) mc.field_1724;
            return new Rotation(sent.dradanor$getLastYaw(), sent.dradanor$getLastPitch());
        }
        return DradaNor.getRotations().getServerRotation();
    }

    /** The block hit along the sent rotation, within reach; null if none. */
    private class_3965 seen() {
        class_243 eyes = mc.field_1724.method_33571();
        class_243 end = eyes.method_1019(sentRotation().toVector().method_1021(mc.field_1724.method_55754()));
        class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, end,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
        return hit.method_17783() == class_239.class_240.field_1332 ? hit : null;
    }

    /** Clicks only once the sent rotation looks at a face that places the planned block;
     *  until then it turns toward the planned point. */
    private boolean placeAimed(class_3965 planned, Predicate<class_1799> item) {
        class_3965 seen = seen();
        class_2338 wanted = planned.method_17777().method_10093(planned.method_17780());
        if (seen == null || !seen.method_17777().method_10093(seen.method_17780()).equals(wanted)) {
            aim(planned.method_17784());
            return false;
        }
        if (clickBlocked) return false;
        if (!ready(item)) return false;
        // the click goes where the sent rotation really looks
        class_3965 click = new class_3965(seen.method_17784(), seen.method_17780(), seen.method_17777(), false);
        class_1268 hand = item.test(mc.field_1724.method_6047()) ? class_1268.field_5808 : class_1268.field_5810;
        // with the block in the offhand, the main hand gets the first try, as in vanilla
        if (hand == class_1268.field_5810 && !mc.field_1724.method_6047().method_7960()
                && mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, click).method_23665()) {
            mc.field_1724.method_6104(class_1268.field_5808);
            return true;
        }
        if (mc.field_1761.method_2896(mc.field_1724, hand, click).method_23665())
            mc.field_1724.method_6104(hand);
        return true;
    }

    @Override
    public void onInput() {
        if (nullCheck() || home == null) return;
        var keys = mc.field_1724.field_3913.field_54155;
        boolean own = keys.comp_3159() || keys.comp_3160() || keys.comp_3161() || keys.comp_3162();
        if (centering && !own) {
            class_243 middle = new class_243(home.method_10263() + 0.5, mc.field_1724.method_23318(), home.method_10260() + 0.5);
            if (mc.field_1724.method_73189().method_1022(middle) > 0.12) {
                float frame = FreeLook.active() ? FreeLook.yaw() : mc.field_1724.method_36454();
                int[] movement = MoveFix.keysToward(frame, Rotation.between(mc.field_1724.method_73189(), middle).yaw());
                // walk to the middle of the block, sneaking, with the real keys
                mc.field_1724.field_3913.field_54155 = new class_10185(movement[0] > 0,
                        movement[0] < 0, movement[1] > 0, movement[1] < 0, false, true, false);
                ((InputAccessor) mc.field_1724.field_3913)
                        .dradanor$setMovementVector(new class_241(movement[1], movement[0])
                                .method_35581().method_35582(0.3f));
                return;
            }
        }
        // jump when a needed block can only be seen from higher up, keeping your other keys
        if (!working || !jump.get() || !needJump || aimingAt != null || !mc.field_1724.method_24828()
                || (fighting() && turnTicks == 0)) return;
        mc.field_1724.field_3913.field_54155 = new class_10185(keys.comp_3159(), keys.comp_3160(),
                keys.comp_3161(), keys.comp_3162(), true, keys.comp_3164(), keys.comp_3165());
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get() || mc.field_1687 == null) return;
        for (class_2338 pos : positions) {
            if (!mc.field_1687.method_8320(pos).method_45474()) continue;
            RenderUtil.drawBox(event, new class_238(pos), color.get(), color.withAlpha(255), 1.5f);
        }
    }

    /** The horizontal neighbours of the columns at height y that aren't columns themselves. */
    protected static Set<class_2338> ring(Set<class_2338> columns, int floorY) {
        Set<class_2338> ring = new LinkedHashSet<>();
        for (class_2338 column : columns) {
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                class_2338 side = new class_2338(column.method_10263(), floorY, column.method_10260()).method_10093(direction);
                if (!columns.contains(side.method_33096(columns.iterator().next().method_10264()))) ring.add(side);
            }
        }
        return ring;
    }

}
