package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.mixin.InputAccessor;
import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MouseTurner;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import java.util.Random;

import net.minecraft.class_10185;
import net.minecraft.class_1294;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_9334;

/**
 * Locks on to a nearby player, turns the real mouse onto them through
 * {@link MouseTurner}, walks over and swings on a full charge, with crits,
 * W-taps, strafing, shield handling and pearl or bow engagement at range.
 */
public class LegitAuraModule extends dev.dradanor.module.Module {

    public enum View { FIRST_PERSON, THIRD_PERSON, SIDE }
    public enum Tap { OFF, W_TAP, S_TAP }

    private static final class_1792[] SWORDS = {
            class_1802.field_22022,
            class_1802.field_8802,
            class_1802.field_8371,
            class_1802.field_61338,
            class_1802.field_8528,
            class_1802.field_8845,
            class_1802.field_8091,
    };

    /** Best first. */
    private static final class_1792[] AXES = {
            class_1802.field_22025,
            class_1802.field_8556,
            class_1802.field_8475,
            class_1802.field_61341,
            class_1802.field_8062,
            class_1802.field_8825,
            class_1802.field_8406,
    };

    public enum Weapon { SWORD, AXE }

    /** The ranged engagement in progress. */
    private enum Ranged { NONE, PEARL, BOW, CROSSBOW }

