package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.Timer;

import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_9334;

/**
 * Swaps a tipped arrow from the inventory into the offhand, switches to the
 * hotbar bow, draws it for a few ticks while looking straight up, then
 * restores everything and goes on cooldown.
 */
public class QuiverModule extends dev.dradanor.module.Module {

    private static final int ROTATION_PRIORITY = 100;

    private enum Stage { IDLE, CHARGING, RESTORE }

    private final NumberSetting charge = add(new NumberSetting("Charge", "Ticks to draw the bow", 5, 3, 20, 1));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between shots", 1000, 100, 5000, 50));
    private final NumberSetting minHealth = add(new NumberSetting("Min Health", "Don't give up your offhand below this much health", 10, 0, 36, 0.5));

    private final Timer timer = new Timer();
    private Stage stage = Stage.IDLE;
    private int ticks;
    private int arrowSlot;
    private int previousSlot;

    public QuiverModule() { super("Quiver", "Shoots yourself with helpful tipped arrows", Category.PROTECT); }

    /** True while this module owns the inventory. */
    public boolean isBusy() { return isEnabled() && stage != Stage.IDLE; }

    @Override
    protected void onDisable() {
        if (stage != Stage.IDLE && !nullCheck()) restore();
    }

    @Override public void onPreMotion() {
        if (stage == Stage.CHARGING) DradaNor.getRotations().request(new Rotation(mc.field_1724.method_36454(), -90f), ROTATION_PRIORITY, 180f, false);
    }

    @Override
    public void onTick() {
        switch (stage) {
            case IDLE -> tryStart();
            case CHARGING -> {
                // Anything that takes the bow out aborts the charge and restores immediately.
                if (!mc.field_1724.method_6047().method_31574(class_1802.field_8102)) { restore(); return; }
                ticks++;
                mc.field_1690.field_1904.method_23481(ticks <= charge.getInt());
                if (ticks > charge.getInt()) { stage = Stage.RESTORE; ticks = 0; }
            }
            case RESTORE -> {
                // Wait a tick after the release before restoring.
                if (++ticks >= 2) restore();
            }
        }
    }

    private void tryStart() {
        if (!timer.passed(delay.get().doubleValue())
            || Mc.screen() != null
            || mc.field_1724.method_6115()) return;

        // Don't give up the offhand when health is low.
        if (mc.field_1724.method_6032() + mc.field_1724.method_6067() < minHealth.get().doubleValue()) return;

        int bow = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8102));
        int arrow = InventoryUtil.findInventory(this::isUsefulArrow);
        if (bow < 0 || arrow < 0) return;

        arrowSlot = arrow;
        previousSlot = mc.field_1724.method_31548().method_67532();
        InventoryUtil.swapWithOffhand(arrowSlot);
        InventoryUtil.select(bow);
        stage = Stage.CHARGING;
        ticks = 0;
    }

    private void restore() {
        mc.field_1690.field_1904.method_23481(false);
        InventoryUtil.swapWithOffhand(arrowSlot);
        InventoryUtil.select(previousSlot);
        stage = Stage.IDLE;
        timer.reset();
    }

    /** Only beneficial effects, at least one of which we lack. */
    private boolean isUsefulArrow(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8087)) return false;
        class_1844 contents = stack.method_58694(class_9334.field_49651);
        if (contents == null) return false;

        boolean missing = false;
        for (class_1293 effect : contents.method_57397()) {
            // Any harmful effect rules the arrow out.
            if (!effect.method_5579().comp_349().method_5573()) return false;
            if (!mc.field_1724.method_6059(effect.method_5579())) missing = true;
        }
        return missing;
    }
}
