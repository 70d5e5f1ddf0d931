package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1802;

/**
 * Keeps a totem in a chosen hotbar slot. If there is no totem there it
 * pulls one out of your main inventory, and once your health and
 * absorption are at or below the threshold it selects that slot.
 */
public class MainhandTotemModule extends Module {

    private final NumberSetting slot = add(new NumberSetting("Slot", "Hotbar slot to keep the totem in",
            9, 1, 9, 1));
    private final NumberSetting health = add(new NumberSetting("Health", "Hold the totem at or below this"
            + " much health plus absorption", 8, 1, 36, 0.5));
    private final BoolSetting refill = add(new BoolSetting("Refill", "Move a totem from your inventory"
            + " into the slot", true));
    private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Return to your previous slot once safe", true));

    private int previousSlot = -1;

    public MainhandTotemModule() {
        super("Mainhand Totem", "Holds a totem in your main hand at low health", Category.PROTECT);
    }

    @Override
    public String getInfo() {
        return nullCheck() ? null : String.valueOf(InventoryUtil.count(s -> s.method_31574(class_1802.field_8288)));
    }

    /**
     * The hotbar slot this keeps a totem in, or -1 when it isn't on or
     * isn't refilling.
     */
    public int keptSlot() {
        return isEnabled() && refill.get() ? slot.getInt() - 1 : -1;
    }

    @Override
    public void onTick() {
        int target = slot.getInt() - 1;
        boolean stocked = mc.field_1724.method_31548().method_5438(target).method_31574(class_1802.field_8288);

        if (!stocked && refill.get() && mc.field_1724.field_7512 == mc.field_1724.field_7498) {
            int totem = InventoryUtil.findMain(s -> s.method_31574(class_1802.field_8288));
            if (totem >= 0) {
                InventoryUtil.swapWithHotbar(totem, target);
                stocked = true;
            }
        }

        boolean danger = mc.field_1724.method_6032() + mc.field_1724.method_6067() <= health.get();
        int selected = mc.field_1724.method_31548().method_67532();

        if (danger && stocked && selected != target) {
            previousSlot = selected;
            InventoryUtil.select(target);
        } else if (!danger && previousSlot >= 0) {
            if (swapBack.get() && selected == target) InventoryUtil.select(previousSlot);
            previousSlot = -1;
        }
    }
}
