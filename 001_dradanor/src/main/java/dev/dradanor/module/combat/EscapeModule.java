package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.movement.NoFallModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1802;
import net.minecraft.class_243;

/**
 * Flies the player straight up when totems (or health) run low while taking
 * damage, hangs there briefly, then lets them drop with No Fall turned on
 * until they land.
 */
public class EscapeModule extends dev.dradanor.module.Module {
    private static final int MAX_AIR_TICKS = 75; // ~3.75 s

    private final NumberSetting minTotems = add(new NumberSetting("Min Totems", "Escape when you have fewer totems than this", 2.0, 0.0, 10.0, 1.0));
    private final NumberSetting health = add(new NumberSetting("Health", "Also escape at or below this much health, in hearts (0 = off)", 0.0, 0.0, 10.0, 0.5));
    private final BoolSetting onlyWhenHurt = add(new BoolSetting("Only When Hurt", "Only while you're taking damage, so it doesn't go off while you're building", true));
    private final NumberSetting height = add(new NumberSetting("Height", "How many blocks to fly up", 50.0, 5.0, 100.0, 1.0));
    private final NumberSetting speed = add(new NumberSetting("Speed", "Blocks per tick to fly up", 2.0, 0.5, 4.0, 0.1));
    private final NumberSetting floatSeconds = add(new NumberSetting("Float", "Seconds to hang in the air up there (cut short so the climb and float stay under the server's flying kick)", 1.5, 0.0, 3.5, 0.5));
    private final BoolSetting noFall = add(new BoolSetting("No Fall", "Turn No Fall on until you land again", true));
    private final NumberSetting cooldown = add(new NumberSetting("Cooldown", "Seconds before it can escape again", 5.0, 0.0, 30.0, 0.5));

    private long lastEscape;
    private long lastHurt;
    private double climbTo = Double.NaN;
    private int airTicks;
    private int floatTicks;
    private boolean ownNoFall;

    public EscapeModule() {
        super("Escape", "Flies you up out of danger when your totems run low", Category.RAGE);
    }

    @Override
    protected void onDisable() {
        climbTo = Double.NaN;
        floatTicks = 0;
        releaseNoFall();
    }

    @Override
    public void onTick() {
        if (nullCheck()) return;

        long now = System.currentTimeMillis();
        if (mc.field_1724.field_6235 > 0) lastHurt = now;

        if (!Double.isNaN(climbTo)) {
            climb();
        } else if (floatTicks > 0) {
            // Hang in place: no vertical motion, sideways drift damped.
            floatTicks--;
            airTicks++;
            class_243 vel = mc.field_1724.method_18798();
            mc.field_1724.method_18800(vel.field_1352 * 0.5, 0.0, vel.field_1350 * 0.5);
            mc.field_1724.field_6017 = 0;
        }

        // Hand No Fall back once we are back on the ground.
        if (ownNoFall && Double.isNaN(climbTo) && floatTicks == 0 && mc.field_1724.method_24828()) releaseNoFall();

        if (!Double.isNaN(climbTo) || floatTicks > 0) return;
        if (!mc.field_1724.method_5805() || now - lastEscape < cooldown.get() * 1000.0) return;
        if (onlyWhenHurt.get() && now - lastHurt > 2000) return;

        int totems = InventoryUtil.count(s -> s.method_31574(class_1802.field_8288));
        boolean lowTotems = totems < minTotems.getInt();
        boolean lowHealth = health.get() > 0 && mc.field_1724.method_6032() + mc.field_1724.method_6067() <= health.get() * 2.0;
        if (!lowTotems && !lowHealth) return;

        // Only escape when there is room to move up.
        if (!mc.field_1687.method_8587(mc.field_1724, mc.field_1724.method_5829().method_989(0.0, 1.0, 0.0))) return;

        start();
        lastEscape = now;
        ChatUtil.info("Escape: flying up (" + totems + (totems == 1 ? " totem" : " totems") + " left)");
    }

    private void start() {
        climbTo = Math.min(mc.field_1724.method_23318() + height.getInt(), mc.field_1687.method_31600() - 2);
        airTicks = 0;
        if (noFall.get()) {
            NoFallModule nofall = DradaNor.getModules().get(NoFallModule.class);
            if (!nofall.isEnabled()) {
                nofall.setEnabled(true);
                ownNoFall = true;
            }
        }
    }

    /**
     * Pushes the player up each tick, damping sideways drift, until the target
     * height, a collision or the air-time limit is reached; then switches to
     * floating for what is left of the air time.
     */
    private void climb() {
        double left = climbTo - mc.field_1724.method_23318();
        boolean ceiling = airTicks > 0 && mc.field_1724.field_5992;
        if (left <= 0.05 || ceiling || airTicks >= MAX_AIR_TICKS) {
            climbTo = Double.NaN;
            floatTicks = Math.min((int) Math.round(floatSeconds.get() * 20), Math.max(0, MAX_AIR_TICKS - airTicks));
            mc.field_1724.method_18800(0.0, 0.0, 0.0);
            return;
        }
        airTicks++;
        class_243 vel = mc.field_1724.method_18798();
        mc.field_1724.method_18800(vel.field_1352 * 0.5, Math.min(speed.get(), left), vel.field_1350 * 0.5);
        mc.field_1724.field_6017 = 0;
    }

    private void releaseNoFall() {
        if (!ownNoFall) return;
        ownNoFall = false;
        NoFallModule nofall = DradaNor.getModules().get(NoFallModule.class);
        if (nofall.isEnabled()) nofall.setEnabled(false);
    }
}
