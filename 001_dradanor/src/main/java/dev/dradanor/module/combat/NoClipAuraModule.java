package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Flies through blocks into your target, hits once, flies back out, and
 * repeats. Once no target is left it flies back to where it was enabled.
 */
public class NoClipAuraModule extends Module {

    private enum Phase { IN, OUT, HOME }

    private final NumberSetting range = add(new NumberSetting("Range",
            "How far away a target can be", 32, 6, 128, 1));
    private final NumberSetting speed = add(new NumberSetting("Speed",
            "Blocks a tick flying (vanilla pulls you back above about 10)", 3, 0.5, 9.5, 0.5));
    private final NumberSetting hitRange = add(new NumberSetting("Hit Range",
            "How close it goes before hitting", 3, 1, 6, 0.1));
    private final NumberSetting retreat = add(new NumberSetting("Retreat",
            "How far from the target it waits between hits, out of their reach", 8, 4, 32, 0.5));
    private final NumberSetting hideHeight = add(new NumberSetting("Hide Height",
            "How far above the target it waits", 3, -8, 16, 1));
    private final BoolSetting waitCooldown = add(new BoolSetting("Wait Cooldown",
            "Wait out of reach until your weapon is fully charged, for full hits", true));
    private final BoolSetting rotate = add(new BoolSetting("Rotate",
            "Look at them for the hit (packet only, your camera doesn't move)", true));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check",
            "Leave players on your team alone", false));

    private Phase phase = Phase.IN;
    private class_1657 target;
    private class_243 home;
    private boolean engaged;
    private int hits;

    public NoClipAuraModule() {
        super("NoClip Aura", "Flies through blocks into reach, hits, and flies back out, over and over",
                Category.RAGE);
    }

    @Override
    public String getInfo() {
        return target == null ? null : target.method_5477().getString() + " " + hits;
    }

    @Override
    protected void onEnable() {
        if (nullCheck()) return;
        home = mc.field_1724.method_73189();
        phase = Phase.IN;
        target = null;
        hits = 0;
        engaged = false;
    }

    @Override
    protected void onDisable() {
        engaged = false;
        target = null;
        if (mc.field_1724 != null) mc.field_1724.method_18799(class_243.field_1353);
    }

    @Override
    public void onTick() {
        if (nullCheck()) return;
        class_1657 found = TargetUtil.closestPlayer(range.get(), teamCheck.get());
        if (found != target) {
            target = found;
            if (found != null) phase = Phase.IN;
        }
        // No target left means no reason to carry on: fly home
        if (target == null && engaged) phase = Phase.HOME;
        if (target != null) engaged = true;
    }

    /** Whether this is actually moving you this tick. */
    public boolean flying() {
        return isEnabled() && engaged;
    }

    /** Takes over your movement for this tick. */
    public void steer(class_1657 player) {
        // Flying here never builds up fall damage
        player.field_6017 = 0;
        player.method_24830(false);

        if (phase == Phase.HOME || target == null || !target.method_5805()) {
            if (home == null || fly(player, home)) {
                player.method_18799(class_243.field_1353);
                engaged = false;
            }
            return;
        }

        class_243 eye = player.method_33571();
        class_238 targetBox = target.method_5829();

        if (phase == Phase.IN) {
            if (eye.method_1022(closest(targetBox, eye)) <= hitRange.get()) {
                attack(player);
                phase = Phase.OUT;
                fly(player, hideSpot());
            } else {
                // Aim just inside hit range of their middle, on our side of them
                class_243 middle = targetBox.method_1005();
                class_243 back = flat(player.method_73189().method_1020(middle));
                fly(player, middle.method_1019(back.method_1021(Math.max(0.5, hitRange.get() - 1)))
                        .method_1023(0, player.method_5751() - target.method_17682() / 2, 0));
            }
            return;
        }

        // OUT: wait at the hide spot until our weapon has charged, then go again
        boolean there = fly(player, hideSpot());
        boolean ready = !waitCooldown.get() || player.method_7261(0.5f) >= 0.95f;
        if (there && ready) phase = Phase.IN;
    }

    /**
     * Flies towards a point, at most {@code speed} blocks a tick.
     *
     * @return whether we reach it this tick
     */
    private boolean fly(class_1657 player, class_243 goal) {
        class_243 to = goal.method_1020(player.method_73189());
        double length = to.method_1033();

        if (length < 0.05) {
            player.method_18799(class_243.field_1353);
            return true;
        }
        player.method_18799(to.method_1021(Math.min(1, speed.get() / length)));

        return length <= speed.get();
    }

    /**
     * A spot in a ring around the target that we can fit into, trying our
     * side first and alternating outwards from it; falls back to the spot
     * on our side.
     */
    private class_243 hideSpot() {
        class_243 targetPos = target.method_73189();
        class_243 out = flat(mc.field_1724.method_73189().method_1020(targetPos));
        double start = Math.atan2(out.field_1350, out.field_1352);

        class_243 fallback = null;
        for (int i = 0; i < 16; i++) {
            double angle = start + (Math.PI / 8) * ((i + 1) / 2) * (i % 2 == 0 ? 1 : -1);
            class_243 spot = targetPos.method_1031(Math.cos(angle) * retreat.get(), hideHeight.get(), Math.sin(angle) * retreat.get());
            if (fallback == null) fallback = spot;
            if (fits(spot)) return spot;
        }

        return fallback;
    }

    /** Whether we could actually stand here, rather than waiting inside a wall. */
    private boolean fits(class_243 feet) {
        class_238 body = mc.field_1724.method_18377(mc.field_1724.method_18376()).method_30757(feet);
        return mc.field_1687.method_8587(mc.field_1724, body) && mc.field_1687.method_22340(class_2338.method_49638(feet));
    }

    private void attack(class_1657 player) {
        if (rotate.get()) {
            // Rotates server-side only
            DradaNor.getRotations().sendPacketRotation(Rotation.between(player.method_33571(),
                    target.method_5829().method_1005()));
        }
        mc.field_1761.method_2918(player, target);
        player.method_6104(class_1268.field_5808);
        hits++;
    }

    private static class_243 flat(class_243 v) {
        class_243 h = new class_243(v.field_1352, 0, v.field_1350);
        return h.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : h.method_1029();
    }

    private static class_243 closest(class_238 box, class_243 p) {
        return new class_243(
                Math.clamp(p.field_1352, box.field_1323, box.field_1320),
                Math.clamp(p.field_1351, box.field_1322, box.field_1325),
                Math.clamp(p.field_1350, box.field_1321, box.field_1324));
    }
}
