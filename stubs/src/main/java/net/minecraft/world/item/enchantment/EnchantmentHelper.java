package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's EnchantmentHelper, written from this project's calls alone.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** The enchantment's level on the stack, 0 when it has none. */
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    // --- riptide (TridentItem): 2.25 for level I, +0.75 a level; 0 without riptide ---
    public static float getTridentSpinAttackStrength(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        int level = 0;
        for (var e : stack.getEnchantments().entrySet()) {
            if (e.getKey().is(Enchantments.RIPTIDE)) level = e.getIntValue();
        }
        return level <= 0 ? 0f : 1.5f + 0.75f * level;
    }
}
