package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1802;

/**
 * Casts a hotbar fishing rod at the Kill Aura's player target on a delay,
 * keeps it out for a few ticks, then switches back to the previous slot.
 */
public class RodSwapModule extends dev.dradanor.module.Module {

    private final NumberSetting interval = add(new NumberSetting(
        "Interval", "Milliseconds between casts", 1500, 300, 5000, 50));
    private final NumberSetting minDistance = add(new NumberSetting(
        "Min Distance", "Only cast at targets at least this far", 3, 0, 8, 0.5));
    private final NumberSetting maxDistance = add(new NumberSetting(
        "Max Distance", "Only cast at targets at most this far", 7, 2, 15, 0.5));
    private final NumberSetting holdTicks = add(new NumberSetting(
        "Hold Ticks", "Ticks to keep the rod out so the hook reaches them", 5, 1, 15, 1));

    private long lastCast;
    private int previousSlot = -1;   // slot to return to after a cast, -1 when none
    private int left;

    public RodSwapModule() {
        super("Rod Swap",
              "Kill Aura throws a hotbar rod at its player target on a delay, then returns to its weapon",
              Category.ATTACK);
    }

    @Override
    protected void onDisable() { swapBack(); }

    @Override
    public void onPostMotion() {
        // Rod is out after a cast: count down, then switch back.
        if (previousSlot >= 0) {
            if (--left <= 0) swapBack();
            return;
        }

        if (Mc.screen() != null || mc.field_1724.method_6115() || mc.field_1724.field_7513 != null) return;

        class_1309 target = target();
        if (!(target instanceof class_1657)) return;

        double distance = mc.field_1724.method_5739(target);
        if (distance < minDistance.get().doubleValue() || distance > maxDistance.get().doubleValue()) return;

        long now = System.currentTimeMillis();
        if (now - lastCast < interval.getInt()) return;

        int rod = InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8378));
        if (rod < 0) return;

        int current = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(rod);
        mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
        mc.field_1724.method_6104(class_1268.field_5808);

        lastCast = now;
        // Already holding the rod: nothing to switch back to.
        previousSlot = rod == current ? -1 : current;
        left = holdTicks.getInt();
    }

    /** Puts the remembered slot back and forgets it */
    private void swapBack() {
        if (previousSlot >= 0 && !nullCheck()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
    }

    /** The target of whichever aura is running, Kill Aura first. */
    private static class_1309 target() {
        AuraModule aura = DradaNor.getModules().get(AuraModule.class);
        if (aura.isEnabled() && aura.getTarget() != null) return aura.getTarget();

        LegitAuraModule legit = DradaNor.getModules().get(LegitAuraModule.class);
        return legit.isEnabled() ? legit.getTarget() : null;
    }
}
