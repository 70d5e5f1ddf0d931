package dev.dradanor.module.combat;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2708;
import net.minecraft.class_2743;
import net.minecraft.class_2824;
import net.minecraft.class_2828;
import net.minecraft.class_310;

public class MaceKill {

    private static final class_310 mc = class_310.method_1551();

    /**
     * How the fall is made. FAKE_FALL fakes the fall with packets while staying put on the ground;
     * FLY really flies up and comes back down on the target, which gets flagged by flying checks.
     */
    public enum Mode {FAKE_FALL, FLY}

    // hit
    private final BoolSetting enabled;
    private final BoolSetting maceSwitch;
    private final NumberSetting fallHeight;
    private final NumberSetting spamPackets;
    private final BoolSetting ceilingCheck;
    private final BoolSetting disableWhenBlocked;
    private final BoolSetting noBounce;
    // totems
    private final BoolSetting bypassTotems;
    private final NumberSetting attacks;
    private final NumberSetting heightIncrease;
    private final BoolSetting swing;
    // offset
    private final BoolSetting useOffset;
    private final NumberSetting offsetHorizontal;
    private final NumberSetting offsetY;
    private final BoolSetting debug; // what the mace did and why
    private final EnumSetting<Mode> mode; // mace mode
    private final NumberSetting flyHeight; // how high to go up
    private final NumberSetting riseSpeed; // blocks a tick up
    private final NumberSetting diveSpeed; // blocks a tick down (0 = gravity)
    private final NumberSetting followSpeed; // drift sideways towards the target
    private final NumberSetting startRange; // take off when the target is this close
    private final NumberSetting flyDelay; // ticks on the ground between flights

    private enum FlyState {IDLE, RISING, FALLING}

    private FlyState flyState = FlyState.IDLE;
    private double peakY;
    private int flyWait, flyAirTicks; // fly-state
    private class_243 home; // where the fall began
    private class_1309 pending; // the smash waiting for the server's answer
    private int height; // block height of the fake fall (after the ceiling check)
    private int previousSlot = -1;
    private int ticks; // counted by onTick
    private int lastFakeTick = -100; // when a fake fall was last sent, to not spam one hit

    // flags seen during the swing. Written on the netty thread, read on the client thread

    // rubberband watcher: if a fake fall gets flagged, the hit had no smash.
    private volatile int bounceTicks;
    private volatile int bounces;
    private volatile int flagTicks;
    private volatile int flagHeight;

    // follow-ups: the hits after the first one, each with a taller fall
    private class_1309 followTarget;
    private int followUps;

