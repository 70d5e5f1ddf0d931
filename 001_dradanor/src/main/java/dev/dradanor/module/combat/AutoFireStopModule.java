package dev.dradanor.module.combat;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.MouseTurner;
import dev.dradanor.util.Rotation;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1294;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class AutoFireStopModule extends dev.dradanor.module.Module {
    private final NumberSetting reaction = add(new NumberSetting("Reaction",
            "Ticks after catching fire before reaching for the bucket", 3, 0, 20, 1));
    private final BoolSetting pickUp = add(new BoolSetting("Pick Up",
            "Scoop the water back up once you're out, so the bucket's ready again", true));
    private final BoolSetting switchBack = add(new BoolSetting("Switch Back",
            "Go back to what you were holding afterwards", true));
    private final NumberSetting flickSpeed = add(new NumberSetting("Flick Speed",
            "How fast your view flicks down, in whole mouse steps at your sensitivity", 40, 6, 80, 1));

    private final MouseTurner turner = new MouseTurner();
    private class_243 aimPoint;
    private long lastFrame;
    private int lastSlot = -1;
    private int sinceSwitch;

    private int originalSlot = -1;
    private int burning;

    private class_2338 poured;
    private long pouredAt;
    private boolean busy;

    public AutoFireStopModule() {
        super("Auto Fire Stop", "Puts you out with a water bucket when you're on fire, then scoops the water back up", Category.LEGIT);
    }

    @Override
    protected void onDisable() {
        aimPoint = null;
        poured = null;
        busy = false;
        originalSlot = -1;
        burning = 0;
    }

    public boolean isBusy() {
        return isEnabled() && busy;
    }

    @Override
    public void onTick() {
        aimPoint = null;
        if (nullCheck()) return;

        int selected = mc.field_1724.method_31548().method_67532();
        if (selected != lastSlot) {
            lastSlot = selected;
            sinceSwitch = 0;
        } else sinceSwitch++;

        burning = onFire() ? burning + 1 : 0;
        if (Mc.screen() != null || mc.field_1724.method_6115()) return;
        long now = mc.field_1687.method_75260();

        if (poured != null) {
            boolean there = mc.field_1687.method_8316(poured).method_39360(class_3612.field_15910) && mc.field_1687.method_8316(poured).method_15771();
            boolean reach = mc.field_1724.method_33571().method_1022(class_243.method_24953(poured)) <= mc.field_1724.method_55754();
            if (there || now - pouredAt <= 10) {
                if (!reach) poured = null;
                else if (!onFire() && there) {
                    if (!pickUp.get()) poured = null;
                    else if (hasHotbar(false)) {
                        busy = true;
                        if (!holding(false)) hold(false);
                        else {
                            aimPoint = class_243.method_24953(poured);
                            if (sinceSwitch >= 1 && looksAtWater(poured)) {
                                ((MinecraftClientAccessor) mc).dradanor$rightClick();
                                poured = null;
                            }
                        }
                        return;
                    }
                }
            } else poured = null;
        }

        if (!onFire() || burning < reaction.getInt() || poured != null
                || !hasHotbar(true) || !mc.field_1724.method_24828()) {
            if (busy && poured == null && !onFire()) finish();
            return;
        }

        class_2338 floor = mc.field_1724.method_24515().method_10074();
        if (mc.field_1687.method_8320(floor).method_26220(mc.field_1687, floor).method_1110()) return;
        busy = true;
        if (!holding(true)) hold(true);
        else {
            aimPoint = new class_243(floor.method_10263() + 0.5, floor.method_10264() + 1, floor.method_10260() + 0.5);
            // Only pour once the crosshair is on the top face of the floor block.
            if (sinceSwitch >= 1 && mc.field_1765 instanceof class_3965 hit
                    && hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(floor)
                    && hit.method_17780() == class_2350.field_11036) {
                ((MinecraftClientAccessor) mc).dradanor$rightClick();
                poured = floor.method_10084().method_10062();
                pouredAt = now;
            }
        }
    }

    private boolean onFire() {
        return mc.field_1724.method_5809()
                && !mc.field_1724.method_6059(class_1294.field_5918)
                && !mc.field_1724.method_5771() && !mc.field_1724.method_5799()
                && mc.field_1687.method_27983() != class_1937.field_25180;
    }

    private void finish() {
        busy = false;
        if (switchBack.get() && originalSlot >= 0
                && mc.field_1724.method_31548().method_67532() != originalSlot) {
            InventoryUtil.select(originalSlot);
        }
        originalSlot = -1;
    }

    private boolean looksAtWater(class_2338 pos) {
        class_243 eyes = mc.field_1724.method_33571();
        class_243 end = eyes.method_1019(mc.field_1724.method_5828(1f).method_1021(mc.field_1724.method_55754()));
        class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, end,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1345, mc.field_1724));
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(pos);
    }

    private boolean holding(boolean full) {
        return mc.field_1724.method_6047().method_31574(full ? class_1802.field_8705 : class_1802.field_8550);
    }

    private boolean hasHotbar(boolean full) {
        return holding(full) || InventoryUtil.findHotbar(stack -> stack.method_31574(full ? class_1802.field_8705 : class_1802.field_8550)) >= 0;
    }

    private void hold(boolean full) {
        int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(full ? class_1802.field_8705 : class_1802.field_8550));
        if (slot < 0) return;
        if (originalSlot < 0) originalSlot = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(slot);
    }

    @Override
    public void onFrame() {
        long now = System.nanoTime();
        float seconds = lastFrame == 0 ? 0f : Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;
        if (aimPoint == null || seconds <= 0f || mc.field_1724 == null || Mc.screen() != null) {
            turner.reset();
            return;
        }

        float tickDelta = mc.method_61966().method_60637(true);
        Rotation wanted = Rotation.between(mc.field_1724.method_5836(tickDelta), aimPoint);
        double yawLeft = class_3532.method_15393(wanted.yaw() - mc.field_1724.method_36454());
        double pitchLeft = wanted.pitch() - mc.field_1724.method_36455();
        // A target straight below has no yaw of its own; let the pitch do the work
        // rather than spinning towards an undefined direction.
        if (wanted.pitch() > 80f) yawLeft = 0;

        double follow = 1.0 - Math.exp(-flickSpeed.get().doubleValue() * seconds);
        // Vary each step a little so the turn doesn't follow the same curve every time.
        double wobble = 0.85 + ThreadLocalRandom.current().nextDouble() * 0.3;
        turner.turn(yawLeft * follow * wobble, pitchLeft * follow * wobble);
    }
}
