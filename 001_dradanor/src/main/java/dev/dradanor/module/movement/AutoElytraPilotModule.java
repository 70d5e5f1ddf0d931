package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1304;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2848;
import net.minecraft.class_2902;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Flies the elytra by itself to a coordinate you give it and lands there. It
 * turns toward the target, trims pitch to hold a height above the terrain
 * under and ahead of it, fires a rocket when the speed drops, and glides
 * down when close.
 *
 * <p>Set the target with {@code .pilot <x> <z>}; the elytra has to be worn.
 */
public class AutoElytraPilotModule extends dev.dradanor.module.Module {

    private final NumberSetting cruise = add(new NumberSetting(
            "Cruise Height", "Height to fly at", 200, 70, 320, 5));
    private final NumberSetting clearance = add(new NumberSetting(
            "Clearance", "Blocks to keep above the ground ahead", 30, 8, 100, 1));
    private final BoolSetting rockets = add(new BoolSetting(
            "Rockets", "Fire rockets to keep speed up", true));
    private final NumberSetting minSpeed = (NumberSetting) add(new NumberSetting(
            "Min Speed", "Fire a rocket below this many blocks per tick", 1.2, 0.3, 3.0, 0.05))
            .visibleWhen(rockets::get);
    private final NumberSetting rocketDelay = (NumberSetting) add(new NumberSetting(
            "Rocket Delay", "Milliseconds between rockets", 1500, 300, 6000, 50))
            .visibleWhen(rockets::get);
    private final BoolSetting land = add(new BoolSetting(
            "Land", "Glide down and land at the spot", true));

    private Integer targetX;
    private Integer targetZ;
    private final Timer rocketTimer = new Timer();
    private int takeoff;

    public AutoElytraPilotModule() {
        super("Auto Elytra Pilot", "Flies your elytra to coordinates you give with .pilot", Category.RAGE);
    }

    @Override
    public String getInfo() {
        if (targetX == null || mc.field_1724 == null) return null;
        return (int) Math.sqrt(dx() * dx() + dz() * dz()) + "m";
    }

    /**
     * args[0] is the command word. Two coordinates start a flight and "stop" turns it off. If the
     * module is already on, onEnable is called directly so its checks rerun for the new target.
     */
    public void command(String[] args) {
        if (args.length >= 3) {
            try {
                targetX = coord(args[1], mc.field_1724.method_31477());
                targetZ = coord(args[2], mc.field_1724.method_31479());
                ChatUtil.info("Flying to " + targetX + ", " + targetZ);
                if (!isEnabled()) setEnabled(true); else onEnable();
            } catch (NumberFormatException e) {
                ChatUtil.info("Usage: .pilot <x> <z> | stop");
            }
        } else if (args.length == 2 && args[1].equalsIgnoreCase("stop")) {
            setEnabled(false);
            ChatUtil.info("Autopilot off");
        } else ChatUtil.info("Usage: .pilot <x> <z> | stop");
    }

    /**
     * "~" makes a coordinate relative to the player's block, floored. "~-3.7" at X 100 gives 96,
     * and "~" alone gives the current block.
     */
    private static int coord(String text, int here) {
        if (text.startsWith("~")) return here + (text.length() > 1 ? (int) Math.floor(Double.parseDouble(text.substring(1))) : 0);
        return (int) Math.floor(Double.parseDouble(text));
    }

    /**
     * The +0.5 aims at the centre of the target block.
     */
    private double dx() { return targetX + 0.5 - mc.field_1724.method_23317(); }
    private double dz() { return targetZ + 0.5 - mc.field_1724.method_23321(); }

    @Override
    protected void onEnable() {
        if (nullCheck()) { setEnabled(false); return; }
        if (targetX == null) {
            ChatUtil.info("Auto Elytra Pilot: give it somewhere to go with .pilot <x> <z>");
            setEnabled(false); return;
        }
        if (!mc.field_1724.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
            ChatUtil.info("Auto Elytra Pilot: put an elytra on first");
            setEnabled(false); return;
        }
        takeoff = 0;
    }

    @Override
    protected void onDisable() {
        // Releases the jump key the takeoff step may have left held down.
        if (mc.field_1690 != null) mc.field_1690.field_1903.method_23481(false);
    }