    @SuppressWarnings("unchecked")
    public MaceKill(Function<Setting<?>, Setting<?>> add, BooleanSupplier p) {
        this.enabled = bool(add, "Mace Kill", "Hit with the mace for smash damage. Mace Mode picks how the fall happens: Fake Fall fakes one with packets before each hit (port of Trouser-Streak's MaceKill by jdoe), Fly really flies you up and drops you on the target", false, p);
        this.mode = (EnumSetting<Mode>) add.apply(new EnumSetting<>("Mace Mode", "Fake Fall: a packet fall before each hit, you stay on the ground (movement anticheats rubberband it). Fly: really fly up and drop on the target (flying checks flag the climb)", Mode.FAKE_FALL).visibleWhen(() -> p.getAsBoolean() && enabled.get()));
        BooleanSupplier fake = () -> p.getAsBoolean() && fakeOn();
        BooleanSupplier fly = () -> p.getAsBoolean() && flyOn();
        // fly
        this.flyHeight = num(add, "Fly Height", "Blocks to fly up before dropping (more = harder smash; a ceiling stops it sooner)", 8, 2, 40, 1, fly);
        this.riseSpeed = num(add, "Rise Speed", "Blocks a tick going up", 1.0, 0.2, 5.0, 0.1, fly);
        this.diveSpeed = num(add, "Dive Speed", "Blocks a tick coming down (0 = just fall with gravity)", 0.0, 0.0, 5.0, 0.1, fly);
        this.followSpeed = num(add, "Follow Speed", "Blocks a tick to drift towards the target while up in the air, so you come down on them", 0.3, 0.0, 1.5, 0.05, fly);
        this.startRange = num(add, "Start Range", "Take off when the target is this close (flat distance)", 3.5, 1.0, 8.0, 0.1, fly);
        this.flyDelay = num(add, "Fly Delay", "Ticks on the ground after landing before flying up again", 2, 0, 40, 1, fly);
        // shared settings
        this.maceSwitch = bool(add, "Mace Switch", "Hit with the mace in your hotbar every time (swapped to for the hit and back after), even when no fall can be faked", true, () -> p.getAsBoolean() && enabled.get());
        this.fallHeight = num(add, "Fall Height", "Fakes a fall from this many blocks (vanilla: up to 19 with 3 Spam Packets, 22 with 4; Paper allows far more)", 19, 1, 169, 1, fake);
        this.spamPackets = num(add, "Spam Packets", "Rotation packets sent first. The server allows 5 move packets a tick and anything more makes it reject the fall, so 3 leaves room for your normal one", 3, 1, 17, 1, fake);
        this.ceilingCheck = bool(add, "Ceiling Check", "Lower the fall height to the free space above you so the server doesn't rubberband you", true, fake);
        this.disableWhenBlocked = bool(add, "Skip Blocking", "Don't fake the fall if the target is blocking or can't be hurt (a blocked smash leaves you with the fall damage)", true, fake);
        this.noBounce = bool(add, "No Bounce", "Ignore the server stopping your fall after a smash, so you don't hang in the air", true, fake);
        // totems
        this.bypassTotems = bool(add, "Bypass Totems", "Hit again on each of the next ticks from higher up, so each hit beats the last one's damage cooldown and gets past a totem. Every tick has its own move limit: on vanilla rules keep the highest fall at 20 or less (e.g. Fall Height 2, Increase 9); Paper allows far more (e.g. 49 height, 8 spam packets, 9 increase)", false, fake);
        BooleanSupplier totems = () -> p.getAsBoolean() && fakeOn() && bypassTotems.get();
        this.attacks = num(add, "Totem Attacks", "Hits per swing with Bypass Totems (the first plus one per following tick)", 3, 1, 3, 1, totems);
        this.heightIncrease = num(add, "Height Increase", "Blocks added to the fall for each follow-up hit", 9, 1, 100, 1, totems);
        this.swing = bool(add, "Follow-up Swing", "Swing your arm on follow-up hits", true, totems);
        // offset
        this.useOffset = bool(add, "Use Offset", "Nudge your position after the hits so a missed smash doesn't land you with the fall damage", true, fake);
        BooleanSupplier offset = () -> p.getAsBoolean() && fakeOn() && useOffset.get();
        this.offsetHorizontal = num(add, "Horizontal Offset", "Sideways nudge after the hits", 0.05, 0.0, 0.99, 0.01, offset);
        this.offsetY = num(add, "Y Offset", "Upward nudge after the hits (keep some: it clears the fake fall if the smash missed)", 0.01, 0.0, 0.99, 0.01, offset);
        this.debug = bool(add, "Mace Debug", "Say in chat what each hit did: the fall it faked, why it skipped one, or that the server rubberbanded it", false, () -> p.getAsBoolean() && enabled.get());
    }

    private static NumberSetting num(Function<Setting<?>, Setting<?>> add, String name, String desc, double d, double min, double max, double step, BooleanSupplier visible) {
        return (NumberSetting) add.apply(new NumberSetting(name, desc, d, min, max, step).visibleWhen(visible));
    }

    private static BoolSetting bool(Function<Setting<?>, Setting<?>> add, String name, String desc, boolean d, BooleanSupplier visible) {
        return (BoolSetting) add.apply(new BoolSetting(name, desc, d).visibleWhen(visible));
    }

