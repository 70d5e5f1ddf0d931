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
}