    @Override
    public void onTick() {
        class_746 p = mc.field_1724;
        double dist = Math.sqrt(dx() * dx() + dz() * dz());

        // Not gliding yet: either the trip is over, or the module is still taking off.
        if (!p.method_6128()) {
            // Landed at the spot.
            if (dist < 4 && p.method_24828()) {
                ChatUtil.info("Auto Elytra Pilot: landed at " + targetX + ", " + targetZ);
                setEnabled(false);
                return;
            }
            // On the ground: hold jump to take off.
            if (p.method_24828()) {
                mc.field_1690.field_1903.method_23481(true);
                takeoff = 0;
            } else {
                mc.field_1690.field_1903.method_23481(false);
                takeoff++;
                // A couple of ticks into the fall, ask the server to start
                // gliding and fire a rocket to get going.
                if (takeoff >= 2 && p.method_18798().field_1351 < 0 && p.method_23668()) {
                    mc.method_1562().method_52787(new class_2848(p, class_2848.class_2849.field_12982));
                    rocketTimer.reset();
                    if (rockets.get()) PlaceUtil.useItem(s -> s.method_31574(class_1802.field_8639), InventoryUtil.SwitchMode.SILENT);
                }
            }
            return;
        }

        // Turn part of the way toward the target each tick.
        float yaw = (float) Math.toDegrees(Math.atan2(dz(), dx())) - 90;
        // The gap is wrapped so the turn goes the short way, and 30% of it is closed each tick. A
        // 100 degree gap leaves 70 after one tick.
        p.method_36456(p.method_36454() + class_3532.method_15393(yaw - p.method_36454()) * 0.3f);

        // Terrain straight ahead decides how high to fly.
        int aheadX = (int) (p.method_23317() + Math.cos(Math.toRadians(yaw + 90)) * 48);
        int aheadZ = (int) (p.method_23321() + Math.sin(Math.toRadians(yaw + 90)) * 48);
        int ground = Math.max(
                mc.field_1687.method_8624(class_2902.class_2903.field_13197, p.method_31477(), p.method_31479()),
                mc.field_1687.method_8624(class_2902.class_2903.field_13197, aheadX, aheadZ));
        // Cruise 200, ground 190 and clearance 30 give a wanted height of 220.
        double want = Math.max(cruise.get(), ground + clearance.get());

        class_243 d = p.method_18798();
        double speed = d.method_1033();

        float pitch;
        // Landing starts within 60 blocks, or within 1.5 times the height above ground if that is
        // larger: 100 blocks up gives 150.
        boolean landing = land.get() && dist < Math.max(60, (p.method_23318() - ground) * 1.5);
        if (landing) {
            // Point down at the spot and trim out of the dive as we near it.
            double above = p.method_23318() - mc.field_1687.method_8624(
                    class_2902.class_2903.field_13197, targetX, targetZ);
            // Positive pitch points down. The angle is the slope to the spot, clamped to 5..45,
            // and max(1, dist) keeps it finite straight overhead.
            pitch = (float) class_3532.method_15350(Math.toDegrees(Math.atan2(above, Math.max(1, dist))), 5, 45);
            if (above < 4) pitch = 0;              // roughly flush: shallow out to land
        } else {
            // Hold altitude: climb when low, nose over when high.
            double band = 5;
            // With a wanted height of 220: climb below 215, nose over above 230, otherwise glide
            // level.
            if (p.method_23318() < want - band) pitch = -25;
            else if (p.method_23318() > want + band * 2) pitch = 12;
            else pitch = -2;                              // glide level
        }

        // Eases a quarter of the pitch gap per tick rather than snapping.
        p.method_36457(p.method_36455() + (pitch - p.method_36455()) * 0.25f);

        // Below the minimum speed, rockets buy the speed back.
        if (rockets.get() && !landing && speed < minSpeed.get() && rocketTimer.passed(rocketDelay.get())) {
            if (PlaceUtil.useItem(s -> s.method_31574(class_1802.field_8639), InventoryUtil.SwitchMode.SILENT))
                rocketTimer.reset();
        }
    }
}