    public boolean isOn() {
        return enabled.get();
    }

    private boolean fakeOn() {
        return enabled.get() && mode.is(Mode.FAKE_FALL);
    }

    private boolean flyOn() {
        return enabled.get() && mode.is(Mode.FLY);
    }

    // fly mode

    /**
     * Fly up over the target and come back down on them, then climb again.
     */
    public void flyTick(class_1309 target) {
        if (!flyOn() || mc.field_1724 == null) {
            flyState = FlyState.IDLE;
            return;
        }
        if (mc.field_1724.method_5765() || mc.field_1724.method_5799() || mc.field_1724.method_5771()
                || mc.field_1724.method_6128()
                || mc.field_1724.method_31549().field_7479) {
            flyState = FlyState.IDLE; // something else is moving you
            return;
        }
        switch (flyState) {
            case IDLE -> {
                if (flyWait > 0) {
                    flyWait--;
                    return;
                }
                if (target == null || !target.method_5805() || !mc.field_1724.method_24828() || !hasMace()) {
                    return;
                }
                if (flatDistance(target) > startRange.get()) {
                    return;
                }
                int room = freeSpaceAbove(flyHeight.getInt());
                if (room < 2) {
                    say("fly skipped: only " + room + " blocks of open space above you");
                    flyWait = 10;
                    return;
                }
                peakY = mc.field_1724.method_23318() + room;
                flyAirTicks = 0;
                flyState = FlyState.RISING;
                say("flying up " + room + " blocks");
                rise(); // this tick still counts
            }
            case RISING -> {
                flyAirTicks++;
                // done when high enough, when bumping into something above or below, or after 60 ticks
                boolean reached = mc.field_1724.method_23318() >= peakY - 0.05;
                boolean landed = flyAirTicks > 1 && mc.field_1724.field_5992;
                if (target == null || reached || landed || flyAirTicks > 60) {
                    flyState = FlyState.FALLING;
                    class_243 v = mc.field_1724.method_18798();
                    mc.field_1724.method_18800(v.field_1352, 0, v.field_1350); // stop climbing
                    return; // the dive starts next tick
                }
                rise();
                steer(target);
            }
            case FALLING -> {
                if (mc.field_1724.method_24828()) {
                    flyState = FlyState.IDLE;
                    flyWait = flyDelay.getInt();
                    return;
                }
                steer(target);
                if (diveSpeed.get() > 0) {
                    class_243 v = mc.field_1724.method_18798();
                    mc.field_1724.method_18800(v.field_1352, Math.min(v.field_1351, -diveSpeed.get()), v.field_1350);
                }
            }
            default -> {
            }
        }
    }

    /** Hold back your hits while flying up, and while falling until the fall is more than 1.5 blocks. */
    public boolean holdsHit() {
        if (!flyOn() || mc.field_1724 == null) return false;
        return flyState == FlyState.RISING
                || (flyState == FlyState.FALLING && mc.field_1724.field_6017 <= 1.5);
    }

    private void rise() {
        class_243 v = mc.field_1724.method_18798();
        mc.field_1724.method_18800(v.field_1352, Math.min(riseSpeed.get(), peakY - mc.field_1724.method_23318()), v.field_1350);
    }

    private void steer(class_1309 target) {
        if (target == null || followSpeed.get() <= 0.0) return;
        double dx = target.method_23317() - mc.field_1724.method_23317();
        double dz = target.method_23321() - mc.field_1724.method_23321();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // slow down near the target so you come down on them instead of overshooting past
        double speed = Math.min(followSpeed.get(), Math.max(0.0, dist - 0.8));
        class_243 v = mc.field_1724.method_18798();
        if (speed <= 0.0 || dist < 1e-4) {
            mc.field_1724.method_18800(0, v.field_1351, 0);
        } else {
            mc.field_1724.method_18800(dx / dist * speed, v.field_1351, dz / dist * speed);
        }
    }

