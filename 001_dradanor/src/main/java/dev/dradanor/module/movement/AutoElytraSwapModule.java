package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2848;
import net.minecraft.class_3489;
import net.minecraft.class_746;

public class AutoElytraSwapModule extends dev.dradanor.module.Module {

    private final NumberSetting fall = add(new NumberSetting(
            "Fall Distance", "Swap the elytra on after falling this far", 2.0, 0.5, 10.0, 0.5));
    private final BoolSetting deploy = add(new BoolSetting("Deploy", "Open the elytra straight after swapping it on", true));
    private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Put the chestplate back on once you land", true));
    private final NumberSetting landTicks = (NumberSetting) add(new NumberSetting(
            "Land Ticks", "Ticks on the ground before swapping back", 4, 1, 40, 1))
            .visibleWhen(swapBack::get);

    private boolean swapped;
    private int deployIn = -1;
    private int grounded;

    public AutoElytraSwapModule() {
        super("Auto Elytra Swap", "Swaps your elytra on when you fall and your chestplate back when you land", Category.BASIC);
    }

    @Override
    protected void onDisable() { swapped = false; deployIn = -1; }

    @Override
    public void onTick() {
        // Does nothing while any container other than the player's own inventory is open, because
        // the swaps use inventory screen slots.
        if (mc.field_1724.field_7512 != mc.field_1724.field_7498) return;
        class_746 p = mc.field_1724;
        class_1799 chest = p.method_6118(class_1304.field_6174);

        // Counts consecutive ticks on the ground or in water; any airborne tick resets it to 0.
        grounded = (p.method_24828() || p.method_5799()) ? grounded + 1 : 0;

        // -1 means idle. A value of 1, set by the swap, sends the glide request two ticks later,
        // and only if an elytra is still worn and the player is still airborne.
        if (deployIn >= 0 && deployIn-- == 0) {
            if (!p.method_24828() && !p.method_6128() && chest.method_31574(class_1802.field_8833) && p.method_23668())
                mc.method_1562().method_52787(new class_2848(p, class_2848.class_2849.field_12982));
        }

        // Put the elytra on once we are genuinely falling.
        if (!chest.method_31574(class_1802.field_8833) && !p.method_24828() && !p.method_5799() && !p.method_31549().field_7479
                && p.field_6017 >= fall.get()) {
            // Skips elytras with one use or fewer left.
            int elytra = InventoryUtil.findInventory(s -> s.method_31574(class_1802.field_8833) && s.method_7936() - s.method_7919() > 1);
            if (elytra < 0) return;
            InventoryUtil.swapSlots(InventoryUtil.screenSlot(elytra), InventoryUtil.armorScreenSlot(class_1304.field_6174));
            swapped = true;
            if (deploy.get()) deployIn = 1;
            return;
        }

        // And the chestplate back once we are down again.
        if (swapped && swapBack.get() && chest.method_31574(class_1802.field_8833) && !p.method_6128() && grounded >= landTicks.getInt()) {
            int plate = best();
            // swapped is cleared even when no chestplate is found, so it does not retry on later
            // ticks.
            if (plate >= 0) InventoryUtil.swapSlots(InventoryUtil.screenSlot(plate), InventoryUtil.armorScreenSlot(class_1304.field_6174));
            swapped = false;
        }
    }

    /**
     * Picks from the 36 main slots, skipping elytras. Enchanted items get +1000, so any enchanted
     * one wins: 241 enchanted scores 1241 and beats 528 plain. Returns -1 if none match.
     */
    private int best() {
        int best = -1;
        double most = -1;
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(slot);
            if (!stack.method_31573(class_3489.field_48296) || stack.method_31574(class_1802.field_8833)) continue;
            double score = stack.method_7936() + (stack.method_7942() ? 1000 : 0);
            if (score > most) { most = score; best = slot; }
        }
        return best;
    }
}
