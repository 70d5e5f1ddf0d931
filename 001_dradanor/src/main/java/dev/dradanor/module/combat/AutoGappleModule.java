package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

public class AutoGappleModule extends dev.dradanor.module.Module {
    private final NumberSetting health = add(new NumberSetting("Health", "Eat at or below this much health plus absorption", 14, 1, 36, 0.5));
    private final BoolSetting preferEnchanted = add(new BoolSetting("Prefer Enchanted", "Eat enchanted golden apples first", true));
    private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Return to your previous slot after eating", true));

    private boolean eating;
    private int eatingTicks;
    private int previousSlot = -1;

    public AutoGappleModule() {
        super("Auto Gapple", "Eats golden apples when your health is low", Category.AUTO);
    }

    @Override
    protected void onDisable() {
        if (eating) stop();
    }

    public boolean isEating() {
        return eating;
    }

    @Override
    public void onTick() {
        if (eating) {
            eatingTicks++;
            boolean holding = isGapple(mc.field_1724.method_6047()) || isGapple(mc.field_1724.method_6079());
            if (holding && (eatingTicks <= 4 || mc.field_1724.method_6115())) {
                mc.field_1690.field_1904.method_23481(true);
            } else stop();
            return;
        }

        if (mc.field_1724.method_6032() + mc.field_1724.method_6067() > health.get().doubleValue() || Mc.screen() != null) return;
        if (!isGapple(mc.field_1724.method_6079()) && !isGapple(mc.field_1724.method_6047())) {
            int slot = findApple();
            if (slot < 0) return;
            previousSlot = mc.field_1724.method_31548().method_67532();
            InventoryUtil.select(slot);
        }

        eating = true;
        eatingTicks = 0;
        mc.field_1690.field_1904.method_23481(true);
    }

    private int findApple() {
        if (preferEnchanted.get()) {
            int enchanted = InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_8367));
            if (enchanted >= 0) return enchanted;
        }
        return InventoryUtil.findHotbar(AutoGappleModule::isGapple);
    }

    private void stop() {
        mc.field_1690.field_1904.method_23481(false);
        if (previousSlot >= 0 && swapBack.get()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
        eating = false;
    }

    private static boolean isGapple(class_1799 stack) {
        return stack.method_31574(class_1802.field_8463) || stack.method_31574(class_1802.field_8367);
    }
}
