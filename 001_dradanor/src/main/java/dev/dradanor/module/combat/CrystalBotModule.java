package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.mixin.InputAccessor;
import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MouseTurner;
import dev.dradanor.util.Pathfinder;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.class_10185;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4969;

/**
 * Fights targets in crystal PvP by itself.
 */
public class CrystalBotModule extends dev.dradanor.module.Module {

    private enum Step {IDLE, TOTEM, EAT, PEARL, SWORD, OBSIDIAN, CRYSTAL, POP, ANCHOR_PLACE, ANCHOR_CHARGE, ANCHOR_BLOW}

    private static final class_1792[] WEAPONS = {class_1802.field_22022, class_1802.field_8802, class_1802.field_8371,
            class_1802.field_61338, class_1802.field_8528, class_1802.field_8845, class_1802.field_8091,
            class_1802.field_22025, class_1802.field_8556, class_1802.field_8475};

    /** Power of a respawn anchor explosion. */
    private static final float ANCHOR_POWER = 5.0f;

    private final NumberSetting range = add(new NumberSetting("Range",
            "How far away to pick a fight", 24, 4, 48, 0.5));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check",
            "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting minDamage = add(new NumberSetting("Min Damage",
            "Least damage a crystal or anchor has to do to them", 5.0, 1.0, 20.0, 0.5));
    private final NumberSetting maxSelf = add(new NumberSetting("Max Self",
            "Most damage a crystal or anchor may do to you", 8.0, 0.0, 20.0, 0.5));

    private final BoolSetting crystals = add(new BoolSetting("Crystals",
            "Place and pop end crystals", true));
    private final BoolSetting placeObsidian = (BoolSetting) add(new BoolSetting("Place Obsidian",
            "Put obsidian down next to them when there's none a crystal would do enough on", true))
            .visibleWhen(crystals::get);
    private final NumberSetting maxCrystals = (NumberSetting) add(new NumberSetting("Max Crystals",
            "Most crystals in a row on the same obsidian before looking again", 8, 1, 30, 1))
            .visibleWhen(crystals::get);

    private final BoolSetting anchors = add(new BoolSetting("Anchors",
            "Place, charge and blow up respawn anchors next to them when that hurts more than a crystal "
                    + "(not in the Nether, where they don't explode)", true));

    private final BoolSetting sword = add(new BoolSetting("Sword",
            "A full sword hit whenever it's charged and they're in reach and not still flinching, with a crystal straight after", true));

    private final BoolSetting move = add(new BoolSetting("Move",
            "Walk in to crystal range, back off when on top of them, and hop over what's in the way", true));
    private final NumberSetting distance = (NumberSetting) add(new NumberSetting("Distance",
            "How far from them to stand", 3.2, 2.0, 4.5, 0.1)).visibleWhen(move::get);

    private final BoolSetting pearl = add(new BoolSetting("Pearl",
            "Throw an ender pearl at their feet when they're too far to walk to, leading them by where "
                    + "they'll be when it lands", true));
    private final NumberSetting pearlDistance = (NumberSetting) add(new NumberSetting("Pearl Distance",
            "Pearl when they're at least this far away", 10, 6, 40, 0.5))
            .visibleWhen(pearl::get);

    private final BoolSetting autoTotem = add(new BoolSetting("Auto Totem",
            "Keep a totem in your offhand: a hotbar one goes in with a real switch and F, and Legit Totem "
                    + "is turned on for the rest", true));

    private final BoolSetting fastCrystals = add(new BoolSetting("Fast Crystals",
            "Turn on Crystal Optimizer while fighting: a crystal you hit goes on your side at once, so the next goes down a ping sooner", true));

    private final BoolSetting gapple = add(new BoolSetting("Gapple",
            "Eat a golden apple (enchanted first) when you're low, holding right click like you would", true));
    private final NumberSetting gappleHealth = (NumberSetting) add(new NumberSetting("Gapple Health",
            "Eat at or below this much health plus absorption", 12, 2, 30, 0.5))
            .visibleWhen(gapple::get);

    private final BoolSetting strafe = (BoolSetting) add(new BoolSetting("Strafe",
            "Circle them left and right while in place, switching now and then, so they're harder to "
                    + "crystal back", true)).visibleWhen(move::get);
    private final BoolSetting predict = add(new BoolSetting("Predict",
            "Only put a crystal or anchor down if it still hurts them where they'll be a few ticks on, "
                    + "so running doesn't waste it", true));

    private final NumberSetting flickSpeed = add(new NumberSetting("Flick Speed",
            "How fast your view flicks onto each thing, in whole mouse steps at your sensitivity", 28, 6, 60, 1));

    private final MouseTurner turner = new MouseTurner();
    private class_1657 target;
    private Step step = Step.IDLE;
    private int stepTicks;
    private class_2338 base;
    private class_2338 obsidianAt;
    private class_2338 anchorAt;
    private class_243 aimPoint;
    private long lastFrame;
    private int lastSlot = -1;
    private int sinceSwitch;
    private int popped;
    private boolean outOfReach;
    private int totemWait;
    private boolean enabledTotem;
    private boolean disabledDTap;
    /** We turned Crystal Optimizer on ourselves, so switching off has to turn it off again. */
    private boolean enabledOptimizer;
    private boolean eating;
    private boolean startedEating;
    private boolean strafeLeft;
    private int strafeTimer;
    private int retarget;
    private final Map<class_2338, class_243> topSpots = new HashMap<>();
    private List<class_243> path;
    private int pathIndex;
    private int pathCooldown;
    private class_243 pathGoal;

    public CrystalBotModule() {
        super("Crystal Bot", "Fights people in crystal PvP for you with crystals, anchors, the sword "
                + "and totems, all real flicks, switches and clicks", Category.LEGIT);
    }

    @Override
    public String getInfo() {
        return target == null ? null : target.method_7334().name();
    }

    @Override
    protected void onEnable() {
        step = Step.IDLE;
        target = null;
        enabledTotem = autoTotem.get() && !DradaNor.isEnabled(LegitTotemModule.class);
        if (enabledTotem) DradaNor.getModules().get(LegitTotemModule.class).setEnabled(true);
        disabledDTap = DradaNor.isEnabled(HitCrystalModule.class);
        if (disabledDTap) DradaNor.getModules().get(HitCrystalModule.class).setEnabled(false);
        enabledOptimizer = fastCrystals.get() && !DradaNor.isEnabled(CrystalOptimizerModule.class);
        if (enabledOptimizer) DradaNor.getModules().get(CrystalOptimizerModule.class).setEnabled(true);
    }

    @Override
    protected void onDisable() {
        target = null;
        aimPoint = null;
        step = Step.IDLE;
        if (enabledTotem) DradaNor.getModules().get(LegitTotemModule.class).setEnabled(false);
        if (disabledDTap) DradaNor.getModules().get(HitCrystalModule.class).setEnabled(true);
        if (enabledOptimizer) DradaNor.getModules().get(CrystalOptimizerModule.class).setEnabled(false);
        enabledOptimizer = false;
        disabledDTap = false;
        enabledTotem = false;
        stopEating();
    }

    /** True while it has someone to fight. */
    public boolean isBusy() {
        return isEnabled() && target != null;
    }

    @Override
    public void onTick() {
        aimPoint = null;

        if (nullCheck()) return;

        int slot = mc.field_1724.method_31548().method_67532();
        if (totemWait > 0) totemWait--;
        if (slot != lastSlot) {
            lastSlot = slot;
            sinceSwitch = 0;
        } else {
            sinceSwitch++;
        }

        boolean lost = target == null || !TargetUtil.isValid(target, teamCheck.get())
                || mc.field_1724.method_5739(target) > range.get() + 2;
        if (lost || ++retarget >= 10) {
            retarget = 0;
            class_1657 picked = pickTarget(lost ? null : target);
            if (picked != target) {
                target = picked;
                if (step != Step.EAT) next(Step.IDLE);
            }
        }

        // Eating holds right click, so nothing else gets done meanwhile.
        if (step == Step.EAT) {
            eatStep();
            return;
        }

        if (target == null || Mc.screen() != null || mc.field_1724.method_6115()) return;
        if (DradaNor.getModules().get(TrapModule.class).isBusy()) return;

        if (needsApple()) {
            next(Step.EAT);
            startedEating = false;
            eatStep();
            return;
        }

        if (step != Step.TOTEM && autoTotem.get() && totemWait == 0
                && !mc.field_1724.method_6079().method_31574(class_1802.field_8288)
                && InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8288)) >= 0) {
            next(Step.TOTEM);
        }

        // Somewhere it can't get to would otherwise hold the fight forever.
        if (step != Step.IDLE && ++stepTicks > (step == Step.OBSIDIAN || step == Step.ANCHOR_PLACE ? 20 : 12)) {
            next(Step.IDLE);
        }

        if (step == Step.IDLE) decide();

        switch (step) {
            case TOTEM -> totemStep();
            case PEARL -> pearlStep();
            case SWORD -> swordStep();
            case OBSIDIAN -> obsidianStep();
            case CRYSTAL -> crystalStep();
            case POP -> popStep();
            case ANCHOR_PLACE -> anchorPlaceStep();
            case ANCHOR_CHARGE -> anchorChargeStep();
            case ANCHOR_BLOW -> anchorBlowStep();
            default -> {
            }
        }
    }

    private void next(Step to) {
        step = to;
        stepTicks = 0;
    }

    /**
     * Decides what to do: a totem first, then an apple, then a pearl, then a
     * sword hit, then whichever of crystals and anchors does more damage.
     */
    private void decide() {
        outOfReach = false;

        if (autoTotem.get() && totemWait == 0 && !mc.field_1724.method_6079().method_31574(class_1802.field_8288)
                && InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8288)) >= 0) {
            next(Step.TOTEM);
            return;
        }
        if (needsApple()) {
            next(Step.EAT);
            startedEating = false;
            return;
        }

        if (pearlTime()) {
            next(Step.PEARL);
            return;
        }

        if (swordTime()) {
            next(Step.SWORD);
            return;
        }

        float crystalDmg = 0;
        float anchorDmg = 0;
        class_2338 b = null;
        class_2338 ob = null;
        class_2338 ab = null;

        if (crystals.get() && has(class_1802.field_8301)) {
            b = bestBase();
            if (b != null) {
                crystalDmg = worth(b);
            } else if (placeObsidian.get() && has(class_1802.field_8281)) {
                ob = bestObsidianSpot();
                // A build costs blocks and time, so it has to beat an
                // immediate crystal by enough to bother.
                if (ob != null) crystalDmg = worth(ob) * 0.9f;
            }
        }

        if (anchors.get() && mc.field_1687.method_27983() != class_1937.field_25180
                && has(class_1802.field_23141) && has(class_1802.field_8801)) {
            ab = bestAnchorSpot();
            if (ab != null) anchorDmg = anchorWorth(ab) * 0.85f;
        }

        if (anchorDmg > crystalDmg && ab != null) {
            anchorAt = ab;
            next(Step.ANCHOR_PLACE);
        } else if (b != null) {
            base = b;
            popped = 0;
            next(crystalOn(base) != null ? Step.POP : Step.CRYSTAL);
        } else if (ob != null) {
            obsidianAt = ob;
            next(Step.OBSIDIAN);
        } else if (sword.get() && inReach() && mc.field_1724.method_7261(0.5f) >= 0.92f) {
            next(Step.SWORD);
        } else {
            outOfReach = true;
        }
    }

    private boolean swordTime() {
        return sword.get() && inReach() && target.field_6235 == 0
                && mc.field_1724.method_7261(0.5f) >= 0.92f
                && InventoryUtil.findHotbar(this::isWeapon) >= 0;
    }

    private boolean inReach() {
        return mc.field_1724.method_33571().method_1022(
                closestPoint(target.method_5829())) < mc.field_1724.method_55755() - 0.1;
    }

    /** Some place, hotbar or offhand, has an item in it. */
    private boolean has(class_1792 item) {
        return InventoryUtil.findHotbar(s -> s.method_31574(item)) >= 0
                || mc.field_1724.method_6079().method_31574(item);
    }

    private void totemStep() {
        if (mc.field_1724.method_6079().method_31574(class_1802.field_8288)) {
            next(Step.IDLE);
            return;
        }
        if (!hold(s -> s.method_31574(class_1802.field_8288))) return;
        class_304.method_1420(class_3675.method_15981(mc.field_1690.field_1831.method_1428()));
        totemWait = 10;
        next(Step.IDLE);
    }

    /** Lowest score wins: distance plus a third of health, with a bonus for the current target. */
    private class_1657 pickTarget(class_1657 current) {
        class_1657 best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (!TargetUtil.isValid(p, teamCheck.get())) continue;
            double d = mc.field_1724.method_5739(p);
            if (d > range.get()) continue;

            double score = d + (p.method_6032() + p.method_6067()) / 3 - (p == current ? 4 : 0);
            if (score < bestScore) {
                bestScore = score;
                best = p;
            }
        }
        return best;
    }

    private boolean low() {
        return mc.field_1724.method_6032() + mc.field_1724.method_6067() <= gappleHealth.get();
    }

    /** Only when low and either out of absorption or at six health or less. */
    private boolean needsApple() {
        return gapple.get() && low() && gappleSlot() >= 0
                && (mc.field_1724.method_6067() <= 0 || mc.field_1724.method_6032() <= 6);
    }

    /** The enchanted apple first. */
    private int gappleSlot() {
        int head = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8367));
        return head >= 0 ? head : InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8463));
    }

    /**
     * Holds right click on a golden apple until eating starts, then waits for
     * it to finish.
     */
    private void eatStep() {
        if (++stepTicks > 60 || Mc.screen() != null) {
            stopEating();
            next(Step.IDLE);
            return;
        }

        if (mc.field_1724.method_6115()) {
            startedEating = true;
            return;
        }

        if (!startedEating && (low() || eating)) {
            int slot = gappleSlot();
            if (slot < 0) {
                stopEating();
                next(Step.IDLE);
                return;
            }
            if (mc.field_1724.method_31548().method_67532() != slot) {
                InventoryUtil.select(slot);
                return;
            }
            if (sinceSwitch < 1) return;

            mc.field_1690.field_1904.method_23481(true);
            eating = true;
        } else {
            // Healed before it had even started, or all of it had gone down.
            stopEating();
            next(Step.IDLE);
        }
    }

    private void stopEating() {
        if (!eating) return;
        eating = false;
        KeyUtil.sync(mc.field_1690.field_1904);
    }

    /** Far enough away, a pearl off cooldown in the hotbar, and a throw that reaches them. */
    private boolean pearlTime() {
        if (!pearl.get() || mc.field_1724.method_5739(target) < pearlDistance.get()) return false;
        int slot = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8634));
        return slot >= 0 && !mc.field_1724.method_7357().method_7904(
                mc.field_1724.method_31548().method_5438(slot)) && pearlAim() != null;
    }

    /**
     * The yaw and pitch that land a pearl at their feet, led by how far they
     * walk while it flies.
     */
    private Rotation pearlAim() {
        class_243 eye = mc.field_1724.method_33571().method_1023(0, 0.1, 0);
        class_243 feet = target.method_73189();
        class_243 velocity = new class_243(
                target.method_23317() - target.field_6014, 0, target.method_23321() - target.field_5969);
        // Where they'll be depends on the flight time, so refine it a few times.
        class_243 aim = feet;
        double[] angles = null;
        for (int i = 0; i < 3; i++) {
            double dx = aim.field_1352 - eye.field_1352, dz = aim.field_1350 - eye.field_1350;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            angles = LegitAuraModule.solve(horizontal, aim.field_1351 - eye.field_1351, 1.5, 0.03, true);
            if (angles == null) return null;
            aim = feet.method_1019(velocity.method_1021(angles[1]));
        }
        Rotation r = Rotation.between(eye, aim);
        return new Rotation(r.yaw(), (float) angles[0]);
    }

    private void pearlStep() {
        Rotation r = pearlAim();
        if (r == null || mc.field_1724.method_5739(target) < pearlDistance.get() - 2) {
            // Walked into range since it decided, or there's no throw that reaches.
            next(Step.IDLE);
            return;
        }
        aimPoint = mc.field_1724.method_33571().method_1031(
                -class_3532.method_15374((float) Math.toRadians(r.yaw())) * class_3532.method_15362((float) Math.toRadians(r.pitch())) * 20,
                -class_3532.method_15374((float) Math.toRadians(r.pitch())) * 20,
                class_3532.method_15362((float) Math.toRadians(r.yaw())) * class_3532.method_15362((float) Math.toRadians(r.pitch())) * 20);

        if (!hold(s -> s.method_31574(class_1802.field_8634))) return;

        if (Math.abs(class_3532.method_15393(r.yaw() - mc.field_1724.method_36454())) < 1.5f
                && Math.abs(r.pitch() - mc.field_1724.method_36455()) < 1.5f) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
            next(Step.IDLE);
        }
    }

    private void swordStep() {
        if (!inReach()) {
            next(Step.IDLE);
            return;
        }
        aimPoint = closestPoint(target.method_5829());

        if (!hold(this::isWeapon)) return;
        if (mc.field_1724.method_7261(0.5f) < 0.92f) return;

        if (mc.field_1765 instanceof class_3966 e && e.method_17782() == target) {
            ((MinecraftClientAccessor) mc).dradanor$leftClick();
            next(Step.IDLE);
        }
    }

    private void obsidianStep() {
        if (!mc.field_1687.method_8320(obsidianAt).method_45474()) {
            base = mc.field_1687.method_8320(obsidianAt).method_27852(class_2246.field_10540) ? obsidianAt : null;
            popped = 0;
            next(base != null ? Step.CRYSTAL : Step.IDLE);
            return;
        }

        class_3965 hit = visibleFace(obsidianAt);
        if (hit == null) {
            next(Step.IDLE);
            return;
        }
        aimPoint = hit.method_17784();
        if (!hold(s -> s.method_31574(class_1802.field_8281))) return;

        if (mc.field_1765 instanceof class_3965 h && h.method_17783() == class_239.class_240.field_1332
                && h.method_17777().method_10093(h.method_17780()).equals(obsidianAt)) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
        }
    }

    private void crystalStep() {
        if (!crystalFits(base)) {
            // A crystal already there gets popped.
            next(crystalOn(base) != null ? Step.POP : Step.IDLE);
            return;
        }
        if (!topVisible(base)) {
            // No part of the top it can see and reach.
            next(Step.IDLE);
            return;
        }
        aimPoint = crystalAim(base);
        if (!hold(s -> s.method_31574(class_1802.field_8301))) return;

        if (mc.field_1765 instanceof class_3965 h && h.method_17783() == class_239.class_240.field_1332
                && h.method_17777().equals(base)) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
            next(Step.POP);
        }
    }

    private void popStep() {
        aimPoint = crystalAim(base);
        class_1511 crystal = crystalOn(base);
        if (crystal == null) {
            // Either it is not down yet, or someone else broke it.
            if (stepTicks > 6 && crystalFits(base)) next(Step.CRYSTAL);
            return;
        }
        if (mc.field_1765 instanceof class_3966 e && e.method_17782() == crystal) {
            ((MinecraftClientAccessor) mc).dradanor$leftClick();
            popped++;
            next(again() ? Step.CRYSTAL : Step.IDLE);
        }
    }

    /** One more only if it still pays and Max Crystals isn't reached. */
    private boolean again() {
        if (target == null || !TargetUtil.isValid(target, teamCheck.get())) return false;
        if (popped >= maxCrystals.getInt()) return false;
        // A ready sword hit goes first.
        if (swordTime()) return false;
        return crystalFits(base) && worth(base) > minDamage.getFloat();
    }

    private void anchorPlaceStep() {
        class_2680 state = mc.field_1687.method_8320(anchorAt);
        if (state.method_27852(class_2246.field_23152)) {
            next(Step.ANCHOR_CHARGE);
            return;
        }
        if (!state.method_45474()) {
            next(Step.IDLE);
            return;
        }

        class_3965 hit = visibleFace(anchorAt);
        if (hit == null) {
            next(Step.IDLE);
            return;
        }
        aimPoint = hit.method_17784();
        if (!hold(s -> s.method_31574(class_1802.field_23141))) return;

        if (mc.field_1765 instanceof class_3965 h && h.method_17783() == class_239.class_240.field_1332
                && h.method_17777().method_10093(h.method_17780()).equals(anchorAt)) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
        }
    }

    private void anchorChargeStep() {
        if (!mc.field_1687.method_8320(anchorAt).method_27852(class_2246.field_23152)) {
            next(Step.IDLE);
            return;
        }
        if (charges() > 0) {
            next(Step.ANCHOR_BLOW);
            return;
        }

        class_243 point = visibleSurface(anchorAt);
        if (point == null) {
            next(Step.IDLE);
            return;
        }
        aimPoint = point;
        if (!hold(s -> s.method_31574(class_1802.field_8801))) return;

        if (lookingAt(anchorAt)) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
        }
    }

    private void anchorBlowStep() {
        class_2680 state = mc.field_1687.method_8320(anchorAt);
        if (!state.method_27852(class_2246.field_23152) || charges() == 0) {
            next(Step.IDLE);
            return;
        }
        // It stopped paying.
        if (anchorWorth(anchorAt) <= minDamage.getFloat() * 0.5f) {
            next(Step.IDLE);
            return;
        }

        class_243 point = visibleSurface(anchorAt);
        if (point == null) {
            next(Step.IDLE);
            return;
        }
        aimPoint = point;
        // Something that won't charge it further, so the click sets it off.
        if (!hold(s -> isWeapon(s) || s.method_31574(class_1802.field_8288)
                || s.method_31574(class_1802.field_8301))) return;

        if (lookingAt(anchorAt)) {
            ((MinecraftClientAccessor) mc).dradanor$rightClick();
            next(Step.IDLE);
        }
    }

    private boolean lookingAt(class_2338 pos) {
        return mc.field_1765 instanceof class_3965 h && h.method_17783() == class_239.class_240.field_1332
                && h.method_17777().equals(pos);
    }

    private int charges() {
        class_2680 state = mc.field_1687.method_8320(anchorAt);
        return state.method_27852(class_2246.field_23152) ? state.method_11654(class_4969.field_23153) : 0;
    }

    /**
     * The obsidian or bedrock in reach, within six blocks of them, that a
     * crystal does the most damage from, if that beats Min Damage.
     */
    private class_2338 bestBase() {
        // A spot from Trap goes first.
        class_2338 trap = DradaNor.getModules().get(TrapModule.class).crystalSpot(target);
        if (trap != null && (crystalFits(trap) || crystalOn(trap) != null) && topVisible(trap)) {
            return trap;
        }

        class_2338 best = null;
        float bestDmg = minDamage.getFloat();
        class_2338 feet = mc.field_1724.method_24515();
        int r = (int) Math.ceil(mc.field_1724.method_55754());

        for (class_2338 p : class_2338.method_10097(feet.method_10069(-r, -2, -r), feet.method_10069(r, 2, r))) {
            class_2680 state = mc.field_1687.method_8320(p);
            if (!state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_9987)) continue;
            if (p.method_19770(target.method_73189()) > 36) continue;
            // Room for a new one, or one already there to pop.
            if (!crystalFits(p) && crystalOn(p) == null) continue;
            if (!topVisible(p)) continue;

            float dmg = worth(p);
            if (dmg > bestDmg) {
                bestDmg = dmg;
                best = p.method_10062();
            }
        }
        return best;
    }

    /**
     * An empty spot around their feet, with two free blocks above it and a
     * face to place against, where obsidian would let a crystal do the most
     * damage.
     */
    private class_2338 bestObsidianSpot() {
        class_2338 best = null;
        float bestDmg = minDamage.getFloat();
        class_2338 feet = target.method_24515();

        for (class_2338 p : class_2338.method_10097(feet.method_10069(-2, -1, -2), feet.method_10069(2, 0, 2))) {
            if (!mc.field_1687.method_8320(p).method_45474()) continue;
            if (!mc.field_1687.method_8333(null, new class_238(p),
                    e -> !e.method_7325() && e.field_23807).isEmpty()) continue;
            if (!mc.field_1687.method_22347(p.method_10084())) continue;
            if (!mc.field_1687.method_22347(p.method_10086(2))) continue;
            if (visibleFace(p) == null) continue;

            float dmg = worth(p);
            if (dmg > bestDmg) {
                bestDmg = dmg;
                best = p.method_10062();
            }
        }
        return best;
    }

    /**
     * The empty spot next to them where an anchor does the most damage, if
     * that beats Min Damage.
     */
    private class_2338 bestAnchorSpot() {
        class_2338 best = null;
        float bestDmg = minDamage.getFloat();
        class_2338 feet = target.method_24515();

        for (class_2338 p : class_2338.method_10097(feet.method_10069(-1, 0, -1), feet.method_10069(1, 2, 1))) {
            // Around their feet and head, or right over their head.
            if (p.method_10264() == feet.method_10264() + 2
                    ? p.method_10263() != feet.method_10263() || p.method_10260() != feet.method_10260()
                    : p.method_10263() == feet.method_10263() && p.method_10260() == feet.method_10260()) {
                continue;
            }
            if (!mc.field_1687.method_8320(p).method_45474()) continue;
            if (!mc.field_1687.method_8333(null, new class_238(p),
                    e -> !e.method_7325() && e.field_23807).isEmpty()) continue;
            if (visibleFace(p) == null) continue;

            float dmg = anchorWorth(p);
            if (dmg > bestDmg) {
                bestDmg = dmg;
                best = p.method_10062();
            }
        }
        return best;
    }

    /**
     * What a crystal there does to them now, or with Predict the lesser of
     * that and where they'll be a few ticks on; 0 if it would hurt you too much.
     */
    private float worth(class_2338 base) {
        float self = DamageCalculator.crystalDamage(mc.field_1724, base, false, false);
        if (self > maxSelf.getFloat() || self >= mc.field_1724.method_6032()
                + mc.field_1724.method_6067() - 1) {
            return 0;
        }
        class_243 spot = class_243.method_24955(base.method_10084());
        float now = DamageCalculator.explosionDamage(target, target.method_5829(), spot,
                6.0f, false, false);
        if (!predict.get()) return now;
        return Math.min(now, DamageCalculator.explosionDamage(target, ahead(), spot, 6.0f, false, false));
    }

    private class_238 ahead() {
        double t = 3;
        return target.method_5829().method_989(
                (target.method_23317() - target.field_6014) * t, 0,
                (target.method_23321() - target.field_5969) * t);
    }

    private float anchorWorth(class_2338 p) {
        class_243 spot = class_243.method_24953(p);
        float self = DamageCalculator.explosionDamage(mc.field_1724, mc.field_1724.method_5829(),
                spot, ANCHOR_POWER, false, false, null, p);
        if (self > maxSelf.getFloat() || self >= mc.field_1724.method_6032()
                + mc.field_1724.method_6067() - 1) {
            return 0;
        }
        float now = DamageCalculator.explosionDamage(target, target.method_5829(), spot,
                ANCHOR_POWER, false, false, null, p);
        if (!predict.get()) return now;
        return Math.min(now, DamageCalculator.explosionDamage(target, ahead(), spot,
                ANCHOR_POWER, false, false, null, p));
    }

    private boolean crystalFits(class_2338 base) {
        class_2338 above = base.method_10084();
        if (!mc.field_1687.method_22347(above)) return false;
        class_238 box = new class_238(above).method_1012(0, 1, 0);
        return mc.field_1687.method_8333(null, box, e -> !e.method_7325()).isEmpty();
    }

    private class_1511 crystalOn(class_2338 base) {
        for (class_1297 e : mc.field_1687.method_8333(null,
                new class_238(base.method_10084()), entity -> entity instanceof class_1511)) {
            if (e.method_24515().equals(base.method_10084())) return (class_1511) e;
        }
        return null;
    }

    /**
     * The point on top of the base to look at: the one topVisible found, or
     * else the middle nudged toward you.
     */
    private class_243 crystalAim(class_2338 base) {
        class_243 picked = topSpots.get(base);
        if (picked != null) return picked;

        class_243 top = class_243.method_24953(base).method_1031(0, 0.5, 0);
        class_243 toward = mc.field_1724.method_33571().method_1020(top).method_18805(1, 0, 1);
        if (toward.method_1027() > 1.0E-4) top = top.method_1019(toward.method_1029().method_1021(0.2));
        return top;
    }

    /**
     * Nothing that can be hit lies between the eye and the point.
     */
    private boolean clearOfEntities(class_243 eye, class_243 point) {
        class_238 line = new class_238(eye, point).method_1014(1);
        for (class_1297 e : mc.field_1687.method_8333(mc.field_1724,
                line, entity -> !entity.method_7325() && entity.method_5863())) {
            if (e.method_5829().method_1014(e.method_5871()).method_992(eye, point).isPresent()) return false;
        }
        return true;
    }

    /**
     * Whether some point on top of the block can be seen and reached,
     * remembering the one that could.
     */
    private boolean topVisible(class_2338 base) {
        class_243 eye = mc.field_1724.method_33571();
        class_243 centre = class_243.method_24953(base).method_1031(0, 0.5, 0);
        class_243 toward = eye.method_1020(centre).method_18805(1, 0, 1);
        toward = toward.method_1027() > 1.0E-4 ? toward.method_1029() : class_243.field_1353;
        class_243 side = new class_243(-toward.field_1350, 0, toward.field_1352);

        double[][] offsets = {{0.2, 0}, {0, 0}, {0.35, 0}, {0.2, 0.25}, {0.2, -0.25},
                {0, 0.3}, {0, -0.3}, {-0.2, 0}, {0.35, 0.35}, {0.35, -0.35}};
        for (double[] o : offsets) {
            class_243 point = centre.method_1019(toward.method_1021(o[0])).method_1019(side.method_1021(o[1]));
            if (eye.method_1022(point) > mc.field_1724.method_55754() - 0.3) continue;
            class_3965 hit = mc.field_1687.method_17742(new class_3959(eye, point.method_1031(0, -0.05, 0),
                    class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
            if (hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(base)
                    && hit.method_17780() == class_2350.field_11036
                    && (crystalOn(base) != null || clearOfEntities(eye, point))) {
                topSpots.put(base.method_10062(), point);
                return true;
            }
        }
        return false;
    }

    /**
     * The nearest point on any face of the block that can be seen and reached.
     */
    private class_243 visibleSurface(class_2338 pos) {
        class_243 eye = mc.field_1724.method_33571();
        double reach = mc.field_1724.method_55754() - 0.3;
        class_243 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_2350 face : class_2350.values()) {
            class_243 centre = class_243.method_24953(pos).method_1031(face.method_10148() * 0.5, face.method_10164() * 0.5, face.method_10165() * 0.5);
            for (double[] o : new double[][]{{0, 0}, {0.3, 0}, {-0.3, 0}, {0, 0.3}, {0, -0.3}}) {
                class_243 point = switch (face.method_10166()) {
                    case field_11048 -> centre.method_1031(0, o[0], o[1]);
                    case field_11052 -> centre.method_1031(o[0], 0, o[1]);
                    case field_11051 -> centre.method_1031(o[0], o[1], 0);
                };
                double d = eye.method_1022(point);
                if (d > reach || d >= bestDist) continue;
                class_3965 hit = mc.field_1687.method_17742(new class_3959(eye,
                        point.method_1019(eye.method_1020(point).method_1029().method_1021(-0.05)),
                        class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
                if (hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(pos)
                        && hit.method_17780() == face && clearOfEntities(eye, point)) {
                    best = point;
                    bestDist = d;
                }
            }
        }
        return best;
    }

    /**
     * The nearest point on a solid neighbour that a block placed at pos could
     * be clicked against.
     */
    private class_3965 visibleFace(class_2338 pos) {
        class_243 eye = mc.field_1724.method_33571();
        // A sliver off the reach keeps it from landing just out of range.
        double reach = mc.field_1724.method_55754() - 0.3;
        class_3965 best = null;
        double bestDist = Double.MAX_VALUE;

        for (class_2350 face : class_2350.values()) {
            class_2338 neighbour = pos.method_10093(face);
            // Only something solid can be clicked against, and an anchor would
            // be used instead of built on.
            if (mc.field_1687.method_8320(neighbour).method_45474()
                    || mc.field_1687.method_8320(neighbour).method_27852(class_2246.field_23152)) {
                continue;
            }
            class_2350 side = face.method_10153();
            class_243 centre = class_243.method_24953(neighbour).method_1031(side.method_10148() * 0.5, side.method_10164() * 0.5, side.method_10165() * 0.5);
            for (double[] o : new double[][]{{0,0},{0.3,0},{-0.3,0},{0,0.3},{0,-0.3},{0.3,0.3},{-0.3,-0.3},{0.3,-0.3},{-0.3,0.3}}) {
                class_243 point = switch (side.method_10166()) {
                    case field_11048 -> centre.method_1031(0, o[0], o[1]);
                    case field_11052 -> centre.method_1031(o[0], 0, o[1]);
                    case field_11051 -> centre.method_1031(o[0], o[1], 0);
                };
                double d = eye.method_1022(point);
                if (d > reach || d >= bestDist) continue;

                class_243 through = point.method_1019(eye.method_1020(point).method_1029().method_1021(-0.05));
                class_3965 hit = mc.field_1687.method_17742(new class_3959(eye, through,
                        class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724));
                if (hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(neighbour)
                        && hit.method_17780() == side && clearOfEntities(eye, point)) {
                    best = new class_3965(point, side, neighbour, false);
                    bestDist = d;
                }
            }
        }
        return best;
    }

    private class_243 closestPoint(class_238 box) {
        // Kept in off the edges so the aim stays on the box.
        class_243 eye = mc.field_1724.method_33571();
        return new class_243(
                class_3532.method_15350(eye.field_1352, box.field_1323 + 0.1, box.field_1320 - 0.1),
                class_3532.method_15350(eye.field_1351, box.field_1322 + 0.2, box.field_1325 - 0.2),
                class_3532.method_15350(eye.field_1350, box.field_1321 + 0.1, box.field_1324 - 0.1));
    }

    private boolean isWeapon(class_1799 stack) {
        for (class_1792 i : WEAPONS) if (stack.method_31574(i)) return true;
        return false;
    }

    /** Switches to the item if needed; true once it has been in hand for a tick. */
    private boolean hold(Predicate<class_1799> item) {
        if (item.test(mc.field_1724.method_6047())) return sinceSwitch >= 1;
        if (item.test(mc.field_1724.method_6079())
                && !mc.field_1724.method_6047().method_31574(class_1802.field_8281)
                && !mc.field_1724.method_6047().method_31574(class_1802.field_23141)
                && !mc.field_1724.method_6047().method_31574(class_1802.field_8801)) {
            return sinceSwitch >= 1;
        }

        // For weapons, the first found in WEAPONS order.
        int slot = -1;
        if (item.test(new class_1799(class_1802.field_22022)) || item.test(new class_1799(class_1802.field_8802))) {
            for (class_1792 w : WEAPONS) {
                slot = InventoryUtil.findHotbar(s -> s.method_31574(w));
                if (slot >= 0) break;
            }
        }
        if (slot < 0) slot = InventoryUtil.findHotbar(item);
        if (slot < 0) {
            // Nothing to hold, so give up the step.
            next(Step.IDLE);
            return false;
        }
        InventoryUtil.select(slot);
        return false;
    }

    @Override
    public void onInput() {
        if (pathCooldown > 0) pathCooldown--;

        if (!move.get() || target == null || Mc.screen() != null || mc.field_1724 == null) {
            path = null;
            return;
        }
        class_10185 input = mc.field_1724.field_3913.field_54155;
        class_243 p = mc.field_1724.method_73189();
        double horizontal = Math.hypot(target.method_23317() - p.field_1352, target.method_23321() - p.field_1350);
        // A band around the wanted distance, so it doesn't rock back and forth
        // once it gets there.
        double want = outOfReach ? 2.0 : distance.get();
        boolean forward = horizontal > want + 0.4;
        boolean reposition = !outOfReach && horizontal < want - 1.2;
        if (!forward && !reposition) {
            path = null;
            // Standing still lets them line up a shot as easily as it lets us;
            // circling means they always have to track us.
            if (strafe.get() && !outOfReach && mc.field_1724.method_24828()) {
                if (--strafeTimer <= 0 || mc.field_1724.field_5976) {
                    strafeLeft = !strafeLeft;
                    strafeTimer = 15 + ThreadLocalRandom.current().nextInt(25);
                }
                mc.field_1724.field_3913.field_54155 = new class_10185(input.comp_3159(), input.comp_3160(),
                        input.comp_3161() || strafeLeft, input.comp_3162() || !strafeLeft,
                        input.comp_3163(), input.comp_3164(), input.comp_3165());
                ((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
                        new class_241(strafeLeft ? 1 : -1, 0));
            }
            return;
        }

        class_243 toward = new class_243(target.method_23317() - p.field_1352, 0, target.method_23321() - p.field_1350);
        boolean climb = false;
        if (reposition) {
            // Straight back, no path.
            path = null;
            toward = toward.method_1021(-1);
        } else {
            // Routed around what's in the way.
            class_243 goal = target.method_73189();
            if (pathCooldown == 0 && (path == null || pathGoal.method_1022(goal) > 2
                    || pathIndex >= path.size())) {
                path = Pathfinder.find(mc.field_1687, class_2338.method_49638(p.method_1031(0, 0.2, 0)),
                        class_2338.method_49638(goal), 6000);
                pathIndex = 0;
                pathGoal = goal;
                pathCooldown = 10;
            }
            if (path != null) {
                while (pathIndex < path.size()) {
                    class_243 w = path.get(pathIndex);
                    if (Math.hypot(w.field_1352 - p.field_1352, w.field_1350 - p.field_1350) < 0.55
                            && Math.abs(w.field_1351 - p.field_1351) < 1.5) pathIndex++;
                    else break;
                }
                if (pathIndex < path.size()) {
                    class_243 w = path.get(pathIndex);
                    class_243 step = new class_243(w.field_1352 - p.field_1352, 0, w.field_1350 - p.field_1350);
                    if (step.method_1027() > 1.0E-4) toward = step;
                    climb = w.field_1351 > p.field_1351 + 0.4;
                }
            }
        }
        // Which keys point toward it from where we face, overlapping for diagonals.
        float rel = class_3532.method_15393((float) Math.toDegrees(Math.atan2(toward.field_1350, toward.field_1352)) - 90
                - mc.field_1724.method_36454());
        boolean fwd = Math.abs(rel) < 67.5f;
        boolean back = Math.abs(rel) > 112.5f;
        boolean left = rel < -22.5f && rel > -157.5f;
        boolean right = rel > 22.5f && rel < 157.5f;
        boolean sprint = fwd && forward && horizontal > want + 1.5;
        // Jump only from the ground, when the path steps up or something blocks the way.
        boolean jump = mc.field_1724.method_24828() && (climb || mc.field_1724.field_5976);
        mc.field_1724.field_3913.field_54155 = new class_10185(
                input.comp_3159() || fwd, input.comp_3160() || back,
                input.comp_3161() || left, input.comp_3162() || right,
                input.comp_3163() || jump, input.comp_3164(), input.comp_3165() || sprint);
        int forwardMove = (fwd ? 1 : 0) - (back ? 1 : 0);
        int strafeMove = (left ? 1 : 0) - (right ? 1 : 0);
        class_241 movement = new class_241(strafeMove, forwardMove);
        ((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
                movement.method_35587() > 0.0f ? movement.method_35581() : class_241.field_1340);
    }

    @Override
    public void onFrame() {
        long now = System.nanoTime();
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        if (dt <= 0 || mc.field_1724 == null || Mc.screen() != null) {
            turner.reset();
            return;
        }

        class_243 point = aimPoint != null ? aimPoint : (target != null ? target.method_5829().method_1005() : null);
        if (point == null) {
            turner.reset();
            return;
        }

        float td = mc.method_61966().method_60637(true);
        Rotation to = Rotation.between(mc.field_1724.method_5836(td), point);
        double yaw = class_3532.method_15393(to.yaw() - mc.field_1724.method_36454());
        double pitch = to.pitch() - mc.field_1724.method_36455();
        // Eases toward the point, slower when only watching them, with a little jitter.
        double spd = aimPoint != null ? flickSpeed.get() : flickSpeed.get() * 0.4;
        double k = 1 - Math.exp(-spd * dt);
        double jx = 0.85 + ThreadLocalRandom.current().nextDouble() * 0.3;
        turner.turn(yaw * k * jx, pitch * k * jx);
    }
}
