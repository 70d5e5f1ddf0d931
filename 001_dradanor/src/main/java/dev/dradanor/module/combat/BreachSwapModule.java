package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;

/** Swaps to a Breach mace before hitting an armored target and back afterwards. */
public class BreachSwapModule extends dev.dradanor.module.Module {

    private final NumberSetting minArmor = add(new NumberSetting("Min Armor", "Only swap when the target has at least this many armor points", 8.0, 0.0, 30.0, 1.0));
    private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Switch back to the previous slot after the hit", true));

    /** The slot to return to, or -1 if {@link #onPreAttack} left nothing to undo. */
    private int previousSlot = -1;

    public BreachSwapModule() {
        super("Breach Swap", "Hits with a Breach mace while holding another weapon", Category.ATTACK);
    }

    @Override
    public void onPreAttack(class_1297 target) {
        previousSlot = -1;
        if (!(target instanceof class_1309 living) || living.method_6096() < minArmor.getInt()) return;
        if (isBreachMace(mc.field_1724.method_6047())) return;

        int slot = InventoryUtil.findHotbar(BreachSwapModule::isBreachMace);
        if (slot < 0) return;
        previousSlot = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(slot);
        // The attack that follows uses the newly selected stack
    }

    @Override
    public void onPostAttack(class_1297 target) {
        if (previousSlot >= 0 && swapBack.get()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
    }

    private static boolean isBreachMace(class_1799 stack) {
        return stack.method_31574(class_1802.field_49814) && InventoryUtil.getEnchantmentLevel(stack, class_1893.field_50158) > 0;
    }
}
