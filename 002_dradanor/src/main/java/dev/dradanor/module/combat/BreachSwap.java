package dev.dradanor.module.combat;

import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.InventoryUtil;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The breach mace swap shared by the modules that hit at the target. Swaps to a Breach
 * mace from the hotbar just for the hit on armoured targets, and optionally back after.
 */
public class BreachSwap {

    private static final Minecraft mc = Minecraft.getInstance();

    private final BooleanSupplier on;
    private final NumberSetting minArmor;
    private final BoolSetting swapBack;
    private int previousSlot = -1;

    /**
     * toggle false means no on setting of its own: the swap is always on and its settings
     * are shown whenever visiblePage is.
     */
    public BreachSwap(Function<Setting<?>, Setting<?>> add,
                      BooleanSupplier visiblePage, boolean toggle) {
        BoolSetting onSetting = toggle
                ? (BoolSetting) add.apply(new BoolSetting("Breach Swap",
                "Hit armoured targets with a Breach mace from your hotbar for the attack, then swap straight back to your weapon", false)
                .visibleWhen(visiblePage))
                : null;
        on = onSetting == null ? () -> true : onSetting::get;
        BooleanSupplier shown = onSetting == null ? visiblePage
                : () -> visiblePage.getAsBoolean() && onSetting.get();
        minArmor = (NumberSetting) add.apply(new NumberSetting(
                toggle ? "Breach Min Armor" : "Min Armor",
                "Only swap when the target has at least this many armor points", 8, 0, 30, 1)
                .visibleWhen(shown));
        swapBack = (BoolSetting) add.apply(new BoolSetting(
                toggle ? "Breach Swap Back" : "Swap Back",
                "Switch back to the previous slot after the hit", true)
                .visibleWhen(shown));
    }

    public void onPreAttack(Entity target) {
        previousSlot = -1;
        if (!on.getAsBoolean() || mc.player == null) {
            return;
        }
        if (!(target instanceof LivingEntity living) || living.getArmorValue() < minArmor.getInt()) {
            return;
        }
        if (isBreachMace(mc.player.getMainHandItem())) {
            return;
        }
        int slot = InventoryUtil.findHotbar(BreachSwap::isBreachMace);
        if (slot < 0) {
            return;
        }
        previousSlot = mc.player.getInventory().getSelectedSlot();
        InventoryUtil.select(slot);
    }

    public void onPostAttack(Entity target) {
        if (previousSlot >= 0 && swapBack.get() && mc.player != null) {
            InventoryUtil.select(previousSlot);
        }
        previousSlot = -1;
    }

    public static boolean isBreachMace(ItemStack stack) {
        return stack.is(Items.MACE)
                && InventoryUtil.getEnchantmentLevel(stack, Enchantments.BREACH) > 0;
    }
}
