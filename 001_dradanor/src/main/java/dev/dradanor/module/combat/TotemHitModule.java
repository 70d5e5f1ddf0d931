package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_3489;

/**
 * While holding a totem, swap to your sword (or axe) for the attack and then
 * back to the totem.
 */
public class TotemHitModule extends dev.dradanor.module.Module {
    public TotemHitModule() {
        super("Totem Hit", "Hit with your sword while holding a totem, then switch back", Category.ATTACK);
    }

    private final BoolSetting axes = add(new BoolSetting("Axes", "Use an axe if you have no sword", true));

    private int previousSlot = -1;

    @Override
    public void onPreAttack(class_1297 target) {
        previousSlot = -1;
        if (!mc.field_1724.method_6047().method_31574(class_1802.field_8288)) return;

        int slot = InventoryUtil.findHotbar(stack -> stack.method_31573(class_3489.field_42611));
        if (slot < 0 && axes.get()) {
            slot = InventoryUtil.findHotbar(stack -> stack.method_31573(class_3489.field_42612));
        }
        if (slot < 0) return;

        previousSlot = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(slot);
    }

    @Override
    public void onPostAttack(class_1297 target) {
        if (previousSlot >= 0) InventoryUtil.select(previousSlot);
        previousSlot = -1;
    }
}