    private final NumberSetting range = add(new NumberSetting("Range",
            "How far away a player can be to lock on", 8.0, 3.0, 100.0, 0.5));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check",
            "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting fov = add(new NumberSetting("FOV",
            "Only lock on to players within this many degrees of where you look", 360.0, 30.0, 360.0, 10.0));
    private final NumberSetting aimSpeed = add(new NumberSetting("Aim Speed",
            "How quickly the camera turns onto them", 7.0, 1.0, 20.0, 0.5));
    private final EnumSetting<View> view = add(new EnumSetting<>("View",
            "Camera while on: your own, behind you, or from the side to watch the fight", View.THIRD_PERSON));
    private final BoolSetting autoSword = add(new BoolSetting("Auto Weapon",
            "Switch to your best weapon when locking on", true));
    private final EnumSetting<Weapon> weapon = (EnumSetting<Weapon>) add(new EnumSetting<>("Weapon",
            "Fight with a sword (faster hits) or an axe (harder hits, and every hit on a raised shield disables it); falls back to the other if you have none",
            Weapon.SWORD)).visibleWhen(autoSword::get);
    private final BoolSetting chase = add(new BoolSetting("Chase",
            "Walk and sprint over to the target", true));
    private final NumberSetting maxDrop = (NumberSetting) add(new NumberSetting("Max Drop",
            "Chase won't walk, strafe or jump you off a ledge that drops further than this (0 = no limit)",
            4.0, 0.0, 16.0, 1.0)).visibleWhen(chase::get);
    private final BoolSetting voidSafety = (BoolSetting) add(new BoolSetting("Void Safety",
            "Never walk, strafe or jump into the void, even with Max Drop at 0, and air-strafe back to the last safe ground if knocked out over it", true)).visibleWhen(chase::get);
    private final BoolSetting edgeAware = (BoolSetting) add(new BoolSetting("Edge Aware",
            "With a big drop or the void behind you, don't back off or crit-jump (that's what gets you knocked off), and circle so the edge ends up to your side", true)).visibleWhen(chase::get);
    private final BoolSetting crits = add(new BoolSetting("Crits",
            "Jump and hit on the way down for critical hits", true));
    private final NumberSetting randomDelay = add(new NumberSetting("Random Delay",
            "Wait up to this many ticks before each hit, a different amount every time, like a person's reaction",
            2.0, 0.0, 5.0, 1.0));
    private final BoolSetting firstHit = add(new BoolSetting("First Hit",
            "Swing the moment a player comes under the crosshair if the sword is nearly charged, without waiting for a full charge, a crit or Random Delay", true));
    private final EnumSetting<Tap> wTap = add(new EnumSetting<>("W Tap",
            "After a sprint hit, let go of W (or tap S) for a moment so the next hit is a sprint hit with full knockback too", Tap.W_TAP));
    private final NumberSetting tapTicks = (NumberSetting) add(new NumberSetting("Tap Ticks",
            "How long to let go of W for each tap", 2.0, 1.0, 5.0, 1.0))
            .visibleWhen(() -> !wTap.is(Tap.OFF));
    private final BoolSetting combo = add(new BoolSetting("Combo",
            "While they're flying from your last hit, sprint-hit to keep them away instead of jumping for a crit", true));
    private final BoolSetting strafe = add(new BoolSetting("Strafe",
            "Circle them up close, switching sides now and then, so they have a harder time hitting you", true));
    private final BoolSetting jumpReset = add(new BoolSetting("Jump Reset",
            "Jump the moment you get hit to take less knockback", true));
    private final NumberSetting jumpResetChance = (NumberSetting) add(new NumberSetting("Reset Chance",
            "Percent of hits to jump-reset; nobody times every one", 80.0, 0.0, 100.0, 5.0))
            .visibleWhen(jumpReset::get);
    private final BoolSetting shieldBreak = add(new BoolSetting("Shield Break",
            "Switch to an axe and hit them when they're blocking with a shield, disabling it", true));
    private final BoolSetting flank = add(new BoolSetting("Flank",
            "When their shield is up and you can't break it, hold your hit instead of swinging into it and circle round to their side", true));
    private final BoolSetting shield = add(new BoolSetting("Shield",
            "Block with the shield in your offhand while your sword recharges and they could hit you", false));
    private final BoolSetting hitSelect = add(new BoolSetting("Hit Select",
            "Against someone facing you, hold your hit until they swing; their weapon then has to recharge, so your hit lands while they can't answer and starts a combo", true));
    private final NumberSetting selectTime = (NumberSetting) add(new NumberSetting("Select Time",
            "Most ticks to wait for them to swing before hitting anyway", 10.0, 1.0, 30.0, 1.0))
            .visibleWhen(hitSelect::get);
    private final NumberSetting engageHealth = add(new NumberSetting("Engage Health",
            "Only pearl in or shoot at far-off targets at or above this much health, and with Legit Pot (if on) done restocking", 16.0, 1.0, 20.0, 1.0));
    private final BoolSetting pearl = add(new BoolSetting("Pearl",
            "Throw an ender pearl at a far-off target to close the gap", true));
    private final NumberSetting pearlDistance = (NumberSetting) add(new NumberSetting("Pearl Distance",
            "Only pearl at targets at least this far away", 15.0, 6.0, 60.0, 1.0))
            .visibleWhen(pearl::get);
    private final BoolSetting rangedWeapons = add(new BoolSetting("Bow",
            "With no pearl in the hotbar, aim and shoot a bow or crossbow at a far-off target", true));
    private final NumberSetting rangedDistance = (NumberSetting) add(new NumberSetting("Bow Distance",
            "Only shoot at targets at least this far away", 8.0, 4.0, 60.0, 1.0))
            .visibleWhen(rangedWeapons::get);
    private final BoolSetting highlight = add(
            new BoolSetting("Highlight", "Bright white light round whoever you're locked on to, flashing on every hit", true));
    private final ColorSetting highlightColor = (ColorSetting) add(new ColorSetting("Highlight Color",
            "The highlight's main colour", 0xFFFFFFFF)).visibleWhen(highlight::get);
    private final ColorSetting highlightRim = (ColorSetting) add(new ColorSetting("Highlight Rim",
            "The colour round its edges", 0xFFC8E4FF)).visibleWhen(highlight::get);
    private final BoolSetting highlightWalls = (BoolSetting) add(new BoolSetting("Highlight Walls",
            "Show the highlight through walls", true)).visibleWhen(highlight::get);

    private final Random random = new Random();
    private net.minecraft.class_1657 target;
    /** The last place you were standing with ground under you, for the void to air-strafe back to. */
    private net.minecraft.class_243 lastSafe;
    /** The highlight keeps showing whoever it last showed while it fades out. */
    private net.minecraft.class_1657 shownOn;
    private float shown;
    private long highlightFrame;
    private long lastHit;
    private boolean justSwitched;
    private boolean wasUnder;
    private boolean fresh;
    private boolean wasShielded;
    private int critWait;
    private int reactionWait = -1;

    @Override
    public String getInfo() {
        return target == null ? null : target.method_5477().getString();
    }

    /** Ticks a full weapon charge takes; 0 with no player. */
    public float rechargeTicks() {
        return mc.field_1724 == null ? 0 : mc.field_1724.method_7279();
    }

    /** The locked target while on, else null. */
    public net.minecraft.class_1657 getTarget() {
        return isEnabled() ? target : null;
    }

    private long lastFrame;
    private final MouseTurner mouse = new MouseTurner();
    /** Offsets the aim wander so it isn't the same gesture every session. */
    private final float seed = new Random().nextFloat() * 100;
    private int tapLeft;
    private boolean strafeLeft;
    private int strafeSwitch;
    private int strafeAge;
    private int shieldBreakCooldown;
    private boolean blocking;
    private int selectWait;
    private Ranged ranged = Ranged.NONE;
    /** The camera perspective to restore on disable. */
    private net.minecraft.class_5498 previousPerspective;
    private Rotation rangedAim;
    /** We're holding the use key to draw a bow or charge a crossbow. */
    private boolean drawing;

    public LegitAuraModule() {
        super("Legit Aura", "Locks on, walks over and hits players like a normal player", Category.LEGIT);
    }

    @Override
    protected void onEnable() {
        lastFrame = 0;
        mouse.reset();
        if (view.get() != View.FIRST_PERSON) {
            previousPerspective = mc.field_1690.method_31044();
            mc.field_1690.method_31043(net.minecraft.class_5498.field_26665);
        }
    }

    @Override
    protected void onDisable() {
        target = null;
        tapLeft = 0;
        lastSafe = null;
        if (blocking && !nullCheck()) KeyUtil.sync(mc.field_1690.field_1904);
        blocking = false;
        if (!nullCheck()) stopRanged();
        if (previousPerspective != null) mc.field_1690.method_31043(previousPerspective);
        previousPerspective = null;
    }

    @Override
    public void onTick() {
        // Bodyguard hands us its ward; otherwise keep the target, switching to a clearly closer one.
        boolean bodyguard = DradaNor.isEnabled(BodyguardModule.class);
        if (bodyguard) {
            target = DradaNor.getModules().get(BodyguardModule.class).getTarget();
        } else {
            if (target != null && !keep(target)) target = null;
            net.minecraft.class_1657 best = pick();
            if (target == null || (best != null && best != target
                    && mc.field_1724.method_5739(best) < mc.field_1724.method_5739(target) - 1)) target = best;
        }

        // Whoever is under the crosshair, not necessarily the locked target.
        net.minecraft.class_1657 under = underCrosshair();
        if (bodyguard && under != target) under = null;
        // A player newly under the crosshair is a fresh opening.
        if (under == null) fresh = false;
        else if (!wasUnder) fresh = true;
        wasUnder = under != null;
        if (shieldBreakCooldown > 0) shieldBreakCooldown--;
        // Their shield coming down counts as a fresh opening too.
        boolean shielded = target != null && shielded(target);
        if (wasShielded && !shielded && under != null) fresh = true;
        wasShielded = shielded;

        if (trapTurn()) {
            if (blocking) KeyUtil.sync(mc.field_1690.field_1904);
            blocking = false;
            critWait = 0;
            reactionWait = -1;
            return;
        }
        updateShield();
        boolean potting = target == null || Mc.screen() != null || potting();
        if (potting) {
            stopRanged();
        } else if (updateRanged()) return;
        if (potting || mc.field_1724.method_6115()) { critWait = 0; return; }

        // An axe against a raised shield, otherwise the chosen weapon.
        int axe = best(AXES);
        boolean breaking = shieldBreak.get() && shieldBreakCooldown == 0 && axe >= 0 && shielded;
        if (breaking ? holdSlot(axe) : autoSword.get() && holdWeapon()) { justSwitched = true; return; }
        // Give the slot change a tick before swinging.
        if (justSwitched) { justSwitched = false; return; }
        // A full charge is needed, unless First Hit or Hit Select allows a nearly-full one.
        float charge = mc.field_1724.method_7261(0.5F);
        // Hit Select: against a facing player, wait for them to swing first.
        boolean selecting = hitSelect.get() && !breaking && under != null && under.field_6235 == 0
                && TargetUtil.isFacing(under, mc.field_1724.method_33571());
        // They just started a swing, or just hit us.
        boolean theySwung = under != null && ((under.field_6252 && under.field_6279 <= 2)
                || (mc.field_1724.field_6235 > 0 && mc.field_1724.field_6235 >= mc.field_1724.field_6254 - 2));
        if (!selecting) selectWait = 0;
        boolean quick = charge > 0.9F && (selecting ? theySwung : firstHit.get() && fresh);
        if (charge < 1.0F && !breaking && !quick) { critWait = 0; reactionWait = -1; return; }
        if (under == null) return;   // swing once the crosshair lands

        if (breaking && under != target) return;
        // Don't swing into a raised shield without an axe; Flank circles round instead.
        if (!breaking && flank.get() && shielded(under)
                && !mc.field_1724.method_6047().method_31573(net.minecraft.class_3489.field_42612)) return;
        target = under;
        // Wait up to Select Time for them to swing, then hit anyway.
        if (selecting && !theySwung && selectWait < selectTime.getInt()) { selectWait++; return; }

        // A random reaction delay, picked once per hit.
        if (!quick) {
            if (reactionWait < 0) reactionWait = random.nextInt(randomDelay.getInt() + 1);
            if (reactionWait > 0) { reactionWait--; return; }
        }

        // Against someone not facing us, or when the hit is neither quick nor a combo hit, wait for a crit.
        boolean safe = !TargetUtil.isFacing(target, mc.field_1724.method_33571());
        if (!breaking && crits.get() && (safe
                || (!quick && !(combo.get() && comboing(target))))
                && waitForCrit(target)) { critWait++; return; }

        boolean sprintHit = mc.field_1724.method_5624();
        ((MinecraftClientAccessor) mc).dradanor$leftClick();
        fresh = false;
        selectWait = critWait = 0;
        reactionWait = -1;
        if (breaking) shieldBreakCooldown = 10;   // space out shield-break tries
        // W-tap after a sprint hit so the next one is a sprint hit too.
        if (sprintHit && !wTap.is(Tap.OFF)) tapLeft = tapTicks.getInt();
    }

    /**
     * Pearl or shoot at a target too far away for the sword.
     * Returns whether it owns this tick, so melee doesn't fight it for the hotbar.
     */
    private boolean updateRanged() {
        Ranged want = chooseRanged();
        if (want != ranged) stopRanged();
        ranged = want;
        if (ranged == Ranged.NONE) return false;

        aimRanged();
        switch (ranged) {
            case PEARL -> {
                if (holdSlot(InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8634)))) return true;
                // Throw once the aim has arrived, with a looser tolerance than a bow.
                if (aimed(1.5f)) { ((MinecraftClientAccessor) mc).dradanor$rightClick(); stopRanged(); }
            }
            case BOW -> {
                if (holdSlot(InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8102)))) return true;
                press();
                if (mc.field_1724.method_6115() && class_1753.method_7722(mc.field_1724.method_6048()) >= 1 && aimed(1)) release();
            }
            case CROSSBOW -> {
                if (holdSlot(InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8399)))) return true;
                class_1799 held = mc.field_1724.method_6047();
                if (!class_1764.method_7781(held)) {   // a crossbow charges on hold and loads on release
                    if (drawing && mc.field_1724.method_6115()
                            && mc.field_1724.method_6048() >= class_1764.method_7775(held, mc.field_1724)) release();
                    else press();
                    return true;
                }
                if (drawing) release(); else if (!mc.field_1724.method_6115() && aimed(1))
                    ((MinecraftClientAccessor) mc).dradanor$rightClick();   // loaded: fire once aimed
            }
            default -> { }
        }
        return true;
    }

    private Ranged chooseRanged() {
        if (mc.field_1724.method_6032() < engageHealth.get()
                || !mc.field_1724.method_6057(target))
            return Ranged.NONE;
        if (!DradaNor.getModules().get(LegitPotModule.class).isReady()) return Ranged.NONE;
        double d = mc.field_1724.method_5739(target);

        class_1792 ender = class_1802.field_8634;
        int hotbar = InventoryUtil.findHotbar(s -> s.method_31574(ender));

        // Pearl has priority, with a 2-block band so it doesn't flicker at the boundary, and only
        // off cooldown.
        if (pearl.get() && hotbar >= 0 && d >= pearlDistance.get() - (ranged == Ranged.PEARL ? 2 : 0)
                && !mc.field_1724.method_7357().method_7904(
                mc.field_1724.method_31548().method_5438(hotbar))) return Ranged.PEARL;
        if (rangedWeapons.get() && hotbar < 0) {
            double shootDistance = rangedDistance.get() - (ranged == Ranged.BOW || ranged == Ranged.CROSSBOW ? 2 : 0);
            if (d >= shootDistance) {
                class_1792 bow = class_1802.field_8102;
                int in = InventoryUtil.findHotbar(s -> s.method_31574(bow));
                if (in >= 0 && !mc.field_1724.method_18808(mc.field_1724.method_31548().method_5438(in)).method_7960())
                    return Ranged.BOW;
                class_1792 xbow = class_1802.field_8399;
                in = InventoryUtil.findHotbar(s -> s.method_31574(xbow));
                if (in >= 0) {
                    class_1799 sbow = mc.field_1724.method_31548().method_5438(in);
                    if (class_1764.method_7781(sbow) || !mc.field_1724.method_18808(sbow).method_7960())
                        return Ranged.CROSSBOW;
                }
            }
        }
        return Ranged.NONE;
    }

    private void press() {
        mc.field_1690.field_1904.method_23481(true);
        drawing = true;
    }

    private void release() {
        KeyUtil.sync(mc.field_1690.field_1904);
        drawing = false;
    }

    private void stopRanged() {
        if (drawing) release();
        ranged = Ranged.NONE;
        rangedAim = null;
    }

    /** Whether the camera has arrived on the shot's aim, within tolerance degrees. */
    private boolean aimed(float tolerance) {
        if (rangedAim == null) return false;
        return Math.abs(net.minecraft.class_3532.method_15393(rangedAim.yaw()
                - mc.field_1724.method_36454())) < tolerance
                && Math.abs(rangedAim.pitch() - mc.field_1724.method_36455()) < tolerance;
    }

    /** Works out the pitch that lands the shot, leading the target by its movement over the
     * flight time. */
    private void aimRanged() {
        boolean pearling = ranged == Ranged.PEARL;
        double speed = pearling ? 1.5 : ranged == Ranged.CROSSBOW ? 3.15 : 3 * 1.0;
        double gravity = pearling ? 0.03 : 0.05;
        class_243 from = mc.field_1724.method_33571().method_1023(0, 0.1, 0);
        class_243 to = target.method_73189().method_1031(0, pearling ? 0 : target.method_17682() * 0.5, 0);
        class_243 velocity = new class_243(target.method_23317() - target.field_6014, 0,
                target.method_23321() - target.field_5969);
        class_243 aim = to;
        double[] sol = null;
        for (int i = 0; i < 3; i++) {
            double dh = Math.sqrt((aim.field_1352 - from.field_1352) * (aim.field_1352 - from.field_1352)
                    + (aim.field_1350 - from.field_1350) * (aim.field_1350 - from.field_1350));
            sol = solve(dh, aim.field_1351 - from.field_1351, speed, gravity, pearling);
            if (sol == null) break;
            aim = to.method_1019(velocity.method_1021(sol[1]));
        }
        // No arc reaches: no aim.
        rangedAim = sol == null ? null : new Rotation(
                Rotation.between(from, aim).yaw(), (float) sol[0]);
    }

    /** The launch pitch (and flight time in ticks) that puts the shot at the target's height,
     * or null if none does. */
    static double[] solve(double dh, double dy, double speed, double gravity, boolean pearl) {
        double[] apex = flight(60, dh, speed, gravity, pearl);
        if (apex != null && apex[0] >= dy) return new double[]{ 60, apex[1] };   // the steepest downward pitch already reaches
        for (double p = 59; p >= -60; p--) {
            double[] r = flight(p, dh, speed, gravity, pearl);
            if (r == null || r[0] < dy) continue;
            // Narrow down between the last pitch that fell short and this one.
            double lo = p + 1, hi = p;
            for (int i = 0; i < 12; i++) {
                double mid = (lo + hi) / 2;
                double[] rr = flight(mid, dh, speed, gravity, pearl);
                if (rr != null && rr[0] >= dy) hi = mid; else lo = mid;
            }
            double[] settled = flight(hi, dh, speed, gravity, pearl);
            return settled == null ? null : new double[]{ hi, settled[1] };
        }
        return null;
    }

    /** Height and tick at which the shot passes the target's horizontal distance. Thrown items
     * apply gravity and drag before moving, arrows after. */
    private static double[] flight(double pitch, double dh, double speed, double gravity, boolean pearl) {
        double rad = Math.toRadians(pitch);
        double vh = Math.cos(rad) * speed, vy = -Math.sin(rad) * speed, h = 0, y = 0;
        for (int t = 1; t <= 200; t++) {
            if (pearl) { vy -= gravity; vh *= 0.99; vy *= 0.99; }
            double ph = h, py = y;
            h += vh; y += vy;
            if (!pearl) { vh *= 0.99; vy *= 0.99; vy -= gravity; }
            if (h >= dh) return new double[]{ py + (y - py) * (dh - ph) / (h - ph), t };
            if (y < -100) return null;
        }
        return null;
    }

    /** Whoever the crosshair is on, if it's a valid player, regardless of who the aura has locked. */
    private net.minecraft.class_1657 underCrosshair() {
        if (!(mc.field_1765 instanceof class_3966 hit)
                || !(hit.method_17782() instanceof net.minecraft.class_1657 player)
                || !TargetUtil.isValid(player, teamCheck.get())) return null;
        return player;
    }

    /** Block with the offhand shield while the sword recharges. */
    private void updateShield() {
        boolean block = shield.get() && target != null && Mc.screen() == null && !potting() && shouldBlock();
        if (block) {
            mc.field_1690.field_1904.method_23481(true);
        } else if (blocking) KeyUtil.sync(mc.field_1690.field_1904);
        blocking = block;
    }

    private boolean shouldBlock() {
        class_1799 off = mc.field_1724.method_6079();
        if (!off.method_57826(class_9334.field_56396) || mc.field_1724.method_7357().method_7904(off)) return false;
        // Don't interrupt another item in use.
        if (mc.field_1724.method_6115() && mc.field_1724.method_6030() != off) return false;
        // Only while recharging and they're close, facing us and able to hit.
        return mc.field_1724.method_7261(0) < 0.8f && target.field_6235 == 0
                && !target.method_6039()
                && mc.field_1724.method_5739(target) < 4
                && TargetUtil.isFacing(target, mc.field_1724.method_33571());
    }

    private boolean shielded(net.minecraft.class_1657 player) {
        return player.method_6039() && TargetUtil.isFacing(player, mc.field_1724.method_33571());
    }

    /** Whether another module is busy and has the camera. */
    private static boolean trapTurn() {
        return DradaNor.getModules().get(TrapModule.class).isBusy()
                || DradaNor.getModules().get(CrystalBotModule.class).isBusy()
                || DradaNor.getModules().get(AutoWebEscapeModule.class).isBusy()
                || DradaNor.getModules().get(AutoFireStopModule.class).isBusy()
                || DradaNor.getModules().get(LegitSurroundModule.class).isBusy()
                || DradaNor.getModules().get(LegitSelfTrapModule.class).isBusy();
    }

    /** Whether Legit Pot is busy. */
    private boolean potting() {
        return DradaNor.getModules().get(LegitPotModule.class).isBusy();
    }

    /** Hurt and in the air, i.e. still flying from a hit. */
    private boolean comboing(net.minecraft.class_1657 player) {
        return player.field_6235 > 0 && !player.method_24828();
    }

    /** Whether to hold the swing for a crit: up to 20 ticks against someone not facing us,
     * otherwise only while already airborne and for up to 6, and only well inside reach. */
    private boolean waitForCrit(net.minecraft.class_1657 player) {
        if (!canCrit() || falling()) return false;
        boolean safe = !TargetUtil.isFacing(player, mc.field_1724.method_33571());
        if (safe ? critWait >= 20 : (mc.field_1724.method_24828() || critWait >= 6)) return false;
        double reach = mc.field_1724.method_55755();
        return Math.sqrt(player.method_5829().method_49271(mc.field_1724.method_33571()))
                < reach - 0.6;
    }

    /** Hold the best weapon of the chosen kind in the hotbar, else of the other kind. */
    private boolean holdWeapon() {
        boolean axe = weapon.is(Weapon.AXE);
        int slot = best(axe ? AXES : SWORDS);
        if (slot < 0) slot = best(axe ? SWORDS : AXES);
        return slot >= 0 && holdSlot(slot);
    }

    private int best(class_1792[] kinds) {
        for (class_1792 kind : kinds) {
            int slot = InventoryUtil.findHotbar(s -> s.method_31574(kind));
            if (slot >= 0) return slot;
        }
        return -1;
    }

    private boolean holdSlot(int slot) {
        if (mc.field_1724.method_31548().method_67532() == slot) return false;
        InventoryUtil.select(slot);
        return true;
    }

    /** Whether the side view is in use: on, set to Side, and not in first person. */
    public boolean sideView() {
        return isEnabled() && view.get() == View.SIDE
                && !mc.field_1690.method_31044().method_31034();
    }

    /** The closest player to you within the lock cone (the whole circle, at 360). */
    private net.minecraft.class_1657 pick() {
        net.minecraft.class_1657 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (net.minecraft.class_1657 candidate : mc.field_1687.method_18456()) {
            if (!TargetUtil.isValid(candidate, teamCheck.get()) || mc.field_1724.method_5739(candidate) > range.get()) continue;
            // Measured to where we'd aim on them.
            float diff = Math.abs(net.minecraft.class_3532.method_15393(
                    aimRotation(candidate, 1).yaw() - mc.field_1724.method_36454()));
            if (diff > fov.get() / 2) continue;
            double distance = mc.field_1724.method_5739(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private boolean keep(net.minecraft.class_1657 player) {
        return TargetUtil.isValid(player, teamCheck.get()) && mc.field_1724.method_5739(player) <= range.get() + 2;
    }

    /** Vanilla crit requirements: none of these may apply. */
    private boolean canCrit() {
        return !mc.field_1724.method_5799() && !mc.field_1724.method_5771()
                && !mc.field_1724.method_6101() && !mc.field_1724.method_5765()
                && !mc.field_1724.method_6059(class_1294.field_5919)
                && !mc.field_1724.method_6059(class_1294.field_5902)
                && !mc.field_1724.method_6059(class_1294.field_5906)
                && !mc.field_1724.method_31549().field_7479;
    }

    private boolean falling() {
        return !mc.field_1724.method_24828() && mc.field_1724.field_6017 > 0
                && mc.field_1724.method_18798().field_1351 < 0 && !mc.field_1724.method_5624();
    }

    @Override
    public void onInput() {
        if (target == null || !chase.get() || Mc.screen() != null) return;
        class_10185 in = mc.field_1724.field_3913.field_54155;
        double d = mc.field_1724.method_5739(target);
        double reach = Math.max(0, mc.field_1724.method_55755() - 3);

        // Close to just inside reach, back off when too close; extra reach pushes both out.
        boolean forward = d > 2.9 + reach;
        boolean backward = d < 1.8 + reach;
        // Sprint from further out, or always with W-tap so hits are sprint hits.
        boolean sprint = forward && (d > 3.4 + reach || !wTap.is(Tap.OFF));
        boolean jump = false;
        // Your own strafe keys win.
        boolean left = in.comp_3161();
        boolean right = in.comp_3162();

        // Crit-jump when close and nearly charged; in the air, stop pushing forward. Combo keeps
        // sprint-hitting a flying target that faces us instead.
        if (crits.get() && canCrit() && d < 3.6 + reach
                && (!combo.get() || !comboing(target) || !TargetUtil.isFacing(target, mc.field_1724.method_33571()))) {
            float charge = mc.field_1724.method_7261(0.5f);
            if (mc.field_1724.method_24828() && charge > (0.65f)) jump = true;
            if (!mc.field_1724.method_24828()) { forward = sprint = false; }
        }
        // Jump the tick after being hit to cut the knockback.
        if (jumpReset.get() && mc.field_1724.field_6235 > 0
                && mc.field_1724.field_6235 == mc.field_1724.field_6254 - 1
                && mc.field_1724.method_24828() && random.nextInt(100) < jumpResetChance.getInt()) {
            jump = true;
            forward = sprint = true;
        }
        // Jump over whatever blocks the way.
        if (forward && mc.field_1724.field_5976 && mc.field_1724.method_24828()) jump = true;

        // Circle them up close, switching sides at random or on bumping into something; Flank keeps
        // circling while their shield is up. A pinned target isn't circled.
        strafeAge++;
        boolean orbiting = flank.get() && shielded(target);
        boolean cornered = DradaNor.getModules().get(TrapModule.class).isPinned(target);
        if ((strafe.get() || orbiting) && !cornered && !left && !right && d < 4.5 + reach) {
            if ((--strafeSwitch <= 0 && !orbiting) || (mc.field_1724.field_5976 && strafeAge > 5)) {
                strafeLeft = !strafeLeft;
                strafeSwitch = 10 + random.nextInt(21);
                strafeAge = 0;
            }
            left = strafeLeft;
            right = !strafeLeft;
        }

        // With a drop behind us (away from the target), don't back off or jump, and strafe toward
        // whichever side is safe.
        if (edgeAware.get() && mc.field_1724.method_24828() && guarding()) {
            net.minecraft.class_243 to = mc.field_1724.method_73189().method_1020(target.method_73189());
            double len = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
            if (len > 0.001 && unsafeToward(to.field_1352 / len, to.field_1350 / len, 3.5)) {
                backward = false;
                if (!jumpReset.get() || mc.field_1724.field_6235 <= 0) jump = false;
                if (!in.comp_3161() && !in.comp_3162()) {
                    boolean goLeft = !unsafe(1, 0, 2), goRight = !unsafe(-1, 0, 2);
                    if (goLeft != goRight) { strafeLeft = goLeft; left = goLeft; right = !goLeft; }
                }
            }
        }
        // Keep our own movement off big drops and out of the void; keys you hold yourself aren't
        // overridden.
        if (guarding() && mc.field_1724.method_24828()) {
            if (forward && !in.comp_3159() && unsafe(0, 1, 1.2)) forward = sprint = false;
            if (backward && !in.comp_3160() && unsafe(0, -1, 1.2)) backward = false;
            // A blocked strafe switches side, or stops if both sides are unsafe.
            if ((left || right) && !in.comp_3161() && !in.comp_3162()) {
                int fwd = forward ? 1 : backward ? -1 : 0;
                int side = left ? 1 : -1;
                if (unsafe(side, fwd, 1.2)) {
                    if (!unsafe(-side, fwd, 1.2)) {
                        strafeLeft = !strafeLeft;
                        strafeSwitch = 10 + random.nextInt(21);
                        left = !left; right = !right;
                    } else left = right = false;
                }
            }
            // Cancel a jump that would carry us over a drop.
            if (jump && !in.comp_3163()) {
                int sx = (left ? 1 : 0) - (right ? 1 : 0);
                int sz = (forward ? 1 : 0) - (backward ? 1 : 0);
                if ((sx != 0 || sz != 0) && unsafe(sx, sz, sprint ? 3 : 2)) jump = false;
            }
        }

        // Remember the last ground with no void under it.
        if (mc.field_1724.method_24828() && !voidBelow(mc.field_1724.method_23317(),
                mc.field_1724.method_23321())) lastSafe = mc.field_1724.method_73189();
        // Knocked out over the void with no keys held: steer back toward the last safe ground.
        if (voidSafety.get() && !mc.field_1724.method_24828() && lastSafe != null
                && !mc.field_1724.method_5799() && !mc.field_1724.method_31549().field_7479
                && !in.comp_3159() && !in.comp_3160() && !in.comp_3161() && !in.comp_3162()
                && voidBelow(mc.field_1724.method_23317(), mc.field_1724.method_23321())) {
            double yRad = Math.toRadians(mc.field_1724.method_36454());
            double hdx = lastSafe.field_1352 - mc.field_1724.method_23317();
            double hdz = lastSafe.field_1350 - mc.field_1724.method_23321();
            double fwdGain = -Math.sin(yRad) * hdx + Math.cos(yRad) * hdz;
            double rightGain = Math.cos(yRad) * hdx + Math.sin(yRad) * hdz;
            forward = fwdGain > 0.2;
            backward = fwdGain < -0.2;
            left = rightGain > 0.2;
            right = rightGain < -0.2;
            sprint = forward; jump = false; tapLeft = 0;
        }

        // W-tap: let go of W (or press S) for a few ticks after a sprint hit.
        boolean tapping = tapLeft > 0;
        if (tapping) tapLeft--;
        boolean down = !tapping && (in.comp_3159() || forward);
        boolean back = tapping ? wTap.is(Tap.S_TAP) : (in.comp_3160() || (backward && !in.comp_3159()));

        mc.field_1724.field_3913.field_54155 = new class_10185(down, back,
                left, right, in.comp_3163() || jump, in.comp_3164(),
                !tapping && (in.comp_3165() || sprint));
        // Keep the movement vector in step with the keys we set.
        int sz = (down ? 1 : 0) - (back ? 1 : 0);
        int sx = (left ? 1 : 0) - (right ? 1 : 0);
        class_241 key = new class_241(sx, sz);
        ((InputAccessor) mc.field_1724.field_3913).dradanor$setMovementVector(
                key.method_35587() > 0 ? key.method_35581() : class_241.field_1340);
    }

    /**
     * Would moving in this local (strafe, ahead) direction, relative to our yaw, lead over a
     * too-big drop or the void within far blocks?
     */
    private boolean unsafe(int lx, int lz, double far) {
        double yaw = Math.toRadians(mc.field_1724.method_36454());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        double dx = lx * cos - lz * sin, dz = lz * cos + lx * sin;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-4) return false;
        return unsafeToward(dx / len, dz / len, far);
    }

    /** Probes along a world direction every 0.3 blocks for a drop beyond Max Drop or, with Void
     * Safety, the void. */
    private boolean unsafeToward(double dx, double dz, double far) {
        for (double d = 0.4; d <= 0.3 + far; d += 0.3) {
            double px = mc.field_1724.method_23317() + dx * d;
            double pz = mc.field_1724.method_23321() + dz * d;
            if (maxDrop.getInt() > 0 && dropAt(px, pz) > maxDrop.getInt()) return true;
            if (voidSafety.get() && voidBelow(px, pz)) return true;
        }
        return false;
    }

    private boolean guarding() {
        return maxDrop.getInt() > 0 || voidSafety.get();
    }

    /** Whether there's nothing but empty space from our feet down to the bottom of the world at
     * this spot. An unloaded chunk doesn't count as void. */
    private boolean voidBelow(double x, double z) {
        int footY = net.minecraft.class_3532.method_15357(mc.field_1724.method_23318() + 1.0E-3);
        var pos = new net.minecraft.class_2338.class_2339(
                net.minecraft.class_3532.method_15357(x), footY,
                net.minecraft.class_3532.method_15357(z));
        if (!mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110()) return false;
        if (!mc.field_1687.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
        for (int y = footY - 1; y >= mc.field_1687.method_31607(); y--) {
            pos.method_33098(y);
            var state = mc.field_1687.method_8320(pos);
            if (!state.method_26227().method_15769()) return false;
            if (!state.method_26220(mc.field_1687, pos).method_1110()) return false;
        }
        return true;
    }

    /** How far down the floor is at this spot, up to Max Drop + 1; 0 over a solid block or a
     * liquid. */
    private int dropAt(double x, double z) {
        int footY = net.minecraft.class_3532.method_15357(mc.field_1724.method_23318() + 1.0E-3);
        var pos = new net.minecraft.class_2338.class_2339(
                net.minecraft.class_3532.method_15357(x), footY,
                net.minecraft.class_3532.method_15357(z));
        if (!mc.field_1687.method_8320(pos).method_26220(mc.field_1687, pos).method_1110()) return 0;
        for (int drop = 1; drop <= maxDrop.getInt() + 1; drop++) {
            pos.method_33098(footY - drop);
            var state = mc.field_1687.method_8320(pos);
            if (!state.method_26227().method_15769()) return 0;
            if (state.method_26220(mc.field_1687, pos).method_1110()) continue;
            return drop - 1;
        }
        return maxDrop.getInt() + 1;
    }

    /**
     * Eases the real mouse onto the target each frame, faster up close or while aiming a shot.
     */
    @Override
    public void onFrame() {
        long now = System.nanoTime();
        float dt = lastFrame == 0 ? 0 : Math.min(0.25f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        if (target == null || Mc.screen() != null || dt <= 0 || potting() || trapTurn()) return;

        float delta = mc.method_61966().method_60637(true);
        // A ranged shot owns the look while it's being aimed.
        boolean aiming = ranged != Ranged.NONE && rangedAim != null;
        Rotation want = aiming ? rangedAim : Rotation.between(
                mc.field_1724.method_5836(delta), trackPoint(target, delta));
        float dyaw = net.minecraft.class_3532.method_15393(want.yaw() - mc.field_1724.method_36454());
        float dpitch = want.pitch() - mc.field_1724.method_36455();

        // Turn faster once they're near reach or a shot is being aimed.
        double reach = mc.field_1724.method_55755();
        boolean inReach =
                Math.sqrt(target.method_5829().method_49271(mc.field_1724.method_33571())) < reach + 2;
        double eager = inReach || aiming ? 1.8 : 1.0;
        float t = 1f - (float) Math.exp(-aimSpeed.get() * eager * dt);
        float wander = 0.85f + random.nextFloat() * 0.3f;
        mouse.turn(dyaw * t * wander, dpitch * t * wander);
    }

    /** A point on them we can see: the one nearest our current look if visible, else the
     * visible spot on a grid over their box closest to it. */
    private class_243 trackPoint(net.minecraft.class_1657 player, float delta) {
        class_243 eye = mc.field_1724.method_5836(delta);
        class_238 box = player.method_5829().method_997(
                player.method_30950(delta).method_1020(player.method_73189()));
        // Shrunk so the point stays inside the hitbox.
        class_238 aim = box.method_35580(0.18, 0.3, 0.18);

        // Where our look passes them, clamped onto the shrunk box.
        class_243 look = eye.method_1019(mc.field_1724.method_5828(delta)
                .method_1021(eye.method_1022(box.method_1005())));
        class_243 onLook = new class_243(
                net.minecraft.class_3532.method_15350(look.field_1352, aim.field_1323, aim.field_1320),
                net.minecraft.class_3532.method_15350(look.field_1351, aim.field_1322, aim.field_1325),
                net.minecraft.class_3532.method_15350(look.field_1350, aim.field_1321, aim.field_1324));
        if (seesPoint(eye, onLook)) return onLook;

        // Hidden: the closest spot we can see.
        class_243 best = null;
        double bestScore = Double.MAX_VALUE;
        double side = (box.field_1320 - box.field_1323) / 2 - 0.1;
        for (double y = box.field_1325 - 0.15; y >= box.field_1322 + 0.15; y -= 0.2)
            for (double[] o : new double[][] {{0, 0}, {side, 0}, {-side, 0}, {0, side}, {0, -side}}) {
                class_243 c = new class_243(box.method_1005().field_1352 + o[0], y,
                        box.method_1005().field_1350 + o[1]);
                double miss = c.method_1025(onLook);
                if (miss >= bestScore || !seesPoint(eye, c)) continue;
                best = c;
                bestScore = miss;
            }
        return best != null ? best : onLook;
    }

    private boolean seesPoint(class_243 eye, class_243 point) {
        return mc.field_1687.method_17742(new class_3959(eye, point,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, mc.field_1724))
                .method_17783() == class_239.class_240.field_1333;
    }

    /** Mostly their chest, wandering slowly up and down and a little sideways. */
    private Rotation aimRotation(net.minecraft.class_1657 player, float delta) {
        float time = System.currentTimeMillis() / 1000f + seed;
        double yOff = player.method_17682() * (0.62 + 0.12 * Math.sin(time * 1.3));
        double audit = 0.08 * Math.sin(time * 0.9);
        class_243 point = player.method_30950(delta).method_1031(audit, yOff, audit * 0.5);
        return Rotation.between(mc.field_1724.method_5836(delta), point);
    }

    /** A hit on the target makes the highlight flash. */
    @Override
    public void onPostAttack(net.minecraft.class_1297 entity) {
        if (entity == target) lastHit = System.currentTimeMillis();
    }

    /**
     * The highlight: a ring, corner beams and rising glows round the locked player, flashing
     * on every hit.
     */
    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        float dt = highlightFrame == 0 ? 0 : Math.min(0.1f, (now - highlightFrame) / 1_000_000_000f);
        highlightFrame = now;
        if (target != null) shownOn = target;
        boolean wanted = highlight.get() && target != null;
        // Fade in and out over a fifth of a second.
        shown = Math.max(0, Math.min(1, shown + (wanted ? dt : -dt) * 5f));
        if (shown <= 0 || shownOn == null || shownOn.method_31481()
                || mc.field_1687 == null || shownOn.method_73183() != mc.field_1687) {
            if (shown <= 0) shownOn = null;
            return;
        }
        float delta = mc.method_61966().method_60637(true);
        // Seconds, wrapped so the animation maths keeps its precision.
        double t = System.nanoTime() % 1_000_000_000_000L / 1e9;
        class_243 eye = event.camera().field_63078;
        boolean through = highlightWalls.get();
        class_243 at = shownOn.method_30950(delta);
        float h = shownOn.method_17682(), w = shownOn.method_17681();
        int fill = highlightColor.get(), wire = highlightRim.get();
        float since = Math.max(0, 1 - (System.currentTimeMillis() - lastHit) / 350f);
        float fresh = since * since;

        var light = FxRender.quads(event, true, through);
        var s = event.matrices();
        s.method_22903();
        s.method_46416((float) (at.field_1352 - eye.field_1352),
                (float) (at.field_1351 - eye.field_1351) + 0.02f,
                (float) (at.field_1350 - eye.field_1350));
        var pose = s.method_23760();
        float radius = w * 0.9f + 0.15f * fresh;
        float turn = (float) t * 1.5f;
        FxRender.ring(light, pose, radius - 0.05f, radius, 0f, 48, (frac, inner) -> {
            float sparkle = 0.55f + 0.45f * (float) Math.max(0,
                    Math.cos((frac * Math.PI * 2 - turn) * 2));
            return FxRender.fade(inner ? wire : fill, shown * (inner ? 0.3f : 0.9f) * sparkle);
        });
        FxRender.ring(light, pose, radius * 0.2f, radius * 1.6f * (0.6f + 0.4f * fresh),
                0f, 32, (frac, inner) -> FxRender.fade(fill, inner ? 0.35f * fresh * shown : 0));

        float ex = w / 2 + 0.06f, thick = 0.06f;
        for (int p = 0; p < 4; p++) {
            float px = (p & 1) == 0 ? -ex : ex, pz = (p & 2) == 0 ? -ex : ex;
            int gone = FxRender.fade(fill, 0.8f * shown), gap = FxRender.fade(wire, 0.15f * shown);
            FxRender.quad(light, pose,
                    px - thick / 2, 0, pz, gone, px + thick / 2, 0, pz, gone,
                    px + thick / 2, h + 0.1f, pz, gap, px - thick / 2, h + 0.1f, pz, gap);
            FxRender.quad(light, pose,
                    px, 0, pz - thick / 2, gone, px, 0, pz + thick / 2, gone,
                    px, h + 0.1f, pz + thick / 2, gap, px, h + 0.1f, pz - thick / 2, gap);
        }
        s.method_22909();

        var glow = FxRender.textured(event, FxRender.GLOW, true, through);
        for (int i = 0; i < 22; i++) {
            double angle = i * 2.39996 + t * 0.9;
            double height = ((i * 0.618034 + t * 0.25) % 1.0) * (h + 0.3);
            double spread = w * 0.6;
            class_243 soul = at.method_1031(Math.cos(angle) * spread, height,
                    Math.sin(angle) * spread);
            float flicker = 0.6f + 0.4f * (float) Math.sin(t * 6 + i * 1.7);
            float fade = (float) Math.sin(height / (h + 0.3) * Math.PI);
            FxRender.glow(event, glow, soul, 0.14f + 0.08f * flicker,
                    FxRender.fade(fill, 0.85f * shown * flicker * fade));
            FxRender.glow(event, glow, soul, 0.35f,
                    FxRender.fade(wire, 0.05f * shown * fade));
        }
        class_243 waist = at.method_1031(0, h / 2, 0);
        float breathe = 0.85f + 0.15f * (float) Math.sin(t * 4);
        FxRender.glow(event, glow, waist, h * 1.1f, FxRender.fade(fill, 0.1f * shown * breathe));
        FxRender.glow(event, glow, waist, h * 1.5f, FxRender.fade(wire, 0.1f * shown * breathe));
        FxRender.glow(event, glow, at.method_1031(0, 0.05, 0), w * 2.2f,
                FxRender.fade(fill, 0.3f * shown));
        if (fresh > 0) {
            for (int r = 0; r < 2; r++)
                FxRender.glow(event, glow, waist,
                        h * (0.8f + 0.5f * (1 - fresh)) * (1 - r * 0.25f),
                        FxRender.fade(fill, 0.75f * fresh * shown));
        }
    }
}