    private double flatDistance(class_1297 e) {
        double dx = e.method_23317() - mc.field_1724.method_23317();
        double dz = e.method_23321() - mc.field_1724.method_23321();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** A mace in your hand or swappable hotbar. */
    public boolean hasMace() {
        return mc.field_1724.method_6047().method_31574(class_1802.field_49814)
                || (maceSwitch.get() && InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_49814)) >= 0);
    }

    /** Clears all pending state. */
    public void reset() {
        pending = null;
        stopFollowUps();
        flagTicks = 0;
        bounces = 0;
        bounceTicks = 0;
        previousSlot = -1;
        flyState = FlyState.IDLE;
        flyWait = 0;
    }

    /** Run every tick: counts ticks and sends the follow-up hits. */
    public void onTick() {
        ticks++;
        if (bounceTicks > 0) bounceTicks--;
        if (flagTicks > 0) flagTicks--;

        if (followUps > 0) followUp();
    }

    private void stopFollowUps() {
        followTarget = null;
        followUps = 0;
    }

    private void followUp() {
        class_1309 target = followTarget;
        followUps--;
        if (followUps <= 0) followTarget = null;

        if (!fakeOn() || !bypassTotems.get() || mc.field_1724 == null || mc.method_1562() == null
                || target == null) {
            stopFollowUps();
            return;
        }
        // the target is gone or you're riding something: stop following
        if (!target.method_5805() || target.method_31481() || mc.field_1724.method_5765()) {
            say("follow-up skipped: target is gone or you're riding something");
            stopFollowUps();
            return;
        }
        // you've walked out of reach
        class_243 eye = mc.field_1724.method_33571();
        class_238 box = target.method_5829();
        class_243 near = new class_243(
                Math.clamp(eye.field_1352, box.field_1323, box.field_1320),
                Math.clamp(eye.field_1351, box.field_1322, box.field_1325),
                Math.clamp(eye.field_1350, box.field_1321, box.field_1324));
        double range = mc.field_1724.method_55755();
        if (eye.method_1025(near) > range * range) {
            say("follow-up skipped: target out of reach");
            stopFollowUps();
            return;
        }

        int next = height + heightIncrease.getInt();
        // no room above for the taller fall: stop the follow-ups
        if (ceilingCheck.get() && freeSpaceAbove(next) < next) {
            say("follow-up skipped: no room for a " + next + " block fall above you");
            stopFollowUps();
            return;
        }

        // if you're no longer holding the mace, swap to it for this hit and back after
        int returnSlot = -1;
        if (!mc.field_1724.method_6047().method_31574(class_1802.field_49814)) {
            int mace = maceSwitch.get()
                    ? InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_49814))
                    : -1;
            if (mace < 0) {
                say("follow-up skipped: no mace to hit with");
                stopFollowUps();
                return;
            }
            returnSlot = mc.field_1724.method_31548().method_67532();
            InventoryUtil.select(mace);
        }

        height = next; // the next follow-up (if any) climbs even higher
        lastFakeTick = ticks;
        home = mc.field_1724.method_73189();

        // fake the taller fall, then hit
        spam();
        fakeFall(height);
        watch(height);

        if (swing.get()) mc.field_1724.method_6104(class_1268.field_5808);
        sendAttack(target);
        if (useOffset.get()) nudge();

        if (returnSlot >= 0) InventoryUtil.select(returnSlot);
        say("follow-up hit from a " + height + " block fall");
    }

    private void say(String message) {
        if (debug.get()) ChatUtil.chat("Mace Kill: " + message);
    }

    // packet handling

    /**
     * Watches what the server tells you: a rubberband means the fly or the fake fall got flagged,
     * and with No Bounce your own velocity updates after a smash are dropped.
     */
    public void onPacketReceive(PacketEvent e) {
        if (e.getPacket() instanceof class_2708) {
            if (flyOn() && flyState != FlyState.IDLE) {
                mc.execute(() -> {
                    flyState = FlyState.IDLE;
                    flyWait = 20; // let the anticheat chill before flying again
                    say("the server rubberbanded the fly, so it's waiting a second before trying again");
                });
            }
        }
        if (!fakeOn() || mc.field_1724 == null) return;
        if (e.getPacket() instanceof class_2708 && flagTicks > 0) {
            flagTicks = 0; // the fall was rejected
            int h = flagHeight;
            mc.execute(() -> say("the server rubberbanded the " + h + " block fall" + ", so no smash. " +
                    "Lower Fall Height, or Spam Packets by 1; if even 5 blocks gets rubberbanded, the server's anticheat blocks this"));
            return;
        }
        if (noBounce.get() && bounceTicks > 0 && bounces > 0
                && e.getPacket() instanceof class_2743 packet
                && packet.method_11818() == mc.field_1724.method_5628()) {
            e.cancel(); // don't stop you in the air for a smash you may not have connected
            bounces--;
        }
    }

    // fake fall

    public void onPreAttack(class_1297 target) {
        pending = null;
        previousSlot = -1;

        if (!isOn()) return;

        // the hit needs a mace in hand. If it isn't, swap to one and back after the attack.
        if (!mc.field_1724.method_6047().method_31574(class_1802.field_49814)) {
            int slot = maceSwitch.get()
                    ? InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_49814))
                    : -1;
            if (slot < 0) {
                say("skipped: no mace " + (maceSwitch.get() ? "in your hotbar" : "in your hand"));
                return;
            }
            previousSlot = mc.field_1724.method_31548().method_67532();
            InventoryUtil.select(slot);
        }

        // Fake Fall mode goes on from here: Fly mode is handled by flyTick
        if (!fakeOn()) return;

        // riding something: the hit goes out without a faked fall
        if (mc.field_1724.method_5765()) {
            say("skipped: you're riding something");
            return;
        }
        if (!(target instanceof class_1309 le) || !le.method_5805()) return;

        // a blocked smash leaves the attacker with the fall damage
        if (disableWhenBlocked.get() && (le.method_6039() || le.method_5655()
                || le.method_56992())) {
            say("skipped: target is blocking or can't be hurt");
            return;
        }

        height = fallHeight.getInt();
        // with Bypass Totems the last hit needs room for all the follow-up heights too
        if (ceilingCheck.get()) {
            int room = bypassTotems.get()
                    ? height + (attacks.getInt() - 1) * heightIncrease.getInt()
                    : height;
            height = Math.min(height, freeSpaceAbove(room));
        }
        if (height < 2) {
            say("skipped: only " + height + " blocks of open space above you (needs 2+, the more the better). Fight under open sky");
            return;
        }
        // don't start a new fall while follow-ups are still running
        if (followUps > 0) {
            say("skipped: Bypass Totems follow-ups are still going");
            return;
        }
        if (ticks - lastFakeTick < 2) {
            say("skipped: hit again too soon after the last fake fall");
            return;
        }
        lastFakeTick = ticks;

        home = mc.field_1724.method_73189();

        // rotation packets first, then the fake fall up and back down
        spam();
        fakeFall(height);
        pending = le;
        watch(height);
        say("faked a " + height + " block fall" + (height < fallHeight.getInt() ? " (ceiling limited it from " + fallHeight.getInt() + ")" : ""));
    }

    public void onPostAttack(class_1297 target) {
        class_1309 le = pending;
        pending = null;
        if (le != null && le == target) {
            // queue the follow-up hits for the next ticks
            if (bypassTotems.get() && attacks.getInt() > 1) {
                followTarget = le;
                followUps = attacks.getInt() - 1;
            }
            if (useOffset.get()) nudge();
        }
        if (previousSlot >= 0) InventoryUtil.select(previousSlot);
        previousSlot = -1;
    }

    // packet helpers

    /** Fires the configured amount of no-op rotation packets. */
    private void spam() {
        for (int i = 0; i < spamPackets.getInt(); i++) {
            mc.method_1562().method_52787(new class_2828.class_2831(
                    mc.field_1724.method_36454(), mc.field_1724.method_36455(), false, mc.field_1724.field_5976));
        }
    }

    /** Starts watching for the server's answer to a fake fall of this many blocks. */
    private void watch(int blocks) {
        bounces++;
        bounceTicks = 10; // keep watching through the hit's swing

        flagHeight = blocks;
        flagTicks = 10;
    }

    /** Nudge your position right after the hits so a missed smash doesn't land you with the fall damage. */
    private void nudge() {
        class_243 offset = offsetHome();
        sendMove(offset);
        mc.field_1724.method_33574(offset);
    }

    /**
     * Fakes a fall with position packets: straight up by the given blocks, then back down to where you stand.
     */
    private void fakeFall(int blocks) {
        sendMove(home.method_1031(0, blocks, 0));
        sendMove(home);
        mc.field_1724.method_33574(home);
    }

    /** Sends a full move packet to the given position, not on the ground. */
    private void sendMove(class_243 pos) {
        mc.method_1562().method_52787(new class_2828.class_2830(
                pos.field_1352, pos.field_1351, pos.field_1350, mc.field_1724.method_36454(), mc.field_1724.method_36455(),
                false, mc.field_1724.field_5976));
    }

    /** Sends an attack packet for the target directly. */
    private void sendAttack(class_1297 target) {
        mc.method_1562().method_52787(class_2824.method_34206(target, mc.field_1724.method_5715()));
    }

    /** Blocks that fit between you and the ceiling up to the given height, capped by it. */
    private int freeSpaceAbove(int max) {
        class_238 box = mc.field_1724.method_5829();
        for (int i = 1; i <= max; i++) {
            if (!mc.field_1687.method_8587(mc.field_1724, box.method_989(0, i, 0))) return i - 1;
        }
        return max;
    }

    /** A random safe spot near the fake-fall spot, or straight above it, or the spot itself. */
    private class_243 offsetHome() {
        double dx = offsetHorizontal.get();
        double dy = offsetY.get();
        List<class_243> spots = new ArrayList<>(List.of(
                home.method_1031(dx, dy, 0), home.method_1031(-dx, dy, 0),
                home.method_1031(0, dy, dx), home.method_1031(0, dy, -dx),
                home.method_1031(dx, dy, dx), home.method_1031(-dx, dy, -dx),
                home.method_1031(-dx, dy, dx), home.method_1031(dx, dy, -dx)));
        Collections.shuffle(spots);
        for (class_243 spot : spots) {
            if (safe(spot)) return spot;
        }
        class_243 up = home.method_1031(0, dy, 0);
        return safe(up) ? up : home;
    }

    /** Loaded, with no hazardous blocks around and nothing in the way. */
    private boolean safe(class_243 pos) {
        class_2338 center = class_2338.method_49638(pos);
        if (mc.field_1687.method_2935().method_21730(center.method_10263() >> 4, center.method_10260() >> 4) == null) return false;
        for (class_2338 p : class_2338.method_10097(center.method_10069(-1, -1, -1), center.method_10069(1, 1, 1))) {
            class_2680 s = mc.field_1687.method_8320(p);
            if (s.method_27852(class_2246.field_10164) || s.method_27852(class_2246.field_10036) || s.method_27852(class_2246.field_22089)
                    || s.method_27852(class_2246.field_10092) || s.method_27852(class_2246.field_17350) || s.method_27852(class_2246.field_16999)
                    || s.method_27852(class_2246.field_27879)) {
                return false;
            }
        }
        class_238 box = mc.field_1724.method_5829().method_997(pos.method_1020(mc.field_1724.method_73189()));
        for (class_1297 e : mc.field_1687.method_8335(mc.field_1724, box)) {
            if (e.method_30948(mc.field_1724)) return false;
        }
        return mc.field_1687.method_8587(mc.field_1724, box);
    }
}
