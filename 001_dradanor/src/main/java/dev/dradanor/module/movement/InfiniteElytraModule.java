package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * Keeps elytra flight going: fires a rocket when you lose too much speed and swaps in a fresh
 * elytra when the one you are wearing is nearly broken.
 */
public class InfiniteElytraModule extends dev.dradanor.module.Module {

    private final BoolSetting rockets = add(new BoolSetting("Rockets",
            "Use fireworks to keep your speed up", true));

    private final NumberSetting minSpeed = (NumberSetting) add(new NumberSetting("Min Speed",
            "Fire a rocket below this speed in blocks per tick", 0.8, 0.1, 3.0, 0.05))
            .visibleWhen(rockets::get);

    private final NumberSetting rocketDelay = (NumberSetting) add(new NumberSetting("Rocket Delay",
            "Milliseconds between rockets", 1500, 200, 5000, 50))
            .visibleWhen(rockets::get);

    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = (EnumSetting) add(new EnumSetting<>("Switch",
            "How to switch to fireworks", InventoryUtil.SwitchMode.SILENT))
            .visibleWhen(rockets::get);

    private final BoolSetting replace = add(new BoolSetting("Replace",
            "Swap to another elytra when this one is nearly broken", true));

    private final NumberSetting durability = (NumberSetting) add(new NumberSetting("Durability",
            "Swap when this much durability is left", 10, 1, 100, 1))
            .visibleWhen(replace::get);

    private final Timer rocketTimer = new Timer();

    public InfiniteElytraModule() {
        super("Infinite Elytra", "Keeps your elytra flight going with rockets and spare elytras",
                Category.BASIC);
    }

    @Override
    public void onTick() {
        // Only swap while no container screen is open.
        if (replace.get() && mc.field_1724.field_7512 == mc.field_1724.field_7498) {
            replaceElytra();
        }

        if (!mc.field_1724.method_6128()) {
            return;
        }

        if (rockets.get()
                && mc.field_1724.method_18798().method_1033() < minSpeed.get()
                && rocketTimer.passed(rocketDelay.get())
                && PlaceUtil.useItem(stack -> stack.method_31574(class_1802.field_8639), switchMode.get())) {
            rocketTimer.reset();
        }
    }

    /** Puts a fresh elytra on when the worn one has dropped to the durability threshold. */
    private void replaceElytra() {
        class_1799 worn = mc.field_1724.method_6118(class_1304.field_6174);
        if (!worn.method_31574(class_1802.field_8833) || remaining(worn) > durability.getInt()) {
            return;
        }

        int spare = InventoryUtil.findInventory(stack -> stack.method_31574(class_1802.field_8833)
                && remaining(stack) > durability.getInt());
        if (spare < 0) {
            return;
        }

        // The worn elytra goes where the spare was.
        InventoryUtil.swapSlots(InventoryUtil.screenSlot(spare),
                InventoryUtil.armorScreenSlot(class_1304.field_6174));
    }

    private static int remaining(class_1799 stack) {
        return stack.method_7936() - stack.method_7919();
    }
}
